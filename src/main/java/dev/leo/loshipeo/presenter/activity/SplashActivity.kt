/*
 * Shows the splash screen, waits two seconds, then asks Play Core whether an update is available.
 * If an immediate update is allowed, it starts that flow; otherwise the screen moves on to loading
 * data. Loading data is a chain of steps: the language request runs first, and its handler starts
 * the tags request. The tags handler then opens HomeActivity.
 */
package dev.leo.loshipeo.presenter.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE
import dev.leo.loshipeo.R
import dev.leo.loshipeo.di.HeroTravDB
import dev.leo.loshipeo.viewmodel.AppViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.intentFor
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity : BaseActivity() {
    val model by viewModel<AppViewModel>()
    val db by inject<HeroTravDB>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // The coroutine is tied to the activity's lifecycle, so the two-second delay is dropped if
        // the activity is destroyed first.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(2000)
            val appUpdateManager = AppUpdateManagerFactory.create(this@SplashActivity)
            val updateInfo = appUpdateManager.appUpdateInfo
            // When an immediate update starts, home is not opened from here but once the update is
            // cancelled or fails (onActivityResult). A missing or disallowed update continues.
            updateInfo.addOnSuccessListener { info ->
                if (info.updateAvailability() == UPDATE_AVAILABLE && info.isUpdateTypeAllowed(
                        IMMEDIATE)) {
                    // 23 is the request code of the update flow
                    appUpdateManager.startUpdateFlowForResult(info, IMMEDIATE, this@SplashActivity,
                        23)
                }
                else loadAppOpen()
            }
            // If update info cannot be fetched, startup carries on as if no update existed.
            updateInfo.addOnFailureListener { loadAppOpen() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK result for request 23 does not lead to home from here.
        if (requestCode == 23 && resultCode != RESULT_OK) loadAppOpen()
    }

    private fun loadAppOpen() {
        gotoHome()
    }

    private fun gotoHome() {
        // Both handlers are registered before any request is posted, so neither result can arrive
        // before its handler is in place.
        handleNetworkState(showLoading = false, state = model.languajeObserver.observable,
            {
                lifecycleScope.launch {
                    model.tags()
                }
            })
        handleNetworkState(showLoading = false, state = model.tagsObserver.observable,
            {
                startActivity(intentFor<HomeActivity>())
                overridePendingTransition(R.anim.activity_in_right, R.anim.activity_out_right)
            })
        // The language request is posted 1.5 seconds after the handlers are set up.
        Handler().postDelayed({ model.languaje() }, 1500)

    }
}

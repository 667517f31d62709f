/*
 * Loads one interstitial ad into shared companion state and shows it no more often than a stored
 * interval allows. initManager stores the Application and ad unit id, then loads an ad. On load,
 * the ad is stored and given a callback that runs the pending close action on dismissal and then
 * loads a fresh ad with the same arguments. showInterstitial must come after initManager, because
 * it reads app; until an ad has loaded, it just runs the close action. The last show time lives in
 * shared preferences, so the interval also holds across restarts, and rathisApp sets up AppRater
 * differently on its first call than on later ones.
 */
package renberel.com.extras

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.joda.time.DateTime
import org.joda.time.Seconds

import renberel.com.extras.com.kila.apprater_dialog.lars.AppRater

class ExtrasUtil {
    companion object {
        /**
         * Set by initManager; showInterstitial reads its preferences through it.
         */
        val app = AtomicReference<Application>()
        val interistial_admob = AtomicReference<String>()
        /**
         * Assigned only when a load succeeds; showInterstitial checks isInitialized before using
         * it, and a later load replaces it.
         */
        lateinit var interstitialAd: InterstitialAd
        lateinit var request: AdRequest
        /**
         * Holds the close action of the latest showInterstitial call, which both ad callbacks
         * invoke.
         */
        lateinit var onClose: () -> Unit
        fun initManager(app: Application, interistial_admob: String) {
            Log.d("Error ads", "")
            this.app.set(app)
            ExtrasUtil.interistial_admob.set(interistial_admob)
            // The callback handles both outcomes, and only a successful load changes
            // interstitialAd.
            InterstitialAd.load(
                    app,
                    interistial_admob,
                    AdRequest.Builder().build(),
                    object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            Log.d("Error ads", "")
                            // On failure nothing is stored, so any earlier ad stays in place, or
                            // the field stays uninitialized.
                            super.onAdFailedToLoad(loadAdError)
                        }

                        override fun onAdLoaded(ad: InterstitialAd) {
                            Log.d("Ads loaded", "")
                            interstitialAd = ad
                            interstitialAd.fullScreenContentCallback =
                                    object : FullScreenContentCallback() {

                                        override fun onAdDismissedFullScreenContent() {
                                            onClose.invoke()
                                            // Reloads so that the next showInterstitial has a
                                            // fresh ad; this also sets app and the id again to the
                                            // same values.
                                            initManager(app, interistial_admob)
                                        }

                                        // A used ad fails to show while its reload is pending or
                                        // has failed; the caller goes on without it.
                                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                            onClose.invoke()
                                        }
                                    }
                        }
                    }
            )
        }

        fun showInterstitial(mActivity: FragmentActivity, action_close: () -> Unit) {
            // With no ad loaded yet, the caller continues at once.
            if (!this::interstitialAd.isInitialized) {
                action_close.invoke()
                return
            }
            // Set before the show so that the callbacks run this call's action.
            onClose = action_close
            val pf = app.get().getSharedPreferences("PF", Context.MODE_PRIVATE)
            // "d" holds the millis of the last show; 0 means no time has been stored.
            val last = pf.getLong("d", 0)
            // Runs on the main thread in the activity's scope, so it is cancelled if the activity
            // is destroyed first.
            mActivity.lifecycleScope.launch(Dispatchers.Main) {
                // With no stored time, the ad is shown without the interval check. "i" is the
                // minimum gap in seconds, defaulting to 35. If the last show was 20 seconds ago, the
                // ad is skipped and action_close runs directly.
                if (last.toInt() == 0 ||
                        Seconds.secondsBetween(DateTime(pf.getLong("d", 0)), DateTime()).seconds >= pf.getInt("i", 35)) {
                    // The time is stored before show, so the interval counts from this attempt;
                    // commit writes synchronously.
                    pf.edit()
                            .putLong("d", DateTime().millis)
                            .commit()
                    interstitialAd.show(mActivity)
                } else {
                    action_close.invoke()
                }
            }
        }

        fun rathisApp(context: Context) {
            val pf = context.getSharedPreferences("r", Context.MODE_PRIVATE)
            // On the first call "first" is false; it is set before the prompt, so every later call
            // takes the else branch.
            if (!pf.getBoolean("first", false)) {
                pf.edit()
                        .putBoolean("first", true)
                        .commit()
                // The first call passes a zero wait, zero launches and a null never button.
                AppRater.DefaultBuilder(context, context.packageName)
                        .showDefault()
                        .timeToWait(TimeUnit.SECONDS, 0)
                        .timesToLaunch(0)
                        .neverButton(null)
                        .appLaunched()
            } else {
                // Later calls pass 4 for both the launch count and the launch interval.
                AppRater.DefaultBuilder(context, context.packageName)
                        .showDefault()
                        .timeToWait(TimeUnit.SECONDS, 0)
                        .timesToLaunch(4)
                        .timesToLaunchInterval(4)
                        .neverButton(null)
                        .appLaunched()
            }
        }
    }
}

/*
 * Lets the user pick tags, shown in a wrapping flexbox list, and opens the home screen once enough
 * are chosen. Tags arrive through the view model's tags observable, and model.tags() is called
 * after that observer is set up. Each toggle refreshes the continue button and sends the tag, with
 * the device push token, to the view model off the main thread.
 */
package dev.leo.loshipeo.presenter.activity

import android.os.Bundle
import android.transition.TransitionManager
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.onesignal.OneSignal
import com.valvotra.client.gone
import com.valvotra.client.visible
import dev.leo.loshipeo.R
import dev.leo.loshipeo.adapter.TagsAdapter
import dev.leo.loshipeo.viewmodel.AppViewModel
import kotlinx.android.synthetic.main.activity_pick_tags_activties.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.internals.AnkoInternals
import org.koin.androidx.viewmodel.ext.android.viewModel

class PickTagsActivties : BaseActivity() {
    private val model by viewModel<AppViewModel>()
    /**
     * Runs on each tag toggle: the label updates at once, while updateTag runs on the IO
     * dispatcher.
     */
    private val adapter = TagsAdapter {
        handleContinueBtn()
        lifecycleScope.launch(Dispatchers.IO) {
            // A missing device state or push token is replaced by an empty string rather than
            // passed as null.
            val playerId = OneSignal.getDeviceState()?.pushToken.orEmpty()
            model.updateTag(it, playerId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_pick_tags_activties)
        super.onCreate(savedInstanceState)
        rv.adapter = adapter
        rv.layoutManager = FlexboxLayoutManager(this).apply {
            flexWrap = FlexWrap.WRAP
            justifyContent = JustifyContent.SPACE_EVENLY
        }
    }

    override fun initViews() {
        btn_continue.setOnClickListener {
            // At least three tags must be picked before moving on
            if (adapter.selectedCount() >= 3) {
                startActivity(AnkoInternals.createIntent(this, HomeActivity::class.java, emptyArray()))
                overridePendingTransition(R.anim.activity_in_right, R.anim.activity_out_right)
            }
        }
    }

    override fun initObservers() {
        super.initObservers()
        handleNetworkState(
            false,
            model.tagsObserver.observable,
            {
                // Selection is applied from the fetched list before submitting it, so the count
                // read by handleContinueBtn below includes it.
                adapter.updateSelection(it)
                TransitionManager.beginDelayedTransition(root)
                loading.gone()
                adapter.submitList(it)
                rv.visible()
                handleContinueBtn()
            }
        )

        // The fetch is requested only after the observer above is registered.
        model.tags()
    }

    private fun handleContinueBtn() {
        if (adapter.selectedCount() < 3) {
            btn_continue.text =
                String.format(getString(R.string.continue_msg), 3 - adapter.selectedCount())
        } else {
            btn_continue.text = getString(R.string.foward)
        }

        // The button appears on the first refresh, from either a toggle or the loaded list.
        if (!btn_continue.isVisible)
            btn_continue.visible()
    }
}

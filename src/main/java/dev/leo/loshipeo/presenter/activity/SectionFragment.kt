/*
 * Shows the news list for one Tag inside a fragment. newInstance stores the tag in the arguments,
 * and onCreate reads it back and passes it to the view model along with the OneSignal user id.
 * initObservers renders each news batch from the model into the shared adapter, then requests the
 * first load. Swipe-to-refresh asks for the same news again. Tapping an item goes through an
 * interstitial, counts a view and opens SectionActivity.
 */
package dev.leo.loshipeo.presenter.activity

import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.onesignal.OneSignal
import com.valvotra.client.gone
import com.valvotra.client.visible
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import dev.leo.loshipeo.R
import dev.leo.loshipeo.adapter.NewsItemItem
import dev.leo.loshipeo.db.entities.Tag
import dev.leo.loshipeo.viewmodel.AppViewModel
import kotlinx.android.synthetic.main.fragment_section.*
import org.jetbrains.anko.internals.AnkoInternals
import org.koin.androidx.viewmodel.ext.android.viewModel
import renberel.com.extras.ExtrasUtil

class SectionFragment : BaseFragment() {
    // JVM getter renamed so it does not clash with Fragment.getTag()
    @get:JvmName("getTag_2")
    var tag: Tag? = null
    val model: AppViewModel by viewModel()
    /**
     * The same adapter is attached to rv in onViewCreated and refilled by the observer, so there
     * is one list instance for the fragment's lifetime.
     */
    val adapter = GroupAdapter<GroupieViewHolder>()

    companion object {
        // onCreate reads the tag from the "data" key and dereferences it with !!, so the fragment
        // needs the arguments this factory sets.
        fun newInstance(tag: Tag): SectionFragment {
            val args = Bundle()
            args.putParcelable("data", tag)
            val fragment = SectionFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tag = arguments?.getParcelable<Tag>("data")
        // The user id falls back to an empty string when OneSignal gives no device state or user
        // id.
        model.updateTag(tag!!, OneSignal.getDeviceState()?.userId ?: "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_section, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv.adapter = adapter
        ly_swipe.setOnRefreshListener {
            // The refresh spinner is turned off in the observer's update callback, not here.
            model.news(tag!!)
        }
    }

    override fun initObservers() {
        handleNetworkState(false, model.newsObserver.observable, { items ->
            if (isAdded) {
                // The trailing block runs after Groupie finishes applying the asynchronous diff,
                // so the UI changes follow the new list contents.
                adapter.updateAsync(items.map { news ->
                    NewsItemItem({ item ->
                        ExtrasUtil.showInterstitial(requireActivity()) {
                            model.countViews(item.id)
                            startActivity(AnkoInternals.createIntent(requireContext(), SectionActivity::class.java,
                                    arrayOf("ni" to item.id, "nt" to item.title)))
                            activity?.overridePendingTransition(R.anim.activity_in_right, R.anim.activity_out_right)
                        }
                    }, news, tag!!)
                }) {
                    // This animates the loading, empty and list visibility changes below as one
                    // transition.
                    TransitionManager.beginDelayedTransition((view as ViewGroup))
                    loading.gone()
                    if (ly_swipe.isRefreshing) {
                        ly_swipe.isRefreshing = false
                    }
                    if (items.isEmpty()) {
                        empty.visible()
                    } else {
                        rv.visible()
                        empty.gone()
                    }
                }
            }
        })
        // This triggers the first load once the observer is registered, and only when the fragment
        // is attached and has a tag.
        if (isAdded && tag != null) model.news(tag!!)
    }
}

/*
 * Fragment counterpart of the activity base. Once the view exists, onViewCreated calls the
 * initObservers hook, and openActivity launches with the same right-slide animation.
 * handleNetworkState observes ApiCallState on this fragment's lifecycle with the same LOADING
 * dispatch.
 */
package dev.leo.loshipeo.presenter.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.module.remote.util.ApiCallState
import dev.leo.loshipeo.R
import kotlin.Pair
import org.jetbrains.anko.internals.AnkoInternals

open class BaseFragment : Fragment() {

    open fun initObservers() {}

    lateinit var dialog: MaterialDialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, so subclasses can reach the created view while registering observers.
        initObservers()
    }

    override fun onResume() {
        super.onResume()
    }

    inline fun <reified T : Any> openActivity(vararg params: Pair<String, Any?>) {
        // requireContext throws if the fragment is not attached, and the animation is skipped when
        // there is no host activity.
        startActivity(AnkoInternals.createIntent(requireContext(), T::class.java, params))
        activity?.overridePendingTransition(R.anim.activity_in_right, R.anim.activity_out_right)
    }

    fun showLoading(content: Int) {

    }

    fun <T> handleNetworkState(showLoading: Boolean = true, state: LiveData<ApiCallState<T>>, render: ((T) -> Unit)? = null, error: ((String) -> Unit)? = null, loading: (() -> Unit)? = null, dismiss: (() -> Unit)? = null) {
        state.observe(this, Observer {

            when (it.status) {
                ApiCallState.Status.LOADING -> {
                    when {
                        // A supplied loading callback runs; otherwise LOADING does nothing.
                        loading != null -> loading.invoke()
                        loading == null && showLoading -> {}
                        else -> return@Observer
                    }
                }

                ApiCallState.Status.SUCCESS -> {
                    // Render is skipped when data is null, and LOADING and failure states never
                    // dismiss anything.
                    if (it.data != null) render?.invoke(it.data)
                }

                else -> {

                }
            }
        })
    }
}

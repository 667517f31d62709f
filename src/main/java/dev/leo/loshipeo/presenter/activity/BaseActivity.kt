/*
 * Gives activities a shared base: onCreate builds the MaterialDialog, then calls the initViews and
 * initObservers hooks in that order. openActivity and closeActivity pair each launch or finish
 * with slide animations, right for forward and left for back. handleNetworkState observes an
 * ApiCallState LiveData on this activity's lifecycle, routes each status to the caller's callbacks
 * and dismisses the shared dialog.
 */
package dev.leo.loshipeo.presenter.activity

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import coil.ImageLoader
import com.afollestad.materialdialogs.MaterialDialog
import com.module.remote.util.ApiCallState
import dev.leo.loshipeo.R
import kotlin.Pair
import org.jetbrains.anko.internals.AnkoInternals
import org.koin.android.ext.android.inject

open class BaseActivity : AppCompatActivity() {

    open fun initViews() {}

    open fun initObservers() {}

    fun showLoading(content: Int) { }

    val svgLoader: ImageLoader by inject()
    
    /**
     * Assigned in onCreate. handleNetworkState dismisses it on success and on some failures, so it
     * must exist before any observed state arrives.
     */
    lateinit var dialog: MaterialDialog
    var deepData : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog = MaterialDialog(this)
        initViews()
        initObservers()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_in_left, R.anim.activity_out_left)
        finish()
    }

    /**
     * Reified T puts the class literal into the intent, and Anko turns each pair into an intent
     * extra.
     */
    inline fun <reified T : Any> openActivity(vararg params: Pair<String, Any?>) {
        startActivity(AnkoInternals.createIntent(this, T::class.java, params))
        overridePendingTransition(R.anim.activity_in_right, R.anim.activity_out_right)
    }

    fun Activity.closeActivity() {
        finish()
        overridePendingTransition(R.anim.activity_in_left, R.anim.activity_out_left)
    }

    fun <T> handleNetworkState(showLoading: Boolean = true, state: LiveData<ApiCallState<T>>, render: ((T) -> Unit)? = null, error: ((String) -> Unit)? = null, loading: (() -> Unit)? = null, dismiss: (() -> Unit)? = null) {
        state.observe(this, Observer {
            when (it.status) {
                ApiCallState.Status.LOADING -> {
                    when {
                        // A supplied loading callback wins; otherwise LOADING does nothing,
                        // whether or not showLoading is set.
                        loading != null -> loading.invoke()
                        loading == null && showLoading -> {
                        }
                        else -> return@Observer
                    }
                }

                ApiCallState.Status.SUCCESS -> {
                    // The dialog is dismissed even when render is null, and render runs only when
                    // both it and the data are non-null.
                    dialog.dismiss()
                    if (render != null && it.data != null) {
                        render.invoke(it.data)
                    }
                }

                else -> {
                    // A failure with apiError returns early, so neither error nor the dialog is
                    // touched. Otherwise error gets the localizedMessage of it.error, which must
                    // then be non-null: IOException("timeout") gives error("timeout"). With no
                    // error callback, the dialog is only dismissed.
                    when {
                        it.apiError != null && error == null -> return@Observer
                        it.apiError != null && error != null -> return@Observer
                        error != null -> error.invoke(it.error!!.localizedMessage)
                        else -> {
                            dialog.dismiss()
                            return@Observer
                        }
                    }
                }
            }
        })
    }

    fun showErrorDialog(title: String = "Aviso", text: String, actionOk: (() -> Unit)? = null, actionNo: (() -> Unit)? = null) {}

    fun showDialog(clickCamera: () -> Unit, clickGalery: () -> Unit) {}

}

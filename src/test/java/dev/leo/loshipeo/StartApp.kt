/*
 * Starts BackendServer and opens the splash, then opens whichever activity the splash starts,
 * using its intent, and prints the visible text of each screen after it settles. The server is
 * stopped at the end.
 */
package dev.leo.loshipeo

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dev.leo.loshipeo.presenter.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start here (README): the replacement backend on 127.0.0.1, then the launcher activity
 * under Robolectric, run until it opens Home; prints what each screen shows. No test: the test
 * command leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = startBackend()
        println("Backend replacement at ${server.url}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(splash)
        runUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val intent = shadowOf(splash).nextStartedActivity
        // The class comes from the splash's intent, so this follows the splash wherever it goes.
        val home = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        runFor(3_000)
        show(home)
        server.stop()
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        fun walk(view: View) {
            // A hidden view is skipped along with its children; buttons print too, since they are
            // TextViews.
            if (!view.isShown) return
            (view as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { println("${view.javaClass.simpleName}: $it") }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        // Starting at the decor view also covers the action bar.
        walk(activity.window.decorView)
    }
}

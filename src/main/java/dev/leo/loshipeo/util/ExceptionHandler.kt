/*
 * Puts a logging handler in front of the process-wide handler for uncaught exceptions.
 */
package dev.leo.loshipeo.util

import android.app.Activity
import android.util.Log

object ExceptionHandler {
    /**
     * Logs an uncaught exception with the activity's name, then hands it on to the handler that
     * was installed before.
     */
    fun register(activity: Activity, url: String, email: String) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Only the name is kept, so the handler holds no reference to the activity. Each register
        // call wraps the handler that came before it, so two calls log a crash twice.
        val name = activity.javaClass.simpleName
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            Log.e("ExceptionHandler", "Crash in $name on ${thread.name}", error)
            previous?.uncaughtException(thread, error)
        }
    }
}

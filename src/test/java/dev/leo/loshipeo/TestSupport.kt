package dev.leo.loshipeo

import android.os.Looper
import android.os.SystemClock
import backend.BackendServer
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the replacement backend and points the app's base URL at it.
 */
fun startBackend(): BackendServer = BackendServer().start().also { System.setProperty("api.url", it.url) }

/**
 * Runs the main looper, moving its clock on, until done() holds; fails after 20 s of real time.
 */
fun runUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }
}

fun runFor(millis: Long) {
    val end = SystemClock.uptimeMillis() + millis
    runUntil { SystemClock.uptimeMillis() >= end }
}

/*
 * Shared test helpers. The backend's URL reaches AppModule through a system property, the database
 * is reached through Koin, and time passes only while the helpers run the main looper.
 */
package dev.leo.loshipeo

import android.os.Looper
import android.os.SystemClock
import backend.BackendServer
import dev.leo.loshipeo.di.HeroTravDB
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the replacement backend and points the app's base URL at it.
 */
fun startBackend(): BackendServer = BackendServer().start().also { System.setProperty("api.url", it.url) }

/**
 * Runs block on the app's database off the main thread, which Room requires.
 */
fun <T> query(block: suspend HeroTravDB.() -> T): T = runBlocking(Dispatchers.IO) { GlobalContext.get().get<HeroTravDB>().block() }

/**
 * Runs the main looper, moving its clock on, until done() holds; fails after 20 s of real time.
 */
fun runUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    // Each round moves the main looper's clock 100 ms and runs what is due, then sleeps 5 ms of
    // real time so IO and server threads can make progress.
    while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }
}

/**
 * Runs until the looper clock has moved millis ahead; runFor(1_000) takes ten rounds of 100 ms.
 */
fun runFor(millis: Long) {
    val end = SystemClock.uptimeMillis() + millis
    runUntil { SystemClock.uptimeMillis() >= end }
}

/**
 * Against the replacement backend, on an English device whose splash has run.
 */
abstract class BackendTest {
    lateinit var server: BackendServer

    @Before
    fun setUp() {
        App.appLang = 2
        server = startBackend()
    }

    @After
    fun tearDown() {
        server.stop()
        // stopKoin drops the shared Api and database, so the next test's Api reads the new port.
        stopKoin()
    }
}

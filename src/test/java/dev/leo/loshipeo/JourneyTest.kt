/*
 * Runs the splash against BackendServer up to Home and checks what it leaves behind: the language
 * picked from the device locale, the push token and the stored tags. It also checks the language
 * cache on a second start, the fallback for a locale the server lacks, and the splash staying put
 * when the backend is down.
 */
package dev.leo.loshipeo

import android.app.Activity
import backend.BackendServer
import com.blankj.utilcode.util.Utils
import com.onesignal.OneSignal
import dev.leo.loshipeo.presenter.activity.HomeActivity
import dev.leo.loshipeo.presenter.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class JourneyTest {
    /**
     * Null in the test that stops its server at once, so tearDown has nothing to stop.
     */
    private var server: BackendServer? = null

    @After
    fun tearDown() {
        server?.stop()
        stopKoin()
    }

    private fun splashToHome(): Activity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // peek leaves the intent queued for the check below, which takes it off the queue.
        runUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        return splash
    }

    // Home may open on the cached tags while the fetched ones are still being stored.
    private fun storedTagIds(): List<Int> {
        var ids = emptyList<Int>()
        runUntil {
            // Sorted because the query has no ORDER BY.
            ids = query { TagsDao().getTags() }.map { it.id }.sorted()
            ids.isNotEmpty()
        }
        return ids
    }

    @Test
    fun splashReachesHomeWithTheTagsOfTheDeviceLanguage() {
        server = startBackend()
        splashToHome()
        // Robolectric's default English locale gives language 2; the French test gets 1.
        assertEquals(2, App.appLang)
        assertEquals(OneSignal.getDeviceState()!!.pushToken, App.deviceToken)
        assertEquals(listOf(5, 6, 7, 8), storedTagIds())
    }

    @Test
    fun secondStartTakesTheLanguagesFromTheCache() {
        server = startBackend()
        splashToHome()
        splashToHome()
        // Two splashes and one language request: the second splash took the languages from the
        // cache.
        assertEquals(1, server!!.hits["api/langs"])
    }

    @Test
    @Config(qualifiers = "fr")
    fun aDeviceLanguageTheServerLacksFallsBackToSpanish() {
        // utilcodex keeps the first test's application, whose locale is not this test's.
        Utils.init(RuntimeEnvironment.getApplication())
        server = startBackend()
        splashToHome()
        assertEquals(1, App.appLang)
        assertEquals(listOf(1, 2, 3), storedTagIds())
    }

    @Test
    fun withTheServerDownTheSplashStays() {
        // The base URL is set and then the server stops, so every request fails.
        startBackend().stop()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // That is 80 rounds of runUntil, each moving the looper 100 ms.
        runFor(8_000)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        assertFalse(splash.isFinishing)
    }
}

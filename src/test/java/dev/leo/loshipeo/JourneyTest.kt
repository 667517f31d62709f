package dev.leo.loshipeo

import dev.leo.loshipeo.presenter.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JourneyTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun appStartsAndShowsSplash() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertFalse(splash.isFinishing)
    }
}

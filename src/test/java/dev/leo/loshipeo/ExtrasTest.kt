/*
 * Robolectric checks of the ad and rating extras. They cover interstitial pacing and the push that
 * changes it, the app-open ad's callback on both load outcomes, and Home's banner and rating
 * dialog over several starts. Pacing time is moved with Joda's DateTimeUtils offset, while runFor
 * lets loads and callbacks run.
 */
package dev.leo.loshipeo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.onesignal.OSNotification
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import dev.leo.loshipeo.presenter.activity.HomeActivity
import org.joda.time.DateTimeUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import renberel.com.extras.AppOpenManager
import renberel.com.extras.ExtrasUtil

@RunWith(RobolectricTestRunner::class)
class ExtrasTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Puts Joda's clock back on system time; stopKoin clears Koin's global context, which
        // would otherwise outlive this test's application.
        DateTimeUtils.setCurrentMillisSystem()
        stopKoin()
    }

    @Test
    fun theInterstitialIsPacedByTheIntervalThatAPushSets() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Gives the first interstitial time to load before any show.
        runFor(1_000)
        // A shown ad is replaced by a newly loaded one.
        fun adShown(): Boolean {
            val ad = ExtrasUtil.interstitialAd
            var ran = false
            ExtrasUtil.showInterstitial(activity) { ran = true }
            runFor(1_000)
            assertTrue(ran)
            // Compared by identity, since only a reload makes a new object.
            return ExtrasUtil.interstitialAd !== ad
        }
        assertTrue(adShown())
        assertFalse(adShown())
        // Joda's clock now reads 35 s ahead, enough of a gap for another show.
        DateTimeUtils.setCurrentMillisOffset(35_000)
        assertTrue(adShown())

        // As the push service delivers it, to the handler that the manifest names.
        val name = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("com.onesignal.NotificationServiceExtension")
        val handler = Class.forName(name!!).newInstance() as OneSignal.OSRemoteNotificationReceivedHandler
        val push = OSNotificationReceivedEvent(OSNotification(JSONObject("""{"i":300,"r":2}""")))
        handler.remoteNotificationReceived(app, push)
        // The handler must complete the event, here and for the bare push below.
        assertTrue(push.isComplete)
        // The push's "r" value is stored under "r" in the "PF" preferences.
        assertEquals(2, app.getSharedPreferences("PF", 0).getInt("r", 0))
        // A push without a payload keeps the interval.
        val bare = OSNotificationReceivedEvent(OSNotification(null))
        handler.remoteNotificationReceived(app, bare)
        assertTrue(bare.isComplete)
        DateTimeUtils.setCurrentMillisOffset(71_000)
        // 71_000 is 36 s after the show at 35_000, more than the gap that was enough before, yet
        // no ad shows: the push has lengthened the spacing.
        assertFalse(adShown())

        // While the reload of a shown ad is pending, a show fails and the caller still goes on.
        var ran = 0
        // These offsets are far past any gap used above, so pacing is not what stops the second
        // show.
        DateTimeUtils.setCurrentMillisOffset(400_000)
        ExtrasUtil.showInterstitial(activity) { ran++ }
        // Only 100 ms, against 1_000 in adShown, so the reload of the ad just shown is still
        // pending at the next call.
        runFor(100)
        DateTimeUtils.setCurrentMillisOffset(800_000)
        ExtrasUtil.showInterstitial(activity) { ran++ }
        runFor(100)
        assertEquals(2, ran)
    }

    @Test
    fun theAppOpenAdRunsNextActionAfterItsDismissalAndAfterAFailedLoad() {
        var shown = 0
        var failed = 0
        // One manager per load outcome: the empty id below cannot load, and each manager must run
        // its action exactly once.
        val manager = AppOpenManager(app, "ca-app-pub-3940256099942544/3419835294") { shown++ }
        Robolectric.buildActivity(FragmentActivity::class.java).setup()
        manager.fetchAd()
        AppOpenManager(app, "") { failed++ }.fetchAd()
        runFor(1_000)
        assertEquals(1, shown)
        assertEquals(1, failed)
    }

    private fun startHome(): Pair<HomeActivity, Dialog?> {
        // Counting dialogs first keeps earlier starts' dialogs out; the result is null when this
        // start shows none.
        val before = ShadowDialog.getShownDialogs().size
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        runFor(1_000)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.adView).visibility)
        return home to ShadowDialog.getShownDialogs().drop(before).firstOrNull()
    }

    @Test
    fun homeShowsTheBannerAndAsksForARatingOnTheFirstStartThenEveryFourth() {
        val first = startHome().second as AlertDialog
        first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        runFor(100)
        // Starts 2 to 4 are 1 to 3 launches past the first ask, short of the interval of four.
        repeat(3) { assertEquals(null, startHome().second) }
        // Start 5 is four launches past start 1, so the dialog returns.
        val (home, fifth) = startHome()
        (fifth as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runFor(100)
        // Rating opens the store page for this package; the rater's preferences persist across the
        // starts within this test.
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=dev.leo.loshipeo", store.dataString)
    }
}

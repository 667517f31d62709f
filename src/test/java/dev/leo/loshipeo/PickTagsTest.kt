/*
 * Drives the tag picker against BackendServer on an English device. Chips come from api/tags; each
 * tap toggles a tag, which is stored locally and sent with the push token. Three picks enable
 * Continue, Home's tabs follow the picks, and a second visit refreshes the tags while keeping the
 * picks.
 */
package dev.leo.loshipeo

import android.app.Activity
import android.content.Intent
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayout
import com.onesignal.OneSignal
import dev.leo.loshipeo.adapter.TagsAdapter
import dev.leo.loshipeo.presenter.activity.HomeActivity
import dev.leo.loshipeo.presenter.activity.PickTagsActivties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PickTagsTest : BackendTest() {
    private fun openPicker(): Pair<PickTagsActivties, RecyclerView> {
        val pick = Robolectric.buildActivity(PickTagsActivties::class.java).setup().get()
        val rv = pick.findViewById<RecyclerView>(R.id.rv)
        // The hit shows the chips came from the server, the four being the English tags 5 to 8;
        // the extra 500 ms lets binding settle.
        runUntil { server.hits["api/tags"] != null && rv.childCount == 4 }
        runFor(500)
        return pick to rv
    }

    private fun tap(rv: RecyclerView, vararg names: String) {
        for (name in names) {
            (0 until rv.childCount).map { rv.getChildAt(it) as Chip }.first { it.text == name }.performClick()
            runFor(100)
        }
    }

    // Each tap stores its tag on a background thread.
    private fun waitForPicked(vararg ids: Int) = runUntil {
        // Callers must pass ids in ascending order, since the stored ids are sorted before
        // comparing.
        query { TagsDao().getTagsList() }.map { it.id }.sorted() == ids.toList()
    }

    private fun button(pick: Activity) = pick.findViewById<Button>(R.id.btn_continue)

    private fun continueTo(pick: Activity): Intent? {
        button(pick).performClick()
        // Null when the click starts no activity.
        return shadowOf(pick).nextStartedActivity
    }

    private fun tabsOfHome(intent: Intent): List<String> {
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val tabs = home.findViewById<TabLayout>(R.id.tab)
        runUntil { tabs.tabCount > 0 }
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    @Test
    fun threePickedTagsOpenHomeWithThoseTabsAndReachTheServer() {
        val (pick, rv) = openPicker()
        tap(rv, "World", "Sports", "Tech")
        assertEquals("Continue", button(pick).text)
        val token = OneSignal.getDeviceState()!!.pushToken!!
        waitForPicked(5, 6, 7)
        // The server records on its own threads; comparing as a set ignores arrival order.
        runUntil { server.storedTags.size >= 3 }
        // Each pick is sent with the device's push token as phone.
        assertEquals(setOf(token to 5, token to 6, token to 7), server.storedTags.toSet())
        val home = continueTo(pick)!!
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        // Tap order and id order agree here, so this does not show which of the two orders the
        // tabs.
        assertEquals(listOf("World", "Sports", "Tech"), tabsOfHome(home))

        // Opening the picker again refreshes the tags from the server and keeps the picks.
        val (again, rv2) = openPicker()
        // A second hit means the refresh request went out; 5 s lets the refreshed rows be stored
        // and bound.
        runUntil { server.hits["api/tags"] == 2 }
        runFor(5_000)
        // The refreshed rows carry no selected flag, so three checked chips show that the picks
        // survived the refresh.
        assertEquals(listOf(true, true, true, false), (0 until rv2.childCount).map { (rv2.getChildAt(it) as Chip).isChecked })
        waitForPicked(5, 6, 7)
        assertEquals("Continue", button(again).text)
    }

    @Test
    fun twoPickedTagsAskForOneMoreAndStay() {
        val (pick, rv) = openPicker()
        tap(rv, "World", "Sports")
        // Two picks of the three needed leave one to go.
        assertEquals("Pick 1 more", button(pick).text)
        // Continue starts nothing while picks are short.
        assertNull(continueTo(pick))
    }

    @Test
    fun anUnpickedTagIsNoLongerATab() {
        val (pick, rv) = openPicker()
        // The fifth tap unpicks World, leaving 6, 7 and 8.
        tap(rv, "World", "Sports", "Tech", "Culture", "World")
        waitForPicked(6, 7, 8)
        assertEquals(listOf("Sports", "Tech", "Culture"), tabsOfHome(continueTo(pick)!!))
    }

    @Test
    fun theMenuItemOpensThePicker() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        runFor(500)
        shadowOf(home).clickMenuItem(R.id.action_pick_tags)
        runFor(500)
        assertEquals(PickTagsActivties::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    @Test
    fun afterAReorderEachChipShowsItsOwnTag() {
        val rv = openPicker().second
        tap(rv, "World")
        val adapter = rv.adapter as TagsAdapter
        // Reversing the list puts a different tag at every chip position.
        adapter.submitList(adapter.currentList.reversed())
        runFor(500)
        val shown = (0 until rv.childCount).map { (rv.getChildAt(it) as Chip).text.toString() }
        // Each chip must show its own item's name, with its first letter upper-cased.
        assertEquals(adapter.currentList.map { it.name.capitalize() }, shown)
    }
}

/*
 * Checks Home's news list for each picked tag, the view count that a tap sends, and the reader
 * that pages through a news item with its position, prev, next, link and share controls. Tags are
 * seeded straight into the database, and the server's view counts are read back over HTTP.
 */
package dev.leo.loshipeo

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import dev.leo.loshipeo.db.entities.Tag
import dev.leo.loshipeo.presenter.activity.HomeActivity
import dev.leo.loshipeo.presenter.activity.SectionActivity
import dev.leo.loshipeo.presenter.activity.SectionDetailFragment
import dev.leo.loshipeo.presenter.activity.SectionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SectionTest : BackendTest() {
    /** Home with World and Culture picked, once World's list is shown. */
    private fun openHome(): Pair<HomeActivity, RecyclerView> {
        // Seeded directly with language 2, as BackendTest sets it, so Home opens on these two tags
        // without the picker; insert replaces rows that have the same id.
        query { TagsDao().insert(listOf(Tag(5, "world", "#1565C0", true, 2), Tag(8, "culture", "#EF6C00", true, 2))) }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        var rv: RecyclerView? = null
        runUntil {
            // Tag 5's fragment may not exist yet or may have no view yet, hence the null-safe
            // chain.
            rv = section(home, 5)?.view?.findViewById(R.id.rv)
            (rv?.childCount ?: 0) > 0
        }
        return home to rv!!
    }

    private fun section(home: HomeActivity, tagId: Int) =
        home.supportFragmentManager.fragments.filterIsInstance<SectionFragment>().find { it.tag?.id == tagId }

    private fun cardTitles(rv: RecyclerView) =
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }

    /**
     * Asks the server itself, whose content route defaults to published news; this request also
     * counts as a hit on api/content.
     */
    private fun countView(id: Int) = JsonParser().parse(URL(server.url + "api/content?tags_id=5").readText())
        .asJsonObject["data"].asJsonArray.map { it.asJsonObject }.first { it["id"].asInt == id }["count_view"].asInt

    @Test
    fun aTagListShowsItsPublishedNewsAndTheEmptyState() {
        val (home, rv) = openHome()
        // The two news items of tag 5, in list order.
        assertEquals(listOf("Elections called for spring", "Summit ends with a climate deal"), cardTitles(rv))
        assertEquals("4", rv.getChildAt(0).findViewById<TextView>(R.id.tv_views).text)
        // Tag 8 has no news, so its list shows the empty view.
        runUntil { section(home, 8)?.view?.findViewById<View>(R.id.empty)?.visibility == View.VISIBLE }
    }

    /**
     * Opens a fresh Home for each call and returns the intent that the tap started.
     */
    private fun tap(card: Int): Intent {
        val (home, rv) = openHome()
        rv.getChildAt(card).performClick()
        runUntil { shadowOf(home).peekNextStartedActivity() != null }
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun aTapCountsAViewAndOpensTheReader() {
        val intent = tap(1)
        assertEquals(SectionActivity::class.java.name, intent.component?.className)
        // The reader gets the news id as "ni" and its title as "nt".
        assertEquals(101, intent.getIntExtra("ni", 0))
        assertEquals("Summit ends with a climate deal", intent.getStringExtra("nt"))
        // The count call may arrive after the reader opens, so this waits until the server has
        // counted it.
        runUntil { countView(101) == 13 }
    }

    /** The page on screen, once it has loaded. */
    private fun currentPage(reader: AppCompatActivity): View {
        var page: View? = null
        runUntil {
            // SectionDetailAdapter resumes only the page on screen, so the resumed fragment is the
            // current page.
            page = reader.supportFragmentManager.fragments.filterIsInstance<SectionDetailFragment>().find { it.isResumed }?.view
            // An empty position text means the page's data has not loaded yet.
            page?.findViewById<TextView>(R.id.tv_position)?.text?.isNotEmpty() == true
        }
        return page!!
    }

    @Test
    fun aOnePageNewsHasNoPrevOrNext() {
        // Card 0 is a one-page news item.
        val reader = Robolectric.buildActivity(SectionActivity::class.java, tap(0)).setup().get()
        assertEquals("1/1", currentPage(reader).findViewById<TextView>(R.id.tv_position).text.toString())
        // hide() makes both controls INVISIBLE, so they keep their space.
        assertEquals(View.INVISIBLE, reader.findViewById<View>(R.id.btn_prev).visibility)
        assertEquals(View.INVISIBLE, reader.findViewById<View>(R.id.btn_next).visibility)
    }

    @Test
    fun theReaderPagesThroughTheNewsFollowsItsLinkAndShares() {
        val reader = Robolectric.buildActivity(SectionActivity::class.java, tap(1)).setup().get()
        val prev = reader.findViewById<View>(R.id.btn_prev)
        val next = reader.findViewById<View>(R.id.btn_next)
        val link = reader.findViewById<TextView>(R.id.btn_link)
        val position = { currentPage(reader).findViewById<TextView>(R.id.tv_position).text.toString() }
        assertEquals("1/3", position())
        assertEquals("The deal", currentPage(reader).findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.INVISIBLE, prev.visibility)
        // Page 1 has no link, so the link control is hidden.
        assertEquals(View.INVISIBLE, link.visibility)

        next.performClick()
        assertEquals("2/3", position())
        assertEquals(View.VISIBLE, prev.visibility)
        // Of this news item's pages, only page 2 shows the link control.
        assertEquals(View.VISIBLE, link.visibility)
        assertEquals("Read the text", link.text)
        link.performClick()
        runFor(500)
        val browse = shadowOf(reader).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browse.action)
        assertEquals("https://news.example/deal", browse.dataString)

        next.performClick()
        assertEquals("3/3", position())
        // On the last page next is hidden, as prev is on the first.
        assertEquals(View.INVISIBLE, next.visibility)
        assertEquals(View.INVISIBLE, link.visibility)
        prev.performClick()
        assertEquals("2/3", position())
        assertEquals(View.VISIBLE, next.visibility)

        shadowOf(reader).clickMenuItem(R.id.action_share)
        runFor(500)
        // Sharing keeps the reader open.
        assertFalse(reader.isFinishing)
        val share = shadowOf(reader).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Summit ends with a climate deal"))
    }
}

/*
 * Shows the pages of one news item in a pager, titled from the "nt" extra, with page ids streamed
 * from the view model for the "ni" extra. Each settled id list builds a new adapter and a
 * page-change listener that keeps the prev and next arrows in step with the position. Page
 * fragments report through showButton whether their page has a link, and the activity keeps the
 * link and title for the shown page. The link button opens that link in a browser after an
 * interstitial.
 */
package dev.leo.loshipeo.presenter.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.valvotra.client.hide
import com.valvotra.client.visible
import dev.leo.loshipeo.R
import dev.leo.loshipeo.adapter.SectionDetailAdapter
import dev.leo.loshipeo.viewmodel.AppViewModel
import kotlinx.android.synthetic.main.activity_section.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import renberel.com.extras.ExtrasUtil
import renberel.com.extras.LifeCycleBanner
import org.jetbrains.anko.browse
import org.koin.androidx.viewmodel.ext.android.viewModel

class SectionActivity : BaseActivity(), SectionDetailFragment.EnableButtonLink {

    /**
     * Set only in showButton, in the same step that makes the link button visible with its title.
     */
    lateinit var link : String

    val model: AppViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_section)
        super.onCreate(savedInstanceState)
        tv_title.text = intent.getStringExtra("nt")
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        lifecycle.addObserver(LifeCycleBanner(adView))

        // Jumps without a scroll animation; ViewPager clamps an index past either end, so these
        // taps stay in range.
        btn_next.setOnClickListener { pager.setCurrentItem(pager.currentItem + 1, false) }
        btn_prev.setOnClickListener { pager.setCurrentItem(pager.currentItem - 1, false) }
        // The browser opens only from the interstitial's callback, with whichever link was stored
        // last.
        btn_link.setOnClickListener { ExtrasUtil.showInterstitial(this) { browse(link) } }
    }


    override fun initObservers() {
        lifecycleScope.launch {
            // debounce(1000) passes a list on only after a second with no newer one, so lists
            // emitted at 0 ms and 400 ms give one collect, with the second list.
            model.getPageFromNews(intent.getIntExtra("ni", 0))
                    .debounce(1000)
                    .collect { pageIds ->
                        if(pageIds.size==1) {
                            // A single page has nowhere to move, so both arrows are hidden.
                            btn_prev.hide()
                            btn_next.hide()
                        }
                        pager.adapter = SectionDetailAdapter(supportFragmentManager, pageIds, intent.getStringExtra("nt")!!)
                        // One listener for the pages as they are now, not one more for each emission.
                        pager.clearOnPageChangeListeners()
                        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                            }

                            override fun onPageScrollStateChanged(state: Int) {

                            }

                            override fun onPageSelected(position: Int) {
                                // Every page selection asks for an interstitial and runs nothing
                                // after it.
                                ExtrasUtil.showInterstitial(this@SectionActivity, {

                                })
                                // With three ids, position 0 hides prev and shows next, 1 shows
                                // both, and 2 shows prev and hides next.
                                if (position > 0)
                                    btn_prev.visible()
                                else
                                    btn_prev.hide()
                                // The last page has no next.
                                if (position < pageIds.size - 1)
                                    btn_next.visible()
                                else
                                    btn_next.hide()
                            }

                        })
                    }
        }
    }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            // Up goes back; the share item is the fragment's.
            if (item.itemId == android.R.id.home) onBackPressed()
            return super.onOptionsItemSelected(item)
        }


        /**
         * A report from a page the pager is not showing also leaves the stored link unchanged.
         */
        override fun showButton(show: Boolean, title: String, actionLink: String, pagePos: Int) {
            // Several pages may report here; only the page currently shown can reveal or hide the
            // link button.
            if (pagePos == pager.currentItem)
                if (show) {
                    btn_link.visible()
                    btn_link.text = title
                    link = actionLink

                } else btn_link.hide()
        }
    }

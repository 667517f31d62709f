/*
 * Shows a tabbed home screen whose pages come from the tag list in AppViewModel. onCreate sets the
 * layout, toolbar and ad banner. initViews ties the TabLayout to the ViewPager, restyles tab
 * labels as the selection changes, and starts loadTags, which puts in a new SectionAdapter each
 * time tags emits. Any options-menu choice goes through ExtrasUtil.showInterstitial before opening
 * PickTagsActivties and closing this screen.
 */
package dev.leo.loshipeo.presenter.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import dev.leo.loshipeo.R
import dev.leo.loshipeo.adapter.SectionAdapter
import dev.leo.loshipeo.util.ExceptionHandler
import dev.leo.loshipeo.viewmodel.AppViewModel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import renberel.com.extras.ExtrasUtil
import renberel.com.extras.LifeCycleBanner
import org.jetbrains.anko.internals.AnkoInternals
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeActivity: BaseActivity() {

    /**
     * Koin provides this lazily, so it is first created or fetched when loadTags reads model.tags.
     */
    val model: AppViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        ExceptionHandler.register(this, "", "")
        // Finishes every other open activity, so this screen is left alone on the back stack.
        ActivityUtils.finishOtherActivities(HomeActivity::class.java)
        setContentView(R.layout.activity_home)
        // The content view is already set when BaseActivity.onCreate runs, so the layout's views
        // exist for whatever that method does.
        super.onCreate(savedInstanceState)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        //Ads
        findViewById<AdView>(R.id.adView).run {
            // Registers the banner wrapper as an observer, so it receives this activity's
            // lifecycle events.
            lifecycle.addObserver(LifeCycleBanner(this))
        }

        ExtrasUtil.rathisApp(this)
    }

    override fun initViews() {
        findViewById<TabLayout>(R.id.tab).run {
            // Tabs are built from the pager adapter, which loadTags sets later; TabLayout rebuilds
            // its tabs whenever that adapter is replaced. The pager is the activity's, not a child
            // of the TabLayout.
            setupWithViewPager(this@HomeActivity.findViewById<ViewPager>(R.id.pager))
            addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
                override fun onTabReselected(tab: TabLayout.Tab?) {}

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.let { tab ->
                        with(tab.view) {
                            // Precondition: the tab's view must hold a TextView child, or first
                            // throws NoSuchElementException. Only the first TextView gets the
                            // unselected style.
                            children.first { it is TextView }.run {
                                (this as TextView).let {
                                    TextViewCompat.setTextAppearance(
                                        it,
                                        R.style.TabTextAppereanceUnSelected
                                    )
                                }
                            }
                        }
                    }
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.let { tab ->
                        with(tab.view) {
                            // Does the same as onTabUnselected but applies the selected style.
                            // Reselecting a tab leaves its style as it is.
                            children.first { it is TextView }.run {
                                (this as TextView).let {
                                    TextViewCompat.setTextAppearance(
                                        it,
                                        R.style.TabTextAppereanceSelected
                                    )
                                }
                            }
                        }
                    }
                }

            })
        }
        
        loadTags()
    }

    private fun loadTags() {
        lifecycleScope.launch {
            // Runs for each emission until lifecycleScope is cancelled when the activity is
            // destroyed. Every new list replaces the previous adapter and its pages rather than
            // updating them in place.
            model.tags.collect{tags ->
                findViewById<ViewPager>(R.id.pager).let {
                    it.adapter = SectionAdapter(this@HomeActivity.supportFragmentManager, tags)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ignores which item was chosen. Every selection takes this same path, and the next screen
        // is started from the callback passed to showInterstitial.
        ExtrasUtil.showInterstitial(this){
            startActivity(AnkoInternals.createIntent(this, PickTagsActivties::class.java, arrayOf()))
            // Called right after startActivity so that these enter and exit animations apply to
            // the switch. finish then removes this screen.
            overridePendingTransition(R.anim.activity_in_right, R.anim.activity_out_right)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}

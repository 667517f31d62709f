/*
 * Pager adapter that builds one SectionFragment for each tag in titles and uses the capitalised
 * tag name as the page title. Only the current page's fragment is resumed.
 */
package dev.leo.loshipeo.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import dev.leo.loshipeo.db.entities.Tag
import dev.leo.loshipeo.presenter.activity.SectionFragment
import java.util.ArrayList

class SectionAdapter(
    fm: FragmentManager,
    var titles: List<Tag> = ArrayList()
) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        return SectionFragment.newInstance(titles[position])

    }

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence? {

        return titles[position].name.capitalize()

    }


}

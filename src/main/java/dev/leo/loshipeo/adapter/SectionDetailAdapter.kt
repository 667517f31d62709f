/*
 * Builds one SectionDetailFragment per entry of pageIds, passing that page's id, its index and the
 * page count, and sets newsTitle on each; only the page on screen is resumed.
 */
package dev.leo.loshipeo.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import dev.leo.loshipeo.presenter.activity.SectionDetailFragment

class SectionDetailAdapter(
    fm: FragmentManager,
    val pageIds: List<Int>,
    val newsTitle: String
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment =
        SectionDetailFragment.newInstance(pageIds[position], position, pageIds.size).also {
            it.newsTitle = newsTitle
        }

    override fun getCount(): Int = pageIds.size
}

/*
 * Serves a fixed list of fragments to a ViewPager, with titles at matching indices. titles must be
 * at least as long as pages, and only the visible page is resumed.
 */
package com.meldetro.siga

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainTabAdapter(
    fm: FragmentManager,
    var pages: List<Fragment>,
    var titles: List<String>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return pages[position]
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}

package com.belrolin.mvp.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

// Shows exactly the fragment instances added to it. The item id is per instance, so a new adapter
// on the same pager adds its own fragments instead of re-attaching the previous ones.
class BottomBarAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = ArrayList<Fragment>()

    fun addFragments(fragment: Fragment) {
        fragments.add(fragment)
    }

    fun getFragments(): List<Fragment> = fragments

    override fun getItem(position: Int) = fragments[position]

    override fun getItemId(position: Int) = System.identityHashCode(fragments[position]).toLong()

    override fun getCount() = fragments.size
}

package com.belrolin.mvp.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

// Shows exactly the fragment instances added to it. Each instance gets its own item id, so a new
// adapter on the same pager adds its own fragments instead of re-attaching the previous ones.
class BottomBarAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = ArrayList<Fragment>()
    private val itemIds = ArrayList<Long>()

    fun addFragments(fragment: Fragment) {
        fragments.add(fragment)
        itemIds.add(nextItemId++)
    }

    fun getFragments(): List<Fragment> = fragments

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getItemId(position: Int): Long = itemIds[position]

    override fun getCount(): Int = fragments.size

    companion object {
        private var nextItemId = 0L
    }
}

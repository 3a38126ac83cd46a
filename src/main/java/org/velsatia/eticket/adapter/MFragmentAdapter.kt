/*
 * Keeps pager pages and their tab titles in two parallel lists filled by addFragment.
 * FragmentPagerAdapter then reads these lists through getItem, getCount and getPageTitle.
 */
package org.velsatia.eticket.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MFragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val mFragmentSparseArray = ArrayList<Fragment>()
    private val mTitle = ArrayList<String>()

    /**
     * The fragment and its title are appended together, so both lists stay the same length and a
     * position valid for getItem is also valid for getPageTitle.
     */
    fun addFragment(fragment: Fragment, title: String) {
        mFragmentSparseArray.add(fragment)
        mTitle.add(title)
    }

    override fun getItem(position: Int): Fragment {
        return mFragmentSparseArray[position]
    }

    override fun getCount(): Int {
        return mFragmentSparseArray.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mTitle[position]
    }

    fun getFragmentSize(): Int {
        return mFragmentSparseArray.size
    }
}

/*
 * Pager adapter whose pages come from a list of BaseFragment. Every edit changes the list and then
 * calls notifyDataSetChanged so the pager refreshes. getItemData, dataEquals and getDataPosition
 * give the base class the page at a position, equality between pages and the position of a page.
 */
package com.dalvator.teacher.modules.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.dalvator.teacher.core.base.BaseFragment
import java.util.ArrayList
import java.util.Collections

class MainPagerAdapter: NavigationFragmentAdapter<BaseFragment> {

    private val mData = arrayListOf<BaseFragment>()

    constructor(fragmentManager: FragmentManager) : super(fragmentManager)

    /**
     * A null list leaves the adapter empty.
     */
    constructor(fragmentManager: FragmentManager, viewPager: ViewPager, data: List<BaseFragment>?) : this(fragmentManager) {
        mData.clear()
        data?.let { mData.addAll(it) }
    }

    override fun getItem(position: Int): Fragment {
        return mData[position]
    }

    override fun getCount(): Int {
        return mData.size
    }

    fun getCurrentFragmentItem(): BaseFragment? {
        // Returns null when there is no current primary item or when it is not a BaseFragment.
        return currentPrimaryItem as? BaseFragment
    }

    fun setNewData(data: ArrayList<BaseFragment>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }


    fun addData(sessionItem: BaseFragment) {
        mData.add(sessionItem)
        notifyDataSetChanged()
    }

    fun addData(position: Int, sessionItem: BaseFragment) {
        mData.add(position, sessionItem)
        notifyDataSetChanged()
    }

    fun remove(position: Int) {
        mData.removeAt(position)
        notifyDataSetChanged()
    }

    /**
     * This swaps the two pages rather than shifting them. For example, moveData(0, 2) on [A, B, C]
     * gives [C, B, A].
     */
    fun moveData(from: Int, to: Int) {
        if (from == to) {
            return
        }
        Collections.swap(mData, from, to)
        notifyDataSetChanged()
    }

    fun moveDataToFirst(from: Int) {
        // This shifts the other pages along. For example, moveDataToFirst(2) on [A, B, C] gives
        // [C, A, B].
        val fragment = mData.removeAt(from)
        mData.add(0, fragment)
        notifyDataSetChanged()
    }

    fun updateByPosition(position: Int, sessionItem: BaseFragment) {
        // A position out of range is ignored here, whereas remove and the indexed addData pass the
        // index straight to the list.
        if (position < 0 || mData.size <= position) {
            return
        }
        mData[position] = sessionItem
        getCachedFragmentByPosition(position)
        notifyDataSetChanged()
    }

    override fun getItemData(position: Int): BaseFragment? {
        // Any position at or past the end gives null.
        return if (mData.size > position)
            mData[position]
        else null
    }

    override fun dataEquals(oldData: BaseFragment?, newData: BaseFragment?): Boolean {
        return oldData == newData;
    }

    override fun getDataPosition(data: BaseFragment?): Int {
        // Returns -1 for null or for a fragment that is not in the list. Matching uses equals, so
        // the result is the first equal fragment.
        return if (data == null) -1 else mData.indexOf(data)
    }

    fun getCachedFragmentByPosition(position: Int): BaseFragment? {
        return getFragmentByPosition(position) as? BaseFragment
    }
}

package com.dalvator.teacher.modules.main

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import java.util.IdentityHashMap

/**
 * A pager of fragments made from a data list that may change: a page keeps its fragment while the
 * same data stays at its position, and is made anew otherwise. Only the page shown is resumed.
 */
abstract class NavigationFragmentAdapter<T>(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val mFragments = SparseArray<Fragment>()

    private val mDataOfFragment = IdentityHashMap<Any, T?>()

    /**
     * The fragment of the page shown, once the pager has shown one.
     */
    var currentPrimaryItem: Fragment? = null
        private set

    abstract fun getItemData(position: Int): T?

    abstract fun dataEquals(oldData: T?, newData: T?): Boolean

    abstract fun getDataPosition(data: T?): Int

    /**
     * The fragment that stands at [position] now, if the pager has made it.
     */
    fun getFragmentByPosition(position: Int): Fragment? = mFragments.get(position)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        mFragments.put(position, fragment)
        mDataOfFragment[fragment] = getItemData(position)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (mFragments.get(position) === obj) mFragments.remove(position)
        mDataOfFragment.remove(obj)
        super.destroyItem(container, position, obj)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        currentPrimaryItem = obj as? Fragment
    }

    override fun getItemPosition(obj: Any): Int {
        val data = mDataOfFragment[obj]
        val position = getDataPosition(data)
        if (position < 0 || mFragments.get(position) !== obj) return POSITION_NONE
        return if (dataEquals(getItemData(position), data)) POSITION_UNCHANGED else POSITION_NONE
    }
}

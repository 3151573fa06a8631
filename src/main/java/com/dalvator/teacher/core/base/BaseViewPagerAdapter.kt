/*
 * A pager adapter base class that keeps a list of items, builds one page view per item through the
 * subclass's onCreateView, and tracks the page the pager marks as primary. setData replaces the
 * list and refreshes the pager. Callers read the current page through getCurrentItemView and
 * getCurrentData. The notifyDataSetChanged and getItemPosition overrides share a counter so that
 * every existing page is rebuilt after a data change.
 */
package com.dalvator.teacher.core.base

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

/**
 * @Description: ViewPagerAdapter
 */
abstract class BaseViewPagerAdapter(
        private var list: ArrayList<out Any>? = null) : PagerAdapter() {

    /**
     * 当前位置
     */
    private var mCurrPosition: Int? = null
    /**
     * 当前视图
     */
    private var mCurrView: View? = null
    @SuppressWarnings("all")
    final override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Each page's key object is the view itself, because instantiateItem returns the view it
        // adds.
        return view == obj
    }

    /**
     * 设置数据
     */
    fun setData(list: ArrayList<out Any>?){
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * 获取列表数据
     */
    fun <T> getData(): ArrayList<T>? {
        var data: ArrayList<T>? = null
        try {
            // The cast is unchecked because T is erased, so a wrong T shows up only where an
            // element is used, not in this catch.
            data = this.list as ArrayList<T>?
        }catch (e: Exception){

        }
        return data
    }

    /**
     * 获取当前数据
     */
    fun <T> getCurrentData(): T?{
        return getData<T>()?.let {
            // Returns null until setPrimaryItem has stored a position, or while no list is set.
            return mCurrPosition?.let { position ->
                return it[position]
            }
        }
    }

    final override fun getCount(): Int {
        return list?.size ?: 0
    }

    final override fun instantiateItem(container: ViewGroup, position: Int): Any {
        this.list?.let {
            // A null element falls through to the blank view below, which is not added to the
            // container.
            val any = it[position]
            any?.let { baseDataBean ->
                val view = onCreateView(position, baseDataBean)
                container.addView(view)
                return view
            }
        }
        //列表或数据为空时返回空白View
        return View(container.context)
    }

    final override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * The pager calls this with the page it shows, so the stored view and position follow swipes.
     */
    final override fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
        if(any is View){
            mCurrView = any
            mCurrPosition = position
        }
    }

    /**
     * 获取当前View
     */
    fun getCurrentItemView(): View? {
        return mCurrView
    }

    /**
     * 用于BaseViewPagerAdapter内部获取一个新的View用于展示数据
     */
    abstract fun onCreateView(position: Int, dataBean: Any): View

    private var mChildCount: Int = 0

    final override fun notifyDataSetChanged() {
        // Records the page count before super triggers getItemPosition for each live page.
        mChildCount = count
        super.notifyDataSetChanged()
    }

    final override fun getItemPosition(any: Any): Int {
        // The counter only ever holds zero or more, so both branches return POSITION_NONE, and the
        // pager destroys and re-creates every page after a change.
        return if (mChildCount > 0) {
            mChildCount--
            POSITION_NONE
        } else if (mChildCount == 0) {
            mChildCount = 0
            POSITION_NONE
        } else {
            super.getItemPosition(any)
        }
    }

}

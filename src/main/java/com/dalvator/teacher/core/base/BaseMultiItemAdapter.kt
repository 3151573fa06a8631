package com.dalvator.teacher.core.base

import android.content.Context

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.bean.MultiItemEntity

/**
 * A BaseAdapter over mixed items: each item's getItemType() is its view type.
 */
abstract class BaseMultiItemAdapter(list: List<MultiItemEntity>?, context: Context) : BaseAdapter(list, context) {

    override fun getItemViewTypes(position: Int): Int {
        return (getItemData(position) as MultiItemEntity).getItemType()
    }

    /**
     * Inserts the item at the index of the items shown (the list handed in is not changed).
     */
    fun addData(index: Int, item: MultiItemEntity) {
        val all = ArrayList<Any>(data)
        all.add(index, item)
        setData(all)
    }
}

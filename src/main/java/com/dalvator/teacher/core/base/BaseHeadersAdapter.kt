package com.dalvator.teacher.core.base

import android.content.Context
import android.view.View

import com.dalvator.common.core.base.BaseAdapter

/**
 * A BaseAdapter over items of one type whose list can start with a header view (addHeader). The
 * list handed in is kept, not copied, so a caller that changes it calls notifyDataSetChanged;
 * the positions handed to onBindVH count the items only.
 */
abstract class BaseHeadersAdapter<T>(list: List<T>?, context: Context) : BaseAdapter(list, context) {

    /**
     * Shows the view above the items.
     */
    fun addHeader(headerView: View) {
        setHeaderView(headerView, null)
    }
}

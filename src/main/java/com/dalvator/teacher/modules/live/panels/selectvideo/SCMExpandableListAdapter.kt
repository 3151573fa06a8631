/*
 * Feeds a two-level list in which each group row and each child row shows a node's name and
 * material count. A child row is shaded when its node's mIsSelect flag is set. Children live in a
 * parallel list, where mChildDataList[g] holds the children of group g, so both lists must stay
 * the same length for counts and lookups to stay in bounds. updateData swaps both lists and tells
 * the list to redraw.
 */
package com.dalvator.teacher.modules.live.panels.selectvideo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.dalvator.common.extensions.getColorExt
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.bean.CategoriesDetailNodeBean
import java.util.ArrayList

class SCMExpandableListAdapter(val mContext: Context, var mGroupDataList: ArrayList<CategoriesDetailNodeBean>, var mChildDataList: ArrayList<ArrayList<CategoriesDetailNodeBean>>)
    : BaseExpandableListAdapter() {

    fun updateData(groupDataList: ArrayList<CategoriesDetailNodeBean>, childDataList: ArrayList<ArrayList<CategoriesDetailNodeBean>>) {
        // The passed lists are held by reference, so later changes the caller makes to them show
        // up on the next redraw.
        mGroupDataList = groupDataList
        mChildDataList = childDataList
        notifyDataSetChanged()
    }

    override fun getGroup(groupPosition: Int): CategoriesDetailNodeBean {
        return mGroupDataList[groupPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        // The ID is the position itself, so it changes whenever groups are reordered, which fits
        // hasStableIds returning false.
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused when one is passed; otherwise the group layout is inflated.
        var view: View = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.item_subject_type_group, null)
        val titleTV = view.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.titleTV)
        val videoCountTV = view.findViewById<TextView>(R.id.videoCountTV)
        val bean = getGroup(groupPosition)
        videoCountTV.text = "${bean.number_of_materials_in_node}个视频"
        titleTV.text = bean.node_name
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Throws IndexOutOfBoundsException if groupPosition has no matching entry in the child
        // list.
        return mChildDataList[groupPosition].size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): CategoriesDetailNodeBean {
        return mChildDataList[groupPosition][childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Child IDs restart at 0 in each group, so they are unique only within their group.
        return childPosition.toLong()
    }

    override fun getGroupCount(): Int {
        return mGroupDataList.size
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_subject_type_child, null)
        val titleTV = view.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.titleTV)
        val videoCountTV = view.findViewById<TextView>(R.id.videoCountTV)
        val bean = getChild(groupPosition, childPosition)
        titleTV.text = bean.node_name
        videoCountTV.text = "${bean.number_of_materials_in_node}个视频"
        // Both branches set a colour, so the background always matches the current flag.
        if (bean.mIsSelect) {
            view.setBackgroundColor(mContext.getColorExt(R.color.c_f2f2f2))
        } else {
            view.setBackgroundColor(mContext.getColorExt(R.color.white))
        }
        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // Returning true lets taps on child rows reach the list's child click listener.
        return true
    }

    override fun hasStableIds(): Boolean {
        return false
    }

}

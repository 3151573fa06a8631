/*
 * Shows course materials as tappable rows in a RecyclerView list. Every position gets the same row
 * layout and holder type, and binding fills the row only when the item at that position is a
 * MaterialBriefBean. A tap on the row passes that bean to the adapter's click handler. A fixed row
 * height is computed once from screen density and cached, and the holder can switch its trailing
 * icon between disabled, selected and unselected states.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean

class CourseEditMaterialListAdapter(list: List<Any>, context: Context) : BaseAdapter(list, context) {

    /**
     * Cached row height in pixels; 0 means it has not been computed yet.
     */
    private var mItemHeight = 0

    /**
     * viewType and isItem are ignored, so every position is inflated from the same row layout.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_of_material_list, parent, false)
        return MaterialViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateVH only ever creates MaterialViewHolder.
        val materialHolder = holder as MaterialViewHolder
        val data = getItemData(position)

        // Items of any other type bind nothing, so a recycled row keeps whatever an earlier bind
        // left in it.
        if (data is MaterialBriefBean) {

            // The listener is replaced on every bind, so a recycled row reports its current bean
            // rather than one bound earlier.
            materialHolder.rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(data)
            }

            materialHolder.apply {
                headIV.loadFromUrl(data.getPreViewImageUrl())
                seriesMark.text = data.getTypeWordStr()
                seriesMark.setBackgroundResource(data.getTypeColor())

                titleTV.text = data.materialName
                descriptionTV.text = data.introduce
                updateTimeTV.text = data.updatedAt
                likeCountTV.text = data.heart
                downloadCountTV.text = data.save
            }

        }

    }

    /**
     * Converts 108 dp to pixels once and reuses the result; at density 2.0 this gives 216 px.
     */
    fun getMaterialItemHeight(): Int {
        if (mItemHeight <= 0) {
            mItemHeight = DisplayUtils.dp2px(context, 108f)
        }
        return mItemHeight
    }

    inner class MaterialViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * headIV, titleTV, descriptionTV and moreIV take their ids from com.dalvator.wuyiteacher.R,
         * and the others from com.dalvator.teacher.R.
         */
        var headIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.headIV)
        var seriesMark: TextView = rootView.findViewById(R.id.seriesMark)
        var titleTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.titleTV)
        var descriptionTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.descriptionTV)
        var updateTimeTV: TextView = rootView.findViewById(R.id.updateTimeTV)
        var moreIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.moreIV)
        var likeCountTV: TextView = rootView.findViewById(R.id.likeCountTV)
        var downloadCountTV: TextView = rootView.findViewById(R.id.downloadCountTV)

        /**
         * A row that cannot be selected shows the disabled icon even when isSelect is true;
         * otherwise isSelect picks between the selected and unselected icons.
         */
        fun checkItem(isCanSelect: Boolean, isSelect: Boolean) {
            if (!isCanSelect) {
                moreIV.setImageResource(R.drawable.radio_disable_select)
            } else if (isSelect) {
                moreIV.setImageResource(R.drawable.radio_selected)
            } else {
                moreIV.setImageResource(R.drawable.radio_unselected)
            }
        }
    }
}

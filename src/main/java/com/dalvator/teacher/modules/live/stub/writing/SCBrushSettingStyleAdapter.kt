/*
 * Feeds a RecyclerView of brush options that are either pen style/thickness entries or color
 * swatches, each element being an SCBrushSettingItemModel. getItemViewTypes sorts items into two
 * view types by curType, onCreateVH inflates the matching layout and holder, and onBindVH wires
 * clicks and draws the icon. Selection is single-choice: mLastSelectedItem holds the selected
 * model, and each click clears it, marks the tapped model, forwards the click to
 * mItemChildClickHandler and rebinds the whole list so every holder redraws its selection overlay.
 */
package com.dalvator.teacher.modules.live.stub.writing

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getDrawableExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

class SCBrushSettingStyleAdapter(list: List<Any>,
                                 context: Context
                                 ) : BaseAdapter(list, context) {

    /**
     * View-type codes; they are also the values compared against a model's curType.
     */
    companion object {
        /**
         * 数据实体类型 -- 笔风格类型
         */
        const val LIVE_BRUSH_SETTING_TYPE_STYLE = 0

        /**
         * 数据实体类型 -- 笔颜色类型
         */
        const val LIVE_BRUSH_SETTING_TYPE_COLOR = 1

    }

    /**
     * The model currently shown as selected; it is reassigned both on click and whenever a
     * selected model is bound, so if several models are flagged it ends up as the last one bound.
     */
    var mLastSelectedItem : SCBrushSettingItemModel? = null
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {

        // Any viewType other than the style code gets the color layout and
        // SCBrushSettingColorItemHolder.
        return when(viewType){
            LIVE_BRUSH_SETTING_TYPE_STYLE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_live_brush_setting_style,parent,false)
                return SCBrushSettingItemHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_live_bursh_setting_color,parent,false)
                return SCBrushSettingColorItemHolder(view)
            }
        }
    }

    /**
     * Only curType 1 maps to the color view type; every other curType, including 2 used for
     * thickness entries, shares the style holder, which the casts in onBindVH rely on. Elements
     * must be SCBrushSettingItemModel or the cast throws.
     */
    override fun getItemViewTypes(position: Int): Int {
        val data = getData()?.get(position) as SCBrushSettingItemModel
        return if(data.curType == LIVE_BRUSH_SETTING_TYPE_COLOR){
            LIVE_BRUSH_SETTING_TYPE_COLOR
        }else {
            LIVE_BRUSH_SETTING_TYPE_STYLE
        }
    }
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {

        // A missing element ends binding early; an element that is not a model fails the cast
        // below.
        val item = getData()?.get(position) ?: return
        val model = item as SCBrushSettingItemModel

        //颜色选择
        if(model.curType == LIVE_BRUSH_SETTING_TYPE_COLOR) {
            val colorHolder = holder as SCBrushSettingColorItemHolder
            // Unselecting the previous model before selecting this one keeps at most one flagged
            // item; notifyDataSetChanged then rebinds all rows so both the old and new holders
            // update their overlays.
            holder.rootView.setNoDoubleClickCallback {
                mItemChildClickHandler?.invoke(it, model)
                mLastSelectedItem?.isSelected = false
                model.isSelected = true
                mLastSelectedItem = model
                notifyDataSetChanged()
            }
            colorHolder.setSelected(model.isSelected)
            // Binding a preselected model adopts it as the current selection, so the next click
            // clears it.
            if(model.isSelected) {
                mLastSelectedItem = model
            }

        }else {
            //笔风格/粗细选择
            val styleHolder = holder as SCBrushSettingItemHolder
            holder.rootView.setNoDoubleClickCallback {
                mItemChildClickHandler?.invoke(it, model)
                mLastSelectedItem?.isSelected = false
                model.isSelected = true
                mLastSelectedItem = model
                notifyDataSetChanged()
            }
            styleHolder.setSelected(model.isSelected)
            if(model.isSelected) {
                mLastSelectedItem = model
            }
        }



        if (model.curType == LIVE_BRUSH_SETTING_TYPE_STYLE) {
            val styleHolder = holder as SCBrushSettingItemHolder
            // model.type picks the pen icon; a type without a branch leaves whatever image the
            // recycled view already had.
            when(model.type){
                0 -> {
                    styleHolder.mIconView.setImageResource(R.drawable.live_class_writing_tools_menu_pen_dash)
                }
                1 -> {
                    styleHolder.mIconView.setImageResource(R.drawable.live_class_writing_tools_menu_pen_full)
                }
                2 -> {//钢笔
                    styleHolder.mIconView.setImageResource(R.drawable.live_class_writing_tools_menu_fountain_pen_thin)
                }
                3 -> {
                    styleHolder.mIconView.setImageResource(R.drawable.live_class_writing_tools_menu_writing_brush_pen_thin)
                }
                5 -> {//粉笔
                    styleHolder.mIconView.setImageResource(R.drawable.live_class_writing_tools_menu_chalk_thin)
                }
                8 -> {//荧光笔
                    styleHolder.mIconView.setImageResource(R.drawable.live_class_writing_tools_menu_fluorescent_pen_default)
                }
            }
        }else if (model.curType == LIVE_BRUSH_SETTING_TYPE_COLOR){
            val colorHolder = holder as SCBrushSettingColorItemHolder
            colorHolder.mColorIconView.setImageDrawable(context.getDrawableExt(R.drawable.icon_circle_white))
            // brushColor must be non-null and its color must be hex without the leading hash, e.g.
            // FF8800 becomes #FF8800; parseColor throws on anything else. The white circle
            // drawable is tinted to that color.
            colorHolder.mColorIconView.setColorFilter(Color.parseColor("#${model.brushColor!!.color}"))
        }else if (model.curType == 2) {//粗细
            // Thickness entries reuse the style holder, and several type codes map to the same
            // width icon.
            val mThinHolder = holder as SCBrushSettingItemHolder
            when(model.type){
                0 -> {
                    mThinHolder.mIconView.setImageResource(R.drawable.live_clasee_writing_tools_menu_width_small)
                }
                1 -> {
                    mThinHolder.mIconView.setImageResource(R.drawable.live_clasee_writing_tools_menu_width_bold)
                }
                2 -> {
                    mThinHolder.mIconView.setImageResource(R.drawable.live_clasee_writing_tools_menu_width_bold)
                }
                3 -> {
                    mThinHolder.mIconView.setImageResource(R.drawable.live_clasee_writing_tools_menu_width_small)
                }
                41 -> {
                    mThinHolder.mIconView.setImageResource(R.drawable.live_clasee_writing_tools_menu_width_bold)
                }
                82 -> {
                    mThinHolder.mIconView.setImageResource(R.drawable.live_clasee_writing_tools_menu_width_medium)
                }
                123 -> {
                    mThinHolder.mIconView.setImageResource(R.drawable.live_clasee_writing_tools_menu_width_small)
                }
            }
        }
    }



    inner class SCBrushSettingColorItemHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        var mColorIconView : ImageView = rootView.findViewById(R.id.mBackColorIcon)
        var mSelectedIconView : ImageView = rootView.findViewById(R.id.mSelectedIcon)

        /**
         * Toggles the check overlay; the selected state is reapplied from the model on each bind.
         */
        fun setSelected(isSelected: Boolean) {
            if(isSelected){
                mSelectedIconView.beVisible()
            }else{
                mSelectedIconView.beInvisible()
            }
        }
    }
    inner class SCBrushSettingItemHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        var mIconView : ImageView = rootView.findViewById(R.id.mIconView)
        var mBackIconView : ImageView = rootView.findViewById(R.id.mBackImageView)

        /**
         * Selection is shown by the background image behind the icon.
         */
        fun setSelected(isSelected: Boolean) {
            if(isSelected){
                mBackIconView.beVisible()
            }else{
                mBackIconView.beInvisible()
            }
        }
    }

}

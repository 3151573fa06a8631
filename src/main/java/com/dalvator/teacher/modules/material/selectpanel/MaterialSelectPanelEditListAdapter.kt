/*
 * Shows a mixed RecyclerView list of material briefs, an empty-state row, a footer tip and a
 * replace-or-add button row. getItemViewTypes maps each item's class to a view type, onCreateVH
 * inflates the matching layout and holder, and onBindVH fills that holder after checking the
 * item's class again. Row and child clicks go to the click handlers held by BaseAdapter, while the
 * replace-or-add button calls the bean's own listener. isCanEdit decides whether each material row
 * shows its more icon.
 */
package com.dalvator.teacher.modules.material.selectpanel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder

class MaterialSelectPanelEditListAdapter(
    list: List<Any>,
    context: Context,
    /**是否能编辑（控制更多按钮的显示）*/
    private val isCanEdit: Boolean = true
) : BaseAdapter(list, context) {

    private var mItemHeight: Int = 0

    companion object {
        const val VIEW_TYPE_MATERIAL_BRIEF = 1
        const val VIEW_TYPE_EMPTY_MATERIAL = 2
        const val VIEW_TYPE_RECORD_COURSE_TIP = 3
        const val VIEW_TYPE_REPLACE_OR_ADD = 4
    }

    /**
     * The class of the item picks the type. Any other class gets 110, for example a String item,
     * which onCreateVH sends to its fallback branch.
     */
    override fun getItemViewTypes(position: Int): Int {
        return when (getItemData(position)) {
            is MaterialBriefBean ->
                VIEW_TYPE_MATERIAL_BRIEF
            is EmptyMaterialsBean ->
                VIEW_TYPE_EMPTY_MATERIAL
            is RecordCourseTipBean ->
                VIEW_TYPE_RECORD_COURSE_TIP
            is ReplaceOrAddMaterialsBean ->
                VIEW_TYPE_REPLACE_OR_ADD
            else ->
                110
        }
    }

    /**
     * Inflating with the parent but attachToRoot false gives the row the parent's layout params
     * and leaves attaching to the RecyclerView.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_MATERIAL_BRIEF -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_material_select_list, parent, false)
                MaterialViewHolder(view)
            }
            VIEW_TYPE_EMPTY_MATERIAL -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_material_select_list_empty, parent, false)
                MaterialEmptyViewHolder(view)
            }
            VIEW_TYPE_RECORD_COURSE_TIP -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_list_foot_tip, parent, false)
                ListFooterTipViewHolder(view)
            }
            VIEW_TYPE_REPLACE_OR_ADD -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_replace_or_add, parent, false)
                ReplaceOrAddViewHolder(view)
            }
            else -> {
                // Reached for every view type not listed above, including the 110 that
                // getItemViewTypes returns for unknown item classes.
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_course_empty_view, parent, false)
                CourseEmptyHolder(view)
            }
        }
    }


    /**
     * Binding switches on the item's class rather than on the view type. An item of an unknown
     * class falls through every branch, so its course empty view keeps its inflated state.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        getItemData(position).let { bean ->
            when (bean) {
                is MaterialBriefBean -> {
                    // This cast holds because getItemViewTypes maps MaterialBriefBean to
                    // VIEW_TYPE_MATERIAL_BRIEF, which onCreateVH always pairs with
                    // MaterialViewHolder.
                    val vh = holder as MaterialViewHolder
                    // A tap on the whole row hands the bean to the item click handler. Nothing
                    // happens if no handler is set.
                    vh.rootView.setNoDoubleClickCallback { mItemClickHandler?.invoke(bean) }
                    // Both branches set visibility because holders are recycled. A holder that was
                    // last bound with the icon hidden must be shown again, and the reverse.
                    if (isCanEdit) {
                        vh.moreIV.beVisible()
                    } else {
                        vh.moreIV.beGone()
                    }

                    // The clicked view is passed along with the bean so the child handler can tell
                    // which control fired. The listener is registered even when the icon is gone.
                    vh.moreIV.setNoDoubleClickCallback { mItemChildClickHandler?.invoke(it, bean) }
                    // Type "6" uses a bundled drawable. Every other type loads the bean's preview
                    // image URL.
                    when (bean.materialType) {
                        "6" -> {
                            vh.headIV.loadFromUrl(R.drawable.ic_material_audio_preview)
                        }
                        else -> {
                            vh.headIV.loadFromUrl(bean.getPreViewImageUrl())
                        }
                    }
                    // The label text and its background both come from the bean, so they change
                    // together per type.
                    vh.seriesMark.text = bean.getTypeWordStr()
                    vh.seriesMark.setBackgroundResource(bean.getTypeColor())
                    vh.titleTV.text = bean.materialName
                    vh.descriptionTV.text = bean.introduce
                    vh.updateTimeTV.text = bean.updatedAt
                    vh.likeCountTV.text = bean.heart
                    vh.downloadCountTV.text = bean.save

                }
                is EmptyMaterialsBean -> {
                    // Here a safe type check is used, so a holder of another class is skipped
                    // instead of throwing.
                    if (holder is MaterialEmptyViewHolder) {
                        holder.addMaterialLayout.setNoDoubleClickCallback {
                            mItemChildClickHandler?.invoke(it, bean)
                        }
                    }

                }
                is RecordCourseTipBean -> {
                    if (holder is ListFooterTipViewHolder) {
                        holder.setViewData(bean)
                    }

                }
                is ReplaceOrAddMaterialsBean -> {
                    if (holder is ReplaceOrAddViewHolder) {
                        holder.setViewData(bean)
                    }
                }


            }
        }

    }


    /**
     * Views are looked up on every bind rather than cached at construction.
     */
    inner class ReplaceOrAddViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        fun setViewData(data: ReplaceOrAddMaterialsBean) {
            // Only the add case sets the icon. The replace case changes only the text and leaves
            // the ImageView's current image in place.
            if (data.isAdd) {
                rootView.findViewById<ImageView>(R.id.mIconImageView).setImageResource(R.drawable.icon_live_add_material_add)
                rootView.findViewById<TextView>(R.id.mAddTextView).text = "添加视频"
            } else {
                rootView.findViewById<TextView>(R.id.mAddTextView).text = "替换视频"
            }

            // The button runs the callback carried by the bean, not one of the adapter's click
            // handlers.
            rootView.findViewById<LinearLayout>(R.id.buttonLayout).setNoDoubleClickCallback {
                data.onButtonClickListener.invoke()
            }


        }

    }

    inner class ListFooterTipViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        /**
         * The tip is shown only when the inflated root is itself a TextView. With any other root,
         * the bind does nothing.
         */
        fun setViewData(data: RecordCourseTipBean) {
            (rootView as? TextView)?.let {
                it.text = data.tipMessage
            }
        }

    }

    inner class MaterialEmptyViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        var addMaterialLayout: LinearLayout = rootView.findViewById(com.dalvator.wuyiteacher.R.id.addMaterialLayout)

    }

    /**
     * Child views are found once when the holder is built, so onBindVH only assigns values to
     * them.
     */
    inner class MaterialViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.headIV)
        var seriesMark: TextView = rootView.findViewById(R.id.seriesMark)
        var titleTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.titleTV)
        var descriptionTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.descriptionTV)
        var updateTimeTV: TextView = rootView.findViewById(R.id.updateTimeTV)
        var moreIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.moreIV)
        var likeCountTV: TextView = rootView.findViewById(R.id.likeCountTV)
        var downloadCountTV: TextView = rootView.findViewById(R.id.downloadCountTV)

        /**
         * ICON: R.drawable.radio_unselected, R.drawable.radio_disable_select, R.drawable.radio_selected
         */
        fun checkItem(canCheck: Boolean, isCheck: Boolean) {
            // moreIV is reused as a radio indicator here. When canCheck is false it shows the
            // disabled image whatever isCheck is. Otherwise isCheck chooses between the selected
            // and unselected images.
            if (canCheck.not()) {
                this.moreIV.setImageResource(R.drawable.radio_disable_select)
            } else {
                if (isCheck) {
                    this.moreIV.setImageResource(R.drawable.radio_selected)
                } else {
                    this.moreIV.setImageResource(R.drawable.radio_unselected)
                }
            }

        }
    }
}

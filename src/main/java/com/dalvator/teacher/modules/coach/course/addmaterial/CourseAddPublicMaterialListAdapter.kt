/*
 * Shows a selectable list of materials, each row with a preview image, name, update text and a
 * radio-style check icon. onCreateVH inflates the row and onBindVH fills it. Tapping a row flips
 * isLocalSelect on the bean itself, redraws the icon and passes the bean to mItemClickHandler.
 * Because the selection is stored on the beans, it survives recycling, and the caller can read the
 * chosen items from the list.
 */
package com.dalvator.teacher.modules.coach.course.addmaterial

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
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean

class CourseAddPublicMaterialListAdapter(list: MutableList<out MaterialBriefBean>?, context: Context) : BaseAdapter(list,context) {
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_of_course_add_material_list, parent, false)
        return ViewHolder(view)
    }
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val bean = getItemData(position) as MaterialBriefBean
            holder.rootView.setNoDoubleClickCallback {
                // A null isLocalSelect counts as unselected, so the first tap sets it to true.
                // After this line the flag is non-null, which keeps the !! on the next line from
                // throwing.
                bean.isLocalSelect=!(bean.isLocalSelect?:false)
                // Only this holder's icon is redrawn directly, without notifying the adapter, so a
                // tap causes no rebind.
                checkItem(holder.checkImageView,bean.isLocalSelect!!)
                mItemClickHandler?.invoke(bean)
            }

            holder.headImageView.loadFromUrl(bean.getPreViewImageUrl())
            holder.titleTextView.text = bean.materialName
            holder.descTextView.text = bean.updatedAt


            // This runs on every bind because holders are reused. Without it, a recycled row could
            // show the check state of the item it held before.
            checkItem(holder.checkImageView,bean.isLocalSelect?:false)

        }
    }

    private fun checkItem(iv: ImageView,isSelect:Boolean) {
        if(isSelect)
            iv.setImageResource(R.drawable.radio_selected)
        else
            iv.setImageResource(R.drawable.radio_unselected)
    }

    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headImageView: ImageView = rootView.findViewById(R.id.headIV)
        var titleTextView: TextView = rootView.findViewById(R.id.titleTV)
        var descTextView: TextView = rootView.findViewById(R.id.descriptionTV)
        var checkImageView: ImageView=rootView.findViewById(R.id.checkIV)
    }
}

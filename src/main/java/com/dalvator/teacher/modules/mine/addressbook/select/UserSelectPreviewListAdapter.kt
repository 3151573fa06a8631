/*
 * Shows a preview row for each chosen person. The list may hold any type, and three bean types are
 * handled: ContactBean, ParticipantBean and OutClassParticipantBean. For each type, the avatar and
 * name come from that type's own fields. The delete image passes the item to mItemClickHandler,
 * which decides what removal means. Items of other types are not bound, so a reused row keeps
 * whatever it showed before.
 */
package com.dalvator.teacher.modules.mine.addressbook.select

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

/**
 * @Description : 素材预览列表
 */
class UserSelectPreviewListAdapter(list: List<*>?, context: Context) :
    BaseAdapter(list, context) {

    override fun onCreateVH(
        parent: ViewGroup,
        viewType: Int,
        isItem: Boolean
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_of_course_add_student_pre_list, parent, false
        )

        return ViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ViewHolder) {
            return
        }
        // getItemData is untyped here, so each case is chosen by an is check on the item.
        val itemData = getItemData(position)
        if (itemData is ContactBean) {
            //删除操作
            holder.deleteImageView.setNoDoubleClickCallback {
                // The same item object that was bound is passed on, so the handler can find it in
                // its own list.
                mItemClickHandler?.invoke(itemData)
            }

            //默认图片
            holder.headImageView.loadUserIcon(itemData.userImageUrl)
            holder.nameTextView.text = itemData.userName
        }else if (itemData is ParticipantBean) {
            //删除操作
            holder.deleteImageView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(itemData)
            }
            //默认图片
            holder.headImageView.loadUserIcon(itemData.userBriefInfo?.imageFileAddr)
            holder.nameTextView.text = itemData.getUserRemarkName()
        }else if (itemData is OutClassParticipantBean) {
            //删除操作
            holder.deleteImageView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(itemData)
            }
            //默认图片
            holder.headImageView.loadUserIcon(itemData.imageFileAddr)
            holder.nameTextView.text = itemData.getUserRemarkName()
        }
    }

    /**
     * 素材预览列表ViewHolder
     */
    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * This id comes from com.dalvator.wuyiteacher.R rather than com.dalvator.teacher.R, so the
         * inflated layout must contain a view with that id.
         */
        var headImageView: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.headImageView)
        /**
         * These ids come from com.dalvator.teacher.R, unlike headImageView.
         */
        var nameTextView: TextView = rootView.findViewById(R.id.nameTextView)
        var deleteImageView: ImageView = rootView.findViewById(R.id.deleteImageView)
    }
}

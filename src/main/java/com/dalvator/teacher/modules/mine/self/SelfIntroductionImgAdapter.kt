/*
 * Shows a mixed RecyclerView list of an add button, removable uploaded images, read-only images
 * and education-experience rows. onCreateVH maps each view-type constant to a layout and a holder
 * class. onBindVH then dispatches on the holder's class and casts the item at that position to the
 * bean that holder expects, so an item's view type must agree with its bean class or the cast
 * throws. Add and education clicks hand the item to mItemClickHandler, delete removes it from the
 * adapter's data, and all of them go through setNoDoubleClickCallback.
 */
package com.dalvator.teacher.modules.mine.self

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.FileBriefBean
import com.dalvator.teacher.bean.MultiItemEntity
import com.dalvator.teacher.core.base.BaseMultiItemAdapter
import com.dalvator.teacher.modules.coach.bean.SelectImageBean
import com.dalvator.teacher.modules.mine.bean.ExperienceContent
import com.dalvator.teacher.modules.mine.bean.SelectImgBean
import com.dalvator.teacher.modules.mine.self.datas.SelfInfoDatas

class SelfIntroductionImgAdapter(list: List<MultiItemEntity>, context: Context) :
    BaseMultiItemAdapter(list, context) {
    /**
     * onCreateVH compares the viewType argument against these values.
     */
    companion object {
        /**上传图片Item*/
        const val VIEW_TYPE_ADD_IMG = 0

        /**展示图片Item*/
        const val VIEW_TYPE_ADD_SHOW_IMAGE = 1

        /**展示图片Item*/
        const val VIEW_TYPE_SHOW_IMG = 2

        /**教育经历Item*/
        const val VIEW_TYPE_SCHOOL = 3



        /**展示图片Item*/
        const val VIEW_TYPE_SELECT_IMAGE = 4
    }

    /**
     * Any unknown type falls back to the plain image holder, whose binding casts the item to
     * FileBriefBean.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when(viewType){
            VIEW_TYPE_ADD_IMG -> {
                AddViewHolder(LayoutInflater.from(context).inflate(R.layout.item_self_introduction_add_img,parent,false))
            }
            VIEW_TYPE_ADD_SHOW_IMAGE -> {
                ShowImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_self_introduction_image,parent,false))
            }
            VIEW_TYPE_SHOW_IMG -> {
                ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_self_introduction_img,parent,false))
            }

            VIEW_TYPE_SCHOOL -> {
                EducationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_teacher_education,parent,false))
            }
            VIEW_TYPE_SELECT_IMAGE ->{
                // This shares the plain image layout but uses its own holder class, so binding
                // reads imgUrl from SelectImageBean instead of fileUrl from FileBriefBean.
                ShowSelectImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_self_introduction_img,parent,false))
            }

            else -> ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_self_introduction_img,parent,false))
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder){
            is AddViewHolder -> {
                holder.addButton.setNoDoubleClickCallback {
                    // The callback receives the item at the position the holder was bound with,
                    // not a fresh lookup at click time.
                    mItemClickHandler?.invoke(getItemData(position))
                }
            }
            is EducationViewHolder -> {
                // A ClassCastException is thrown if the item at this position isn't an
                // ExperienceContent.
                val bean = getItemData(position) as ExperienceContent
                // SelfInfoDatas builds the displayed period from the start and end times.
                holder.timeTextView.text = SelfInfoDatas.getFormatTime(bean.start_time, bean.end_time)
                holder.schoolNameTextView.text = bean.text
                // The whole row is clickable and passes the bean captured during this bind.
                holder.rootView.setNoDoubleClickCallback {
                    mItemClickHandler?.invoke(bean)
                }
            }
            is ShowImageViewHolder -> {
                val bean = getItemData(position) as SelectImgBean
                holder.showImg.loadFromUrl(bean.file_url)
                holder.deleteBtn.setNoDoubleClickCallback {
                    // Deletes the item at the position captured when this holder was bound.
                    removeData(position)
                }
            }
            is ViewHolder -> {
                val bean = getItemData(position) as FileBriefBean
                holder.showImg.loadFromUrl(bean.fileUrl)
            }
            is ShowSelectImageViewHolder -> {
                val bean = getItemData(position) as SelectImageBean
                holder.showImg.loadFromUrl(bean.imgUrl)
            }

        }
    }

    inner class AddViewHolder(val rootView:View):RecyclerView.ViewHolder(rootView){
        /**
         * The add button is the layout's imageView, and it is the only view in this item that gets
         * a listener.
         */
        var addButton:ImageView = rootView.findViewById(R.id.imageView)
    }

    inner class EducationViewHolder(val rootView:View):RecyclerView.ViewHolder(rootView){
        var timeTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.timeTextView)
        var schoolNameTextView: TextView = rootView.findViewById(R.id.schoolNameTextView)
    }

    inner class ShowImageViewHolder(val rootView:View):RecyclerView.ViewHolder(rootView){
        var showImg:ImageView = rootView.findViewById(R.id.imageView)
        /**
         * The delete control is looked up as a plain View, so any view type in the layout will
         * work.
         */
        var deleteBtn:View = rootView.findViewById(R.id.tv_delete)
    }

    inner class ViewHolder(val rootView:View):RecyclerView.ViewHolder(rootView){
        var showImg:ImageView = rootView.findViewById(R.id.imageView)
    }

    inner class ShowSelectImageViewHolder(val rootView:View):RecyclerView.ViewHolder(rootView){
        var showImg:ImageView = rootView.findViewById(R.id.imageView)
    }
}

/*
 * Binds a mixed list to three kinds of row: materials, page thumbnails and annotation pages.
 * getAdapterItemViewType picks the kind from each item's runtime class. onCreateVH inflates the
 * matching holder, and onBindVH casts the item again by holder type, so each holder must stay
 * paired with its item class. Material rows show a cover, a page count and whether the material is
 * the ongoing one. Thumbnail rows size themselves from mPreviewHeight and track a selected flag,
 * and annotation rows scale to the drawing layout width. Clicks on material and thumbnail rows go
 * to mItemClickListener with the item and its position.
 */
package com.dalvator.teacher.modules.live.panels.teachingplan

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.Correlation
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.networkbean.FileBean
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.material.CResourceManager

class SCCourseListAdapter(
    dataList: List<Any>?,
    context: Context
) : BaseAdapter(dataList, context) {

    /**
     * View-type codes returned by getAdapterItemViewType and switched on in onCreateVH.
     */
    companion object {
        const val VIEW_TYPE_COURSE_ITEM = 1
        const val VIEW_TYPE_PREVIEW_IMAGE = 2
        const val VIEW_TYPE_CORRELATION = 3  //批注类.
    }

    /**
     * Stays 0 until setPreviewImageHeight is called, so any thumbnail bound before then is sized 0
     * by 0.
     */
    private var mPreviewHeight : Int = 0 //缩略图高度.

    /**
     * Only read during binding, so rows already on screen keep their old size until they are
     * rebound.
     */
    public fun setPreviewImageHeight(height : Int) {
        mPreviewHeight = height
    }

    override fun onCreateVH(parent: ViewGroup?, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when(viewType) {
            VIEW_TYPE_COURSE_ITEM -> {
                val view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_live_class_course_list,parent,false)
                CourseViewHolder(view)
            }

            VIEW_TYPE_PREVIEW_IMAGE -> {
                val view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_live_class_preview_img, parent,false)
                PreviewViewHolder(view)
            }

            VIEW_TYPE_CORRELATION -> {  //批注.
                val view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_live_class_correlation, parent,false)
                CorrelationViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_live_class_course_list,parent,false)
                CourseViewHolder(view)
            }
        }
    }

    /**
     * Classes are tested in this order, and any other class gets the base class's view type.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        if (getItemData(position) is MaterialDetailBean) {
            return VIEW_TYPE_COURSE_ITEM
        }
        if (getItemData(position) is FileBean) {
            return VIEW_TYPE_PREVIEW_IMAGE
        }
        if (getItemData(position) is Correlation){
            return VIEW_TYPE_CORRELATION
        }
        return super.getAdapterItemViewType(position)
    }

    inner class CourseViewHolder(val rootView : View) : RecyclerView.ViewHolder(rootView ) {

        var courseCoverImage : ImageView
        var courseNameTextView: TextView
        var introTextView: TextView
        var pageTextView: TextView
        var currentMaterialsTextView : TextView
        var transformationTextView : TextView

        init {
            this.courseCoverImage = rootView.findViewById(R.id.courseCoverImage)
            this.courseNameTextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseNameTextView)
            this.introTextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.introTextView)
            this.pageTextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.pageTextView)
            this.currentMaterialsTextView = rootView.findViewById(R.id.currentMaterialsTextView)
            this.transformationTextView = rootView.findViewById(R.id.transformationTextView)
        }
    }

    inner class PreviewViewHolder(val rootView : View) : RecyclerView.ViewHolder(rootView) {

        var previewImage : ImageView
        var pageTextView : TextView

        init {
            this.previewImage = rootView.findViewById(com.dalvator.wuyiteacher.R.id.previewImage)
            this.pageTextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.pageTextView)
        }
    }

    inner class CorrelationViewHolder(val rootView : View) : RecyclerView.ViewHolder(rootView) {
        var previewImage : ImageView
        var pageTextView : TextView

        init {
            this.previewImage = rootView.findViewById(com.dalvator.wuyiteacher.R.id.previewImage)
            this.pageTextView = rootView.findViewById(R.id.pageNumberTextView)
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CourseViewHolder) {
            // This cast relies on getAdapterItemViewType having given this position a material
            // row.
            val materialBean = getItemData(position) as MaterialDetailBean

            val previewImageList = materialBean.fileItems
            if (materialBean.isVideoOrAudio()) {
                //如果是音频或者视频.取 FilePreviewImage 字段.
                val previewImage = materialBean.previewImage
                // A null preview image or URL loads an empty URL.
                holder.courseCoverImage.loadFromUrl(previewImage?.fileUrl ?: "")
            } else {
                // Other materials use their first page file as the cover, and an empty URL is
                // loaded when there are no pages.
                if (previewImageList == null || previewImageList.isEmpty()) {
                    holder.courseCoverImage.loadFromUrl("")
                } else {
                    val bean = previewImageList[0] as FileBean
                    // Passes the file's size and MD5 along with the URL; a missing size is sent as
                    // "0" and a missing MD5 as an empty string.
                    CResourceManager.getResource(
                        getContext(),holder.courseCoverImage,bean.fileUrl?:"",
                        (bean.fileSize ?: "0").myToLong(0L),bean.fileMd5 ?: ""
                    )
                }
            }

            holder.courseNameTextView.text = materialBean.materialName
            holder.introTextView.text = "暂无简介"
            // The ongoing material is matched by id, and its stored page is shown one higher:
            // lastVisitedPageNum 2 with 10 files reads 已讲到3页,共10页.
            if (SCDataModelBean.mOngoingCourse?.mOngoingMaterial?.materialId == materialBean.materialId) {
                holder.currentMaterialsTextView.beVisible()
                holder.pageTextView.text = "已讲到${materialBean.lastVisitedPageNum + 1}页,共${previewImageList?.size ?: 0}页"
                holder.transformationTextView.beGone()
            } else {
                holder.currentMaterialsTextView.beGone()
                // Non-ongoing rows show only the total page count, or nothing when there are no
                // pages.
                if (previewImageList.isNullOrEmpty()) {
                    holder.pageTextView.text = ""
                } else {
                    holder.pageTextView.text = "共${previewImageList?.size}页"
                }
                // The transformation label can only appear on rows that are not the ongoing
                // material.
                if (materialBean.isTransformation()) {
                    holder.transformationTextView.beVisible()
                } else {
                    holder.transformationTextView.beGone()
                }
            }
            holder.rootView.setNoDoubleClickCallback {
                mItemClickListener?.invoke(materialBean,position)
            }

        } else if (holder is PreviewViewHolder) {
            val fileBean = getItemData(position) as FileBean
            //设置缩略图大小.
            val attr = fileBean.attribute
            // Width follows the file's aspect ratio: with mPreviewHeight 200 and a 1600 by 900
            // attribute, width = 200 * 1600 / 900 = 355 after truncation. Without both dimensions,
            // the view keeps whatever size it already had.
            if (attr?.height != null && attr.width != null) {
                val height = mPreviewHeight
                val width = (height * attr.width!!.toFloat() / attr.height!!.toFloat()).toInt()
                holder.previewImage.adjustSize(width,height)
            }

            // Only a true flag shows as selected, and null counts as not selected.
            holder.previewImage.isSelected = fileBean.isSelect == true
            CResourceManager.getResource(getContext(),holder.previewImage,fileBean.fileUrl?:"",
                (fileBean.fileSize ?: "0").myToLong(0L),fileBean.fileMd5 ?: "")
            holder.previewImage.setNoDoubleClickCallback {
                // Every item is cast to FileBean, so this list must hold only thumbnails. Items
                // equal to the tapped one become selected and all others are cleared. The whole
                // list then redraws before the listener is told.
                getData()?.forEach { bean ->
                    (bean as FileBean).isSelect = (bean == fileBean)
                }
                notifyDataSetChanged()
                mItemClickListener?.invoke(fileBean,position)
            }
            //设置缩略图页码.
            holder.pageTextView.text = (position + 1).toString()
        } else if (holder is CorrelationViewHolder){ //批注item.
            // The page label uses mMaterialPageNumber as stored, with no offset added.
            val correlation = getItemData(position) as Correlation
            holder.pageTextView.text = "第${correlation.mMaterialPageNumber}页的讲义"
            if (correlation.data != null) {
                // Rows whose data or attribute is null get neither a new size nor a new image.
                correlation.data!!.attribute?.let {
                    //背景图片宽高.
                    if (it.height != null && it.width != null) {
                        // Height follows the drawing layout width: with width 1000 and a 1600 by
                        // 900 background, height = 1000 * 900 / 1600 = 562 after truncation.
                        val width = SCDrawingDefines.drawingLayoutWidth
                        val height = (width * it.height!!.toFloat() / it.width!!.toFloat()).toInt()
                        holder.previewImage.adjustSize(width,height)
                    }
                    CResourceManager.getResource(getContext(),holder.previewImage,correlation.data!!.fileUrl?:"",
                            (correlation.data!!.fileSize ?: "0").myToLong(0L),correlation.data!!.fileMd5?: "")
                }
            }
        }
    }
}

/*
 * Shows a mixed list of shape images and category titles in a RecyclerView, choosing each row's
 * layout from the class of its data item. getAdapterItemViewType maps SCShapeImageBean to the
 * image type and SCShapeTypeBean to the title type. onCreateVH inflates the layout for that type,
 * and onBindVH fills it. Image rows load their bitmap from app assets by path and pass taps to the
 * click handler kept by the base adapter.
 */
package com.dalvator.teacher.modules.live.panels.shape

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

/**
 * 形状工具箱种类adapter
 */
class SCShapeListAdapter(list: List<*>, context: Context) : BaseAdapter(list, context) {
    /**
     * These codes are returned by getAdapterItemViewType and read back in onCreateVH; any code
     * other than VIEW_TYPE_TITLE gets the image layout.
     */
    companion object {
        const val VIEW_TYPE_IMAGE = 1
        const val VIEW_TYPE_TITLE = 2
    }

    inner class ImageViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var shapeImage: ImageView = rootView.findViewById(R.id.shapeImage)
    }

    inner class TitleViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var titleTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.titleTextView)
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        // Only the title code gets the title layout, so VIEW_TYPE_IMAGE and whatever code the base
        // class returns for other item classes both get an ImageViewHolder.
        if (viewType == VIEW_TYPE_TITLE){
            val rootView = LayoutInflater.from(context).inflate(R.layout.item_live_class_shape_type_list, parent, false)
            return TitleViewHolder(rootView)
        }else{
            val rootView = LayoutInflater.from(context).inflate(R.layout.item_live_class_shape_img_list, parent, false)
            return  ImageViewHolder(rootView)
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageViewHolder){
            val imgItem = getItemData(position) as SCShapeImageBean
            // The bitmap is decoded from assets on every bind; both branches set the image, so a
            // recycled view never keeps the previous shape's picture.
            val bitmap = SCAssetsUtils.loadBitmapFromAssets(context, imgItem.path)
            if (bitmap != null) {
                holder.shapeImage.setImageBitmap(bitmap)
            }else{
                holder.shapeImage.setImageResource(R.drawable.error_img_place)
            }
            // The listener is set again on each bind so a recycled view reports the bean now at
            // this position; if no handler is set, taps do nothing.
            holder.shapeImage.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(imgItem)
            }
        }else if(holder is TitleViewHolder){
            val titleItem = getItemData(position) as SCShapeTypeBean
            holder.titleTextView.text = titleItem.typeText
        }
    }

    override fun getAdapterItemViewType(position: Int): Int {
        // Example: a SCShapeTypeBean item gives 2, which selects the title layout.
        if(getItemData(position) is SCShapeImageBean) {
            return VIEW_TYPE_IMAGE
        }else if (getItemData(position) is SCShapeTypeBean) {
            return VIEW_TYPE_TITLE
        }else{
            return super.getAdapterItemViewType(position)
        }
    }
}

/*
 * Binds the thumbnail strip of the material preview. Each FileBean shows its fileUrl image, and
 * its isSelect flag chooses the background of an overlay view. A tap sends the item's position to
 * mItemClickHandler, which the preview layout uses to sync its pager.
 */
package com.dalvator.teacher.modules.live.material

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.networkbean.FileBean

class SCLiveMaterialPreviewRecycleViewAdaptor(list: List<Any>?, context: Context) : BaseAdapter(list, context) {
    override fun onCreateVH(parent: ViewGroup?, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.live_material_preview_detail_recycleview, parent, false)
        return SCMaterialPreviewDetailViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SCMaterialPreviewDetailViewHolder
        val fBean = getItemData(position) as FileBean
        // A null fileUrl is replaced before loading, so loadFromUrl always gets a non-null String.
        holder.mImageView.loadFromUrl(fBean.fileUrl ?: "")
        holder.rootView.setNoDoubleClickCallback {
            // The position is captured at bind time and sent as an Int, which matches the Int
            // check in the preview layout's click handler.
            mItemClickHandler?.invoke(position)
        }
        // A null isSelect counts as unselected; notifyItemChanged rebinds the item and updates the
        // highlight.
        changeSelectBg(holder.mDecorateView, fBean.isSelect ?: false)
    }

    fun changeSelectBg(view: View, isSelect: Boolean) {
        if (isSelect) {
            view.setBackgroundResource(R.drawable.bg_live_material_preview_selected)
        } else {
            // Unselected items get this color resource as background in place of the highlight
            // drawable.
            view.setBackgroundResource(R.color.white_alpha_00)
        }
    }

    inner class SCMaterialPreviewDetailViewHolder : RecyclerView.ViewHolder {
        val rootView: View
        var mImageView: ImageView
        var mDecorateView: ImageView

        /**
         * Both child views are looked up once per holder and reused on every bind.
         */
        constructor(rootView: View) : super(rootView) {
            this.rootView = rootView
            mImageView = rootView.findViewById<ImageView>(R.id.iv)
            mDecorateView = rootView.findViewById<ImageView>(R.id.mDecorateView)
        }
    }


}

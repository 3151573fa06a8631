/*
 * Binds MaterialLocalFileBean rows to a file-type icon, a name and a radio icon, and lets one row
 * be selected at a time. Selection lives in each bean's isSelect flag. mLastSelectPos remembers
 * which position was last turned on, so a tap elsewhere can switch that row off and redraw it.
 * Only turning a row on calls the click handler from the base adapter, which the activity uses to
 * pass the bean to the select manager.
 */
package com.dalvator.teacher.modules.material.localfileselect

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
import com.dalvator.teacher.modules.material.bean.MaterialLocalFileBean

class MaterialLocalFileListAdapter(list: List<Any>, context: Context) :
    BaseAdapter(list, context) {

    /**
     * -1 means nothing is selected; otherwise it holds the adapter position whose bean the last
     * tap turned on.
     */
    private var mLastSelectPos = -1

    // New beans arrive unselected (a pull to refresh loads them anew), so no row is selected.
    override fun setData(datas: List<Any>?) {
        mLastSelectPos = -1
        super.setData(datas)
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_of_material_local_file_list, parent, false)
        return ContentViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ContentViewHolder) {
            // The cast requires every item to be a MaterialLocalFileBean.
            val bean: MaterialLocalFileBean = getItemData(position) as MaterialLocalFileBean

            // The lambda captures this bind's position and bean. Example: with row 2 selected,
            // tapping row 5 turns bean 5 on and bean 2 off, redraws row 2, paints row 5's radio
            // directly, records 5, and passes bean 5 to the handler.
            holder.rootView.setNoDoubleClickCallback {
                bean.isSelect = !bean.isSelect
                if(mLastSelectPos >= 0) {
                    getItemData(mLastSelectPos).let {
                        val bean: MaterialLocalFileBean = it as MaterialLocalFileBean
                        bean.isSelect = !bean.isSelect
                    }
                }
                notifyItemChanged(mLastSelectPos)
                updateSelectIV(holder.moreIV,bean.isSelect)
                if(bean.isSelect){
                    mLastSelectPos = position
                    mItemClickHandler?.invoke(bean)
                }
            }

            holder.fileNameTV.text = bean.fileName
            // Matches the exact fileType strings that ContentDataLoadTask stores: raw MIME types
            // for documents, and its fixed values for .wps files and audio.
            when(bean.fileType){
                "application/pdf" -> {
                    holder.imageView.setImageResource(R.drawable.ic_local_file_pdf)
                }
                "application/vnd.ms-powerpoint" -> {
                    holder.imageView.setImageResource(R.drawable.ic_local_file_ppt)
                }
                "wps" -> {
                    holder.imageView.setImageResource(R.drawable.ic_local_file_wps)
                }
                "music" -> {
                    holder.imageView.setImageResource(R.drawable.ic_local_file_audio)
                }
                "application/msword" -> {
                    holder.imageView.setImageResource(R.drawable.ic_local_file_word)
                }
                else -> {

                }
            }
            // Applied on every bind, so a recycled view shows this bean's selection state.
            updateSelectIV(holder.moreIV,bean.isSelect)
        }

        }


    private fun updateSelectIV(moreIV: ImageView, select: Boolean) {
        if(select){
            moreIV.setImageResource(R.drawable.radio_selected)
        }else{
            moreIV.setImageResource(R.drawable.radio_unselected)
        }
    }


    /**
     * Looks up the three child views once per holder, so binding does not search the layout each
     * time.
     */
    inner class ContentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var imageView: ImageView = rootView.findViewById<ImageView>(R.id.imageView)
        var fileNameTV: TextView = rootView.findViewById<TextView>(R.id.fileNameTV)
        var moreIV: ImageView = rootView.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.moreIV)
    }
}

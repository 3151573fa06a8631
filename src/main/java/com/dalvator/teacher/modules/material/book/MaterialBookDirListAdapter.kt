/*
 * Lists a book's directory entries, indenting each by its grade and highlighting the entry that
 * matches the current directory. Each row shows the node name and start page. A click passes the
 * MaterialBookDirBean to the inherited item-click handler. The highlight is decided during binding
 * by comparing bookNodeId, so setCurrDir must trigger a rebind.
 */
package com.dalvator.teacher.modules.material.book

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.bean.MaterialBookDirBean

class MaterialBookDirListAdapter(
        list: List<Any>,
        context: Context) : BaseAdapter(list, context) {
    private var mBookCurrDir: MaterialBookDirBean? = null
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view =
                LayoutInflater.from(context).inflate(R.layout.item_material_book_dir_list, parent, false)
        return FolderViewHolder(view)
    }

    inner class FolderViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        var name: TextView = rootView.findViewById<TextView>(R.id.name)
        var pageNumberTV: TextView = rootView.findViewById<TextView>(R.id.pageNumberTV)

    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItemData(position)
        // Items of other types are left unbound and keep whatever the recycled holder showed.
        if (data is MaterialBookDirBean) {
            holder as FolderViewHolder
            holder.rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(data)
            }
            // Grade 1 rows get no indent and grade 3 rows get 50dp of left padding.
            holder.name.text = data.nodeName

            holder.pageNumberTV.text=data.startPageNumber

            // 按层级缩进，每级 25dp
            holder.name.setPadding((data.grade - 1) * DisplayUtils.dp2px(context, 25f), 0, 0, 0)
            // Both branches set a color, so a recycled row never keeps a stale highlight.
            if (data.bookNodeId == mBookCurrDir?.bookNodeId) {
                holder.name.setTextColor(context.getColorExt(R.color.color_can_click_text))
            } else {
                holder.name.setTextColor(context.getColorExt(R.color.text_color))
            }
        }
    }

    /**
     * Redraws every row because the positions of the old and new highlighted rows are not tracked.
     */
    fun setCurrDir(bookCurrDir: MaterialBookDirBean?) {
        mBookCurrDir = bookCurrDir
        notifyDataSetChanged()
    }
}

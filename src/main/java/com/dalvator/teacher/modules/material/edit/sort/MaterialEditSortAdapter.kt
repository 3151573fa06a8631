/*
 * Binds each FileOutClassBean as a page thumbnail with a one-based index label, and lets the user
 * reorder pages by dragging in any direction. An ItemTouchHelper callback swaps entries in the
 * adapter's data as the held item passes over others and records the latest target position. It
 * also scales and fades the held item. Dragging works only after attachRecycleView is called.
 * setParentScrollView lets the callback disable the surrounding scroll view while an item is held.
 */
package com.dalvator.teacher.modules.material.edit.sort

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.view.MyVerticalBackScrollView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.bean.FileOutClassBean

import java.util.Collections

class MaterialEditSortAdapter(list: List<FileOutClassBean>, context: Context) : BaseAdapter(list, context) {

    fun attachRecycleView(recyclerView: RecyclerView) {
        mMoveHelper.attachToRecyclerView(recyclerView)
    }

    private var mParentScrollView: MyVerticalBackScrollView? = null
    fun setParentScrollView(myScrollView: MyVerticalBackScrollView) {
        this.mParentScrollView = myScrollView
    }

    /**
     * Target position of the most recent onMove, or -1 if no move has happened; after a drag ends,
     * it is the position where the dragged item was dropped.
     */
    private var mLastPostation = -1
    val lastMovewPosition :Int
        get() = mLastPostation


    private val mMoveHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

        // ItemTouchHelper also reports a null holder when a drag ends, so the scale-up and the
        // parent-scroll lock apply only when an item is picked up.
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            if (viewHolder is PageViewHolder) {
                mParentScrollView?.isEnabled = false
                viewHolder.rootView!!.animate().scaleX(1.2f).setDuration(100).start()
                viewHolder.rootView!!.animate().scaleY(1.2f).setDuration(100).start()
                viewHolder.pageImageView!!.animate().alpha(0.7f).setDuration(100).start()
            }
            super.onSelectedChanged(viewHolder, actionState)
        }

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // All four directions are allowed because items move across both rows and columns of
            // the grid; swiping is off, so onSwiped stays empty.
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            val swipeFlags = 0
            return makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition

            // Adjacent swaps shift the items in between by one. Moving from 1 to 4 swaps (1,2),
            // (2,3) and (3,4), leaving the dragged item at 4 and the old items 2 to 4 at 1 to 3.
            // Moving from 4 to 1 swaps (4,3), (3,2) and (2,1).
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(data, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(data, i, i - 1)
                }
            }
            mLastPostation = toPosition
            // notifyItemMoved does not rebind, so the index labels on moved cells stay stale until
            // clearView calls notifyDataSetChanged.
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            if (viewHolder is PageViewHolder) {
                viewHolder.rootView.animate().scaleX(1.0f).setDuration(100).start()
                viewHolder.rootView.animate().scaleY(1.0f).setDuration(100).start()
                viewHolder.pageImageView.animate().alpha(1.0f).setDuration(100).start()
                // Re-enable the parent scroll and refresh the indices once the animation has finished
                Handler(Looper.getMainLooper()).postDelayed({
                    mParentScrollView?.isEnabled = true
                    notifyDataSetChanged()
                }, 100)
            }
            super.clearView(recyclerView, viewHolder)
        }
    })

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_of_material_detail_sort, parent, false)
        return PageViewHolder(itemView)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = (getItemData(position) as FileOutClassBean)
        when (holder) {
            is PageViewHolder -> {
                holder.pageImageView.loadFromUrl(bean.fileUrl)
                // Labels are one-based, so position 0 shows 1.
                var index = position+1
                holder.indexTV.text = index.toString()
            }
        }
    }


    inner class PageViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var pageImageView: ImageView = rootView.findViewById(R.id.iv)
        var indexTV: TextView = rootView.findViewById(R.id.indexTV)
    }
}

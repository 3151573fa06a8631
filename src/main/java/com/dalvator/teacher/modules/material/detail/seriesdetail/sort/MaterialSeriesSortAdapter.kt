/*
 * Shows a series' material pages as a grid of preview thumbnails with 1-based position labels, and
 * lets the user drag them into a new order. An ItemTouchHelper reorders the adapter's data list
 * live, one adjacent swap at a time, and records the last drop target. While an item is held, the
 * optional parent scroll view is disabled and the item is enlarged and faded. After release, the
 * item's look is restored, and 100 ms later scrolling is re-enabled and all rows rebind. Call
 * setParentScrollView and attachRecycleView before the user starts dragging.
 */
package com.dalvator.teacher.modules.material.detail.seriesdetail.sort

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
import com.dalvator.teacher.bean.MaterialBriefBean

import java.util.Collections

class MaterialSeriesSortAdapter(list: List<MaterialBriefBean>, context: Context) :
    BaseAdapter(list, context) {


    /**
     * Set to disabled while an item is held and re-enabled after the drop; if it is null, no
     * parent view is toggled.
     */
    private var mParentScrollView: MyVerticalBackScrollView? = null
    fun setParentScrollView(myScrollView: MyVerticalBackScrollView) {
        mParentScrollView = myScrollView
    }

    /**
     * Holds the target position of the most recent onMove, or -1 until a move happens; it is never
     * reset after a drop.
     */
    private var mLastPostation = -1
    fun getLastMovewPosition(): Int {
        return mLastPostation
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(context).inflate(R.layout.item_of_material_detail_sort, parent, false)
        return PageViewHolder(itemView)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = getItemData(position) as MaterialBriefBean
        if (holder is PageViewHolder) {

            holder.pageImageView.loadFromUrl(bean.getPreViewImageUrl())
            // Labels come from the adapter position, so rows moved by notifyItemMoved keep stale
            // numbers until the delayed notifyDataSetChanged in clearView.
            holder.indexTV.text = "${position + 1}"
        }
    }

    inner class PageViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var pageImageView: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.iv)
        var indexTV: TextView = rootView.findViewById(R.id.indexTV)
    }

    private val mMoveHelper = ItemTouchHelper(
        object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Allows dragging in all four directions, which suits a grid, and gives no swipe
                // directions, so onSwiped is left empty.
                return makeMovementFlags(
                    ItemTouchHelper.DOWN or ItemTouchHelper.UP or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                    0
                )
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {


                val fromPosition: Int = viewHolder.adapterPosition
                val toPosition: Int = target.adapterPosition
                // Adjacent swaps shift the items in between by one, for example from 1 to 3 swaps
                // (1,2) then (2,3), so the dragged item lands at 3 and the items from 2 and 3 move
                // to 1 and 2.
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
                // Only the moved rows are animated here, and the dragged view stays bound while
                // the drag goes on.
                notifyItemMoved(fromPosition, toPosition)

                return true
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                // ItemTouchHelper passes null here when the held item is released, so the
                // highlight is applied only when an item is picked up.
                if (viewHolder != null && viewHolder is PageViewHolder) {
                    mParentScrollView?.isEnabled = false
                    viewHolder.rootView.animate().scaleX(1.2f).setDuration(100).start()
                    viewHolder.rootView.animate().scaleY(1.2f).setDuration(100).start()
                    viewHolder.pageImageView.animate().alpha(0.7f).setDuration(100).start()
                }
                super.onSelectedChanged(viewHolder, actionState)
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                if (viewHolder is PageViewHolder) {

                    viewHolder.rootView.animate().scaleX(1f).setDuration(100).start()
                    viewHolder.rootView.animate().scaleY(1f).setDuration(100).start()
                    viewHolder.pageImageView.animate().alpha(1f).setDuration(100).start()

                    // Re-enable parent scrolling and refresh indices once the drop animation has finished
                    val runnable = Runnable {
                        mParentScrollView?.isEnabled = true
                        notifyDataSetChanged()
                    }
                    val registerHandler = Handler(Looper.getMainLooper())
                    registerHandler.postDelayed(runnable, 100)

                }
                super.clearView(recyclerView, viewHolder)
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        }
    )

    /**
     * Dragging does nothing until the helper is attached to the RecyclerView that shows this
     * adapter.
     */
    fun attachRecycleView(recyclerView: RecyclerView) {
        mMoveHelper.attachToRecyclerView(recyclerView)
    }
}

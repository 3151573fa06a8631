/*
 * Shows a row of page images that the user can reorder by dragging left or right, and can place
 * one empty placeholder page among them. Dragging only works after attachRecycleView hooks the
 * ItemTouchHelper to a RecyclerView. The adapter's data list is swapped in place while dragging
 * and redrawn in full shortly after the drop. The placeholder's state lives in two fields shared
 * by addShadowPage and removeShadowPage, so removal only has an effect after an add.
 */
package com.dalvator.teacher.modules.mine.addressbook

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.bean.FileOutClassBean
import java.util.Collections
import kotlin.math.abs

class MaterialPageAnimAddListAdapter(list: MutableList<*>?, context: Context) : BaseAdapter(list, context) {

    private var mIsShadowPageShow = false
    /**
     * Stays -1 until the first placeholder is added. It keeps its last value after removal.
     */
    private var mShadowPageShowPosition = -1

    fun getShadowPosition():Int{
        return mShadowPageShowPosition
    }

    //拖拽功能
    val mMoveHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val dragFlags =
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT     //允许左右拖动。
            val swipeFlags = 0     //不允许滑动删除。
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)      //设置拖动方向
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {

            //得到当拖拽的viewHolder的Position
            val fromPosition = viewHolder.adapterPosition
            //拿到当前拖拽到的item的viewHolder
            val toPosition = target.adapterPosition

            if (fromPosition < toPosition) {
                // Swapping neighbours one step at a time shifts every item in between. For a move
                // from 1 to 4, the swaps are (1,2), (2,3), (3,4): the dragged item ends at 4 and
                // the items that were at 2 to 4 each move back one.
                for (i in fromPosition until toPosition) {
                    Collections.swap(data, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(data, i, i - 1)
                }
            }
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {

            // The callback also runs with a null holder when a drag ends, and the type check skips
            // that case. A picked-up item grows to 1.2 times its size and its image dims.
            if (viewHolder is ViewHolder) {
                val vh = viewHolder
                vh.rootView.animate().scaleX(1.2f).setDuration(100).start()
                vh.rootView.animate().scaleY(1.2f).setDuration(100).start()
                vh.pageIV.animate().alpha(0.7f).setDuration(100).start()
            }

            super.onSelectedChanged(viewHolder, actionState)
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {

            if (viewHolder is ViewHolder) {
                val vh = viewHolder
                vh.rootView.animate().scaleX(1.0f).setDuration(100).start()
                vh.rootView.animate().scaleY(1.0f).setDuration(100).start()
                vh.pageIV.animate().alpha(1.0f).setDuration(100).start()
                // The click lambdas in onBindVH keep the position from bind time, and
                // notifyItemMoved does not rebind. The full refresh, delayed to match the 100 ms
                // animation, gives every row its current position again.
                val runnable = object : Runnable {
                    override fun run() {
                        notifyDataSetChanged()
                    }

                }
                Handler(Looper.getMainLooper()).postDelayed(runnable, 100)
            }

            super.clearView(recyclerView, viewHolder)
        }
    })

    fun attachRecycleView(recyclerView: RecyclerView) {
        mMoveHelper.attachToRecyclerView(recyclerView)
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val holder = LayoutInflater.from(context)
            .inflate(R.layout.item_of_material_edit_anim_add_list, parent, false)
        return ViewHolder(holder)
    }

    fun addShadowPage(shadowPos: Int) {
        if (mIsShadowPageShow) {
            // Only the placeholder and the item at shadowPos trade places in the data.
            // notifyItemMoved shifts every view in between by one, so a second move puts the
            // displaced item back. For example, with the placeholder moving from 2 to 5, the first
            // move shows old 3, 4, 5 at 2, 3, 4. Then moving 4 to 2 shows old 5 at 2, which
            // matches the data.
            Collections.swap(this.data, mShadowPageShowPosition, shadowPos)
            notifyItemMoved(mShadowPageShowPosition,shadowPos)
            if (abs(shadowPos - mShadowPageShowPosition) > 1) {
                notifyItemMoved(if (shadowPos > mShadowPageShowPosition) shadowPos - 1 else shadowPos + 1, mShadowPageShowPosition)
            }
        } else {
            mIsShadowPageShow = true
            // shadowPos must be between 0 and the list size for the insert.
            val list = this.data?.toMutableList()
            list?.add(shadowPos,FileOutClassBean())
            this.data = list
            notifyItemInserted(shadowPos)
        }
        mShadowPageShowPosition = shadowPos
    }

    fun removeShadowPage(){
        if (!mIsShadowPageShow){
            return
        }
        mIsShadowPageShow = false
        val list = this.data?.toMutableList()
        // Removes whatever sits at the last recorded placeholder position.
        list?.removeAt(mShadowPageShowPosition)
        this.data = list
        notifyItemRemoved(mShadowPageShowPosition)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            // Every item must be a FileOutClassBean, or this cast throws.
            val item = getItemData(position) as FileOutClassBean
            holder.rootView.setNoDoubleClickCallback {
                this.mItemClickHandler?.invoke(position)
            }
            // Items with a missing or empty fileUrl show the background colour instead of a loaded
            // image.
            if (item.fileUrl.isNullOrEmpty()){
                holder.pageIV.setImageResource(R.color.color_background)
            }else
                holder.pageIV.loadFromUrl(item.fileUrl)
        }
    }

    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var pageIV: ImageView = rootView.findViewById(R.id.pageIV)
    }
}

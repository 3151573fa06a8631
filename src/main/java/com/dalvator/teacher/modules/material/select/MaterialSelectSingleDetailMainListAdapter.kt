/*
 * Adapter for a list with one header row followed by content rows. The header is a
 * MaterialDetailOutClassBean, and the content rows are the correlations of one of its file items.
 * initData builds the whole list. updateSubList then swaps only the rows after the header and
 * sends range notifications in place of a full refresh. The header view holder is supplied from
 * outside through setTitleViewHolder. It must be set before initData, onCreateVH for the header,
 * or updateTitleBaseInfo runs, since the lateinit field otherwise throws.
 */
package com.dalvator.teacher.modules.material.select

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.Correlation
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialEditBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamBean

class MaterialSelectSingleDetailMainListAdapter(list: List<Any>, context: Context) : BaseAdapter(list, context) {
    companion object {
        const val VIEW_TYPE_TITLE = 0
        const val VIEW_TYPE_CONTENT = 1
    }

    private val mMainListData = ArrayList<Any>()
    /**
     * One shared instance, returned for every header row instead of being inflated.
     */
    private lateinit var mTitleViewHolder: MaterialSelectSingleDetailActivity.TitleViewHolder

    fun setTitleViewHolder(titleViewHolder: MaterialSelectSingleDetailActivity.TitleViewHolder) {
        mTitleViewHolder = titleViewHolder
    }

    fun initData(bean: MaterialDetailOutClassBean) {
        mMainListData.clear()
        mMainListData.add(bean)
        // lastSelectPosition picks which file item's correlations are listed. If fileItems or that
        // item's correlations are null, only the header row is shown.
        bean.fileItems?.get(mTitleViewHolder.lastSelectPosition)?.correlations?.let {
            mMainListData.addAll(it)
        }
        setData(mMainListData)
    }

    fun updateSubList(list: List<Any>?) {
        // The old row count is taken before clearing, so the difference from the new count drives
        // the insert or remove notification below.
        val size = mMainListData.size
        // Keeps the existing header at index 0. initData must have run first, or reading index 0
        // of an empty list throws.
        val data = mMainListData[0]
        mMainListData.clear()
        mMainListData.add(data)
        list?.let {
            mMainListData.addAll(it)
        }
        // With 5 old rows and 2 new items (3 rows), this removes 2 rows starting at index 3; with
        // 3 old rows and 4 new items (5 rows), it inserts 2 rows starting at index 3.
        if(size > mMainListData.size){
            notifyItemRangeRemoved(mMainListData.size,size-mMainListData.size)
        } else if(size < mMainListData.size){
            notifyItemRangeInserted(size,mMainListData.size-size)
        }
        // The header row is never notified, so the title view is not rebound here; only rows
        // present both before and after are marked changed, so with no old or new items the
        // count is 0.
        notifyItemRangeChanged(1,minOf(size,mMainListData.size)-1)
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_TITLE -> {
                // Reuses the externally held holder, which fits only while the list has a single
                // header row.
                mTitleViewHolder
            }
            VIEW_TYPE_CONTENT -> {
                val rootView = LayoutInflater.from(context).inflate(R.layout.item_teacher_plan_of_material_detail_list, parent, false)
                ContentViewHolder(rootView)
            }
            else -> {
                // Unknown view types fall back to the content layout.
                val rootView = LayoutInflater.from(context).inflate(R.layout.item_teacher_plan_of_material_detail_list, parent, false)
                ContentViewHolder(rootView)
            }
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {

        when (getAdapterItemViewType(position)) {

            VIEW_TYPE_TITLE -> {
                (holder as MaterialSelectSingleDetailActivity.TitleViewHolder).update(getItemData(position) as MaterialDetailOutClassBean)

            }
            VIEW_TYPE_CONTENT -> {
                // Only Correlation items get bound. Any other content item keeps whatever the
                // recycled view already showed.
                when (getItemData(position)) {
                    is Correlation -> {
                        val itemData = getItemData(position) as Correlation
                        (holder as ContentViewHolder).let {
                            // Each click passes this row's Correlation to mItemClickHandler, and
                            // repeated quick taps are filtered by setNoDoubleClickCallback.
                            it.rootView.setNoDoubleClickCallback {
                                mItemClickHandler?.invoke(itemData)
                            }
                            it.planIV.loadFromUrl(itemData.data?.fileUrl ?: "")

                        }

                    }

                }
            }
        }

    }

    override fun getAdapterItemViewType(position: Int): Int {

        // Only the header bean maps to the title type; MaterialTeamBean and every other item map
        // to content.
        return when (data?.get(position)) {

            is MaterialDetailOutClassBean -> {
                VIEW_TYPE_TITLE
            }

            is MaterialTeamBean -> {
                VIEW_TYPE_CONTENT
            }

            else -> {
                VIEW_TYPE_CONTENT
            }
        }
    }

    fun updateTitleBaseInfo(bean: MaterialEditBean) {
        // A null new name is replaced by a fixed placeholder text, while the introduction is
        // passed through unchanged.
        mTitleViewHolder.updateBaseInfo(bean.newMaterialName
                ?: "暂无名称", bean.newMaterialIntroduce)
    }

    /**
     * Holds the views of one content row, looked up once when the holder is created.
     */
    inner class ContentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        // 作者头像
        var headIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.headIV)

        // 作者名称
        var authorNameTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.authorNameTV)

        // 更新时间
        var updateTimeTV: TextView = rootView.findViewById(R.id.updateTimeTV)

        // 文件缩略图
        var planIV: ImageView = rootView.findViewById(R.id.planIV)

    }
}

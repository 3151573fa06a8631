/*
 * Shows a header row followed by the editable correlation rows of a material plan, built from one
 * detail bean. initData puts the bean at index 0 and appends the correlations of its first file
 * item, and updateSubList later swaps everything after that header. The header row reuses a view
 * holder passed in through addTitleViewHolder instead of inflating one. Each content row loads its
 * image through CResourceManager and forwards its panel's button taps, with the row position and
 * item, to the IMaterialPlanEditAction set here. Both addTitleViewHolder and
 * setMaterialPlanOperateListener must be called before rows are created or tapped, since both
 * fields are lateinit.
 */
package com.dalvator.teacher.modules.material.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.myToLong
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.Correlation
import com.dalvator.teacher.modules.material.CResourceManager
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamBean

class MaterialEditMainListAdapter(list: List<Any>, context: Context) :
    BaseAdapter(list, context) {

    companion object {
        const val VIEW_TYPE_TITLE = 0
        const val VIEW_TYPE_CONTENT = 1
    }

    /**
     * Returned as-is whenever the title view type is created; reading it before addTitleViewHolder
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mTitleViewHolder: MaterialEditActivity.TitleViewHolder
    fun addTitleViewHolder(titleViewHolder: MaterialEditActivity.TitleViewHolder) {
        this.mTitleViewHolder = titleViewHolder

    }

    /**
     * Backing list shared by initData and updateSubList; after initData, index 0 always holds the
     * header bean.
     */
    private val mMainListData: MutableList<Any> = ArrayList()

    fun initData(bean: MaterialDetailOutClassBean) {
        mMainListData.clear()
        mMainListData.add(bean)

        //目前只支持一页
        if (!bean.fileItems.isNullOrEmpty()) {
            // Only the first file item is used; a null correlations list leaves the header as the
            // only row.
            bean.fileItems!![0].correlations?.let {
                mMainListData.addAll(it)
            }
        }

        setData(mMainListData)
    }

    /**
     * Needs initData to have run first, because index 0 is read as the header and an empty list
     * throws here; a null list leaves only the header.
     */
    fun updateSubList(list: List<Any>?) {
        val oldSize = mMainListData.size
        val titleObj = mMainListData[0]
        mMainListData.clear()
        mMainListData.add(titleObj)
        list?.apply {
            mMainListData.addAll(list)
        }
        // A shrink is reported as a removal and a growth as an insertion. For example, old size 5
        // with 2 new items gives size 3, so rows 3..4 are removed and rows 1..2 are marked changed;
        // old size 3 with 4 new items gives size 5, so rows 3..4 are inserted.
        if (oldSize > mMainListData.size) {
            notifyItemRangeRemoved(mMainListData.size, oldSize - mMainListData.size)
        } else if (oldSize < mMainListData.size) {
            notifyItemRangeInserted(oldSize, mMainListData.size - oldSize)
        }

        // Starts at 1 so the header is never marked changed; the count is the rows both lists
        // share minus the header, so it is 0 when either list holds only the header.
        notifyItemRangeChanged(1, minOf(oldSize, mMainListData.size) - 1)
    }

    /**
     * Read only inside the panel callbacks, so it must be set before any content-row button is
     * tapped.
     */
    private lateinit var mMaterialPlanEditActionImp: IMaterialPlanEditAction
    fun setMaterialPlanOperateListener(materialPlanEditActionImp: IMaterialPlanEditAction) {
        this.mMaterialPlanEditActionImp = materialPlanEditActionImp
    }

    interface IMaterialPlanEditAction {
        fun edit(position: Int, correlation: Correlation, view: View)
        fun rotate(position: Int, correlation: Correlation, view: View)
        fun copy(position: Int, correlation: Correlation)
        fun delete(position: Int, correlation: Correlation)
    }

    /**
     * Only the header bean gets the title type; MaterialTeamBean, Correlation and anything else,
     * including a null data list, fall through to the content type.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        return when {
            data?.get(position) is MaterialDetailOutClassBean -> {
                VIEW_TYPE_TITLE
            }

            data?.get(position) is MaterialTeamBean -> {
                VIEW_TYPE_CONTENT
            }

            else -> VIEW_TYPE_CONTENT
        }
    }

    override fun onCreateVH(
        parent: ViewGroup,
        viewType: Int,
        isItem: Boolean
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_TITLE -> {
                // No inflation for the title: the one externally supplied holder is handed back.
                mTitleViewHolder
            }

            VIEW_TYPE_CONTENT -> {
                val v =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_teacher_plan_of_material_edit_list, parent, false)
                ContentViewHolder(v)
            }

            else -> {
                val v =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_teacher_plan_of_material_edit_list, parent, false)
                ContentViewHolder(v)
            }
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when (getAdapterItemViewType(position)) {
            VIEW_TYPE_TITLE -> {
                holder as MaterialEditActivity.TitleViewHolder
                holder.update(getItemData(position) as MaterialDetailOutClassBean)
            }

            VIEW_TYPE_CONTENT -> {
                val itemData = getItemData(position)
                // Content rows whose item is not a Correlation get no new listener and no image
                // load in this bind.
                if (itemData is Correlation) {
                    holder as ContentViewHolder
                    // The listener is replaced on every bind and captures this bind's position, so
                    // a rebind after updateSubList gives callbacks the new position.
                    holder.setOperatePanelListener(object :
                        MaterialEditOperatePanel.IMaterialEditAction {
                        override fun edit() {
                            mMaterialPlanEditActionImp.edit(position, itemData, holder.planIV)
                        }

                        override fun rotate() {
                            mMaterialPlanEditActionImp.rotate(position, itemData, holder.planIV)
                        }

                        override fun copy() {
                            mMaterialPlanEditActionImp.copy(position, itemData)
                        }

                        override fun delete() {
                            mMaterialPlanEditActionImp.delete(position, itemData)
                        }

                        // Left empty; ContentViewHolder hides the sort button, so it is not
                        // expected to be tapped.
                        override fun sort() {

                        }

                    })
                    // Missing url and md5 are passed as empty strings, and a null size is passed
                    // as "0" to myToLong with fallback 0L.
                    itemData.data?.apply {
                        CResourceManager.getResource(
                            context,
                            holder.planIV, fileUrl ?: "",
                            (fileSize ?: "0").myToLong(0L), fileMd5 ?: "",
                        )
                    }
                }
            }
        }
    }

    inner class ContentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var planIV: ImageView = rootView.findViewById(R.id.planIV)
        var planOperatePanel: MaterialEditOperatePanel =
            rootView.findViewById(R.id.planOperatePanel)

        //目前不需要支持排序操作
        init {
            // Sorting is not offered for these rows, so the sort button is hidden once when the
            // holder is built.
            planOperatePanel.showSortBtn(false)
        }

        fun setOperatePanelListener(listener: MaterialEditOperatePanel.IMaterialEditAction) {
            planOperatePanel.setActionListener(listener)
        }

    }
}

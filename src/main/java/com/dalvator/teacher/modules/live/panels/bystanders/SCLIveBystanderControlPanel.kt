/*
 * Shows a popup panel listing the bystanders of a live class, with a close button and a header
 * giving their count. When the base class calls initialize, it first sets up the recycler view and
 * adapter in initView, and then setupData reads mCurrentData. setupData passes the
 * phone-visibility flag and the bystander list from that data to the adapter. refreshData swaps in
 * new request data and runs the same setupData path, so it relies on initView having already
 * created the lateinit mAdapter.
 */
package com.dalvator.teacher.modules.live.panels.bystanders

import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.DividerDecoration
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.panels.SCBasePopupWindowPanel
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestData
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestLiveBystanderData

class SCLIveBystanderControlPanel(anchorView: View, popoverType: Int, allowedDirection: Int, requestData: SCPopoverRequestData?,entityID:Long,scInterface: SCPopoverInterface): SCBasePopupWindowPanel(anchorView ,popoverType,allowedDirection,requestData,entityID,scInterface) {
    private lateinit var mAdapter: SCLiveBystanderAdaptor

    override fun layoutId(): Int = R.layout.popup_live_class_bystand_panel_layout

    override fun size(): Size {
        // Width follows the measured root view; height is the full screen height less 60dp
        // converted to pixels, leaving a band of the screen uncovered.
        return Size(mView.measuredWidth, DisplayUtils.getScreenHeightPixels(mContext) - DisplayUtils.dp2px(mContext, 60f))
    }

    override fun initialize() {
        // initView must run before setupData, because setupData uses mAdapter and the recycler
        // view that initView prepares.
        super.initialize()
        initView()
        setupData()
    }

    fun initView(){
        mView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        val decoration = DividerDecoration(R.color.c_f2f2f2,0.5F,false)
        mView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(decoration)
        mAdapter = SCLiveBystanderAdaptor(mutableListOf(),mContext)
        mView.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter.removeFooterView()
        mView.findViewById<ImageView>(R.id.closeButton).setNoDoubleClickCallback {
            dismiss()
        }
    }
    fun refreshData(requestData: SCPopoverRequestLiveBystanderData){
        // Replacing mCurrentData first means setupData below, and any later read of the current
        // data, sees the new request.
        mCurrentData = requestData
        setupData()
    }
    private fun setupData(){
        // mCurrentData must hold a SCPopoverRequestLiveBystanderData here, since the cast throws
        // for any other type or for null.
        var data = mCurrentData as SCPopoverRequestLiveBystanderData
        // The flag is passed before the list, so rows bound for the new list read the updated
        // flag.
        mAdapter.isShowPhone(data.mIsShowPhone)
        // A null list shows no rows, as an empty one does.
        mAdapter.setData(data.mByStanderData)
        // The count comes from the list size and falls back to 0 for a null list, so a list of 3
        // bystanders shows 3.
        mView.findViewById<TextView>(R.id.bystanderStudentCountTextView).text = "旁听列表（" + (data?.mByStanderData?.size ?: 0) + "人）"
    }

}

/*
 * Shows live-class participants in a popup list whose height is the screen height less 60dp.
 * initialize runs the base setup, then initView, which builds the list and the close button, and
 * then setupData, which fills the list from the panel's request data. Tapping a row sends that
 * participant's user id to the popover interface.
 */
package com.dalvator.teacher.modules.live.panels.allparticipant

import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.modules.live.panels.SCBasePopupWindowPanel
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestData
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestLiveParticipantData
import com.dalvator.teacher.modules.live.userlist.SCStudentListAdapter

class SCLIveAllParticipantControlPanel(
    anchorView: View,                       //要显示在哪个view的上方
    popoverType: Int,                       //弹出面板的类型
    allowedDirection: Int,                  //允许弹出的集合方向
    requestData: SCPopoverRequestData?,     //弹出面板依赖的参数data
    entityID: Long,                         //弹出面板依赖的ID
    scInterface: SCPopoverInterface
) : SCBasePopupWindowPanel(anchorView, popoverType, allowedDirection, requestData, entityID, scInterface) {

    /**
     * Created in initView and read in setupData, so initView must run first; initialize keeps that
     * order.
     */
    private lateinit var mAdapter: SCStudentListAdapter

    override fun size(): Size {
        // Width is the inflated view's measured width and height is screen height less 60dp in
        // pixels, e.g. a 2000px screen at density 3 gives 2000 - 180 = 1820.
        return Size(mView.measuredWidth, DisplayUtils.getScreenHeightPixels(mContext!!) - DisplayUtils.dp2px(mContext!!, 60F))
    }

    override fun initialize() {
        super.initialize()
        initView()
        // Must come after initView because it calls methods on mAdapter.
        setupData()
    }

    fun initView() {
        mView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        // Starts with an empty list; the real participants arrive in setupData.
        mAdapter = SCStudentListAdapter(emptyList(), mContext!!)
        mView.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter.removeFooterView()
        mAdapter.onlyShowName(false)
        // Only taps on the R.id.itemView child are acted on; other child ids fall through the when
        // with no effect.
        mAdapter.setOnItemChildClickListener { view, data ->
            when(view.id) {
                R.id.itemView -> {
                    if (data is ParticipantBean) {
                        // Rows without brief info or a user id are ignored; otherwise the id is
                        // passed on as a Long.
                        data.userBriefInfo?.userId?.let { mScInterface.studentIconClicked(it.toLong()) }
                    }
                }
            }
        }

        mView.findViewById<ImageView>(R.id.closeButton).setNoDoubleClickCallback {
            dismiss()
        }
    }

    private fun setupData() {
        // The cast fails at runtime if the current data is null or of another request type, so
        // this panel needs SCPopoverRequestLiveParticipantData.
        val data = mCurrentData as SCPopoverRequestLiveParticipantData
        mAdapter.isShowPhone(data.mIsShowPhone)
        data.mParticipantData?.apply {
            // A null or empty list leaves the adapter with its initial empty list.
            if (this.isNotEmpty()) {
                mAdapter.setData(this)
            }
        }
        // The count is the list size, or 0 when the list is null, so 12 participants give "（12人）".
        mView.findViewById<TextView>(R.id.mAllUserTitle).text = "正式生列表（${data.mParticipantData?.size ?: 0}人）"
    }

    override fun layoutId(): Int {
        return R.layout.popup_live_class_all_participant_panel_layout
    }
}

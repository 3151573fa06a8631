/*
 * Shows a popup panel listing the participants in the black room, where each row's button and a
 * remove-all button send RESPONSE_MOVE_TO_LISTEN_AREA responses to the popover interface, one per
 * user ID. initialize builds the list and its adapter, then fills them from mCurrentData, which
 * must hold SCPopoverRequestBlackRoomData. refreshData swaps in new request data and refills the
 * same adapter and count label. While the teacher's video is full screen, both actions show a tip
 * and send nothing.
 */
package com.dalvator.teacher.modules.live.panels.blackroom

import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.DividerDecoration
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.panels.SCBasePopupWindowPanel
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestBlackRoomData
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestData
import com.dalvator.teacher.modules.live.popovers.SCPopoverResponse

class SCBlackRoomControlPanel(anchorView: View, popoverType: Int, allowedDirection: Int,
                              requestData: SCPopoverRequestData?, entityID: Long,
                              scInterface: SCPopoverInterface) : SCBasePopupWindowPanel(anchorView,popoverType,allowedDirection,requestData,entityID,scInterface){

    /**
     * Created in initView. setupData and refreshData read it, so calling either before initView
     * fails with an uninitialized-property error.
     */
    private lateinit var mAdapter:SCBlackRoomStudentAdaptor

    /**
     * Width follows the inflated view's measured width, and height is the screen height less 60dp;
     * for example, a 2000px screen at density 3 gives 2000 - 180 = 1820px.
     */
    override fun size(): Size {
        return Size(mView.measuredWidth,
                DisplayUtils.getScreenHeightPixels(mContext)-DisplayUtils.dp2px(mContext,60F))
    }

    override fun layoutId(): Int {
        return R.layout.popup_live_class_black_room_panel_layout
    }

    override fun initialize() {
        super.initialize()
        // initView must run before setupData, because setupData uses mAdapter, which initView
        // creates.
        initView()
        setupData()
    }

    fun initView(){
        mView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        mView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerDecoration(R.color
        .c_f2f2f2,0.5F,false))
        mAdapter = SCBlackRoomStudentAdaptor(arrayListOf(),mContext)
        mView.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter.removeFooterView()
        // Each row's button sends a move-to-listen-area response for that one participant. A row
        // whose user info or user ID is null is skipped without any message.
        mAdapter.setOnItemChildClickListener {
            view,any ->
            if (SCDataModelBean.mOngoingCourse?.mTeacherVideoFullScreen == true){
                mContext.toast(R.string.on_full_screen_tip)
                return@setOnItemChildClickListener
            }
            // The adaptor passes the row's ParticipantBean as the second argument, so this cast
            // holds for clicks coming from its rows.
            val participantInfo = any as ParticipantBean
            participantInfo.userBriefInfo?.let {
                userinfo->
                userinfo.userId?.let {
                    userId->
                    val response = SCPopoverResponse()
                    response.mPopoverType = mPopoverType
                    response.mResponseCode = SCPopoverResponse.RESPONSE_MOVE_TO_LISTEN_AREA
                    response.mResponseUserID = userId.toLong()
                    mScInterface.responseFromPopover(response,mPopoverType)
                }
            }
        }

        mView.findViewById<ImageView>(R.id.closeButton).setNoDoubleClickCallback {
            dismiss()
        }

        // Sends one response for each participant that has a user ID, in list order. The list
        // itself is not changed here, so the panel keeps showing the same rows until refreshData
        // supplies new data.
        mView.findViewById<TextView>(R.id.removeAllButton).setNoDoubleClickCallback { v ->
            if (SCDataModelBean.mOngoingCourse?.mTeacherVideoFullScreen == true){
                mContext.toast(R.string.on_full_screen_tip)
                return@setNoDoubleClickCallback
            }
            (mCurrentData as SCPopoverRequestBlackRoomData).mInBlackRoomParticipantData?.let { black->
                if (black.isEmpty()){
                    return@setNoDoubleClickCallback
                }
                black.forEach {
                    it.userBriefInfo?.userId?.let { userId->
                        val response = SCPopoverResponse()
                        response.mPopoverType = mPopoverType
                        response.mResponseCode = SCPopoverResponse.RESPONSE_MOVE_TO_LISTEN_AREA
                        response.mResponseUserID = userId.toLong()
                        mScInterface.responseFromPopover(response,mPopoverType)
                    }
                }
            }
        }
    }

    /**
     * Replaces the request data and rebinds the rows and the count label. It needs initialize to
     * have run first so that mAdapter exists.
     */
    fun refreshData(requestData: SCPopoverRequestBlackRoomData){
        mCurrentData = requestData
        setupData()
    }

    private fun setupData(){
        // Throws if mCurrentData is null or of another request type.
        val mCurrentPopoverData = mCurrentData as SCPopoverRequestBlackRoomData
        // Set before setData so that rows bound from the new list use the current phone setting.
        mAdapter.isShowPhone(mCurrentPopoverData.mIsShowPhone)
        // A null list shows no rows, as an empty one does.
        mAdapter.setData(mCurrentPopoverData.mInBlackRoomParticipantData)
        // The label shows the count in full-width parentheses after the title text. For example, 3
        // participants gives （3）, and a null list gives （0）.
        mView.findViewById<TextView>(R.id.blackRoomStudentCountTextView).text = "黑屋（${mCurrentPopoverData
                .mInBlackRoomParticipantData?.size ?: 0}）"
    }

}

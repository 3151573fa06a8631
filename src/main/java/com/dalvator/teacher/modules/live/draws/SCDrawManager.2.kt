package com.dalvator.teacher.modules.live.draws

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import cn.infir.android.ktx.core.view.modifySize
import cn.infir.android.ktx.core.view.setMarginLeft
import cn.infir.android.ktx.core.view.setMarginTop
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout

class SCDrawManager {

    lateinit var mUpStateContainerLayout: ViewGroup
    var mOnStageTeacherView: SCSingleUserLayout? = null
    private var mOnStageTeacherRect: Rect? = null
    var mOnStageStudentViewList = ArrayList<Triple<SCSingleUserLayout, Rect, Long>>(4)

    lateinit var mAllUpStudentBt: TextView
    lateinit var mAllDownStudentBt: TextView

    fun setTopContainerView(topContainer: RelativeLayout) {
        mUpStateContainerLayout = topContainer.findViewById(R.id.onStageContentLayout)
        mAllDownStudentBt = topContainer.findViewById(R.id.allStudentDownTV)
        mAllUpStudentBt = topContainer.findViewById(R.id.allStudentUpTV)

        mAllDownStudentBt.beGone()
        mAllUpStudentBt.beGone()

        // Starts unselected, so the first tap enters full screen.
        mAllUpStudentBt.isSelected = false

        mAllUpStudentBt.setNoDoubleClickCallback {
            changeAllUserUpStageMode()
        }

        mAllDownStudentBt.setNoDoubleClickCallback {
            // Leave full screen first so the restored geometry and removed div/placeholder views
            // are in place before anyone steps down.
            if (mAllUpStudentBt.isSelected) {
                changeAllUserUpStageMode()
            }
            mOnStageTeacherView?.apply {
                this.showBottomControlView(true)
                downStageSelf()
            }
            // Snapshot the views first, since stepping down changes the on-stage list
            mOnStageStudentViewList.map {
                it.first
            }.forEach {
                it.showBottomControlView(true)
                it.downStageSelf()
            }
        }

    }

    private fun changeAllUserUpStageMode() {
        mAllUpStudentBt.isSelected = !mAllUpStudentBt.isSelected
        if (mAllUpStudentBt.isSelected) {
            // Throws if no course is ongoing.
            SCDataModelBean.mOngoingCourse!!.mIsOnStageUserAllFullScreen = true
            mAllUpStudentBt.text = "退出全屏"
            mUpStateContainerLayout.setBackgroundColor(
                DalvaTorApplication.appContext.getColorExt(R.color.on_stage_bg)
            )
            // Consumes any touch that reaches the container itself, so it does not fall through to
            // views behind the full-screen grid.
            mUpStateContainerLayout.setOnTouchListener { _, _ -> true }
            updateOnStageGrid()
        } else {
            exitAllStageUserFullScreen()
        }
        // Bumped on both entering and leaving full screen.
        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
    }

    private fun exitAllStageUserFullScreen() {
        mAllUpStudentBt.isSelected = false
        SCDataModelBean.mOngoingCourse!!.mIsOnStageUserAllFullScreen = false
        mAllUpStudentBt.text = "多人全屏"

        mUpStateContainerLayout.setBackgroundColor(Color.TRANSPARENT)
        mUpStateContainerLayout.setOnTouchListener(null)

        // Collect first and remove afterwards; removing inside the index loop would shift later
        // children down and skip some.
        val removeList = ArrayList<View>()
        for (index in 0 until mUpStateContainerLayout.childCount) {
            val childView = mUpStateContainerLayout.getChildAt(index)
            if ((childView.tag == "div") || (childView.tag == "placeholder")) {
                removeList.add(childView)
            }
        }
        removeList.forEach {
            mUpStateContainerLayout.removeView(it)
        }

        // The teacher view is only moved back when a rect is recorded; otherwise it keeps its
        // current geometry.
        mOnStageTeacherView?.apply teacher@{
            mOnStageTeacherRect?.apply {
                this@teacher.setMarginLeft(this.left)
                this@teacher.setMarginTop(this.top)
                this@teacher.modifySize(this.width(), this.height())
                this@teacher.showBottomControlView(true)
            }
        }
        // Each entry's Rect holds the bounds the view is returned to when full screen ends.
        mOnStageStudentViewList.forEach {
            it.first.showBottomControlView(true)
            it.first.setMarginLeft(it.second.left)
            it.first.setMarginTop(it.second.top)
            it.first.modifySize(it.second.width(), it.second.height())
        }
    }

}

package com.dalvator.teacher.modules.live.draws

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout
import java.util.ArrayList
import kotlin.math.max

class SCDrawManager {

    companion object

    private var mOnStageTeacherViewRotateCameraRect : Rect? = null
    private var mOnStageTeacherView   : SCSingleUserLayout? = null

    lateinit var mUpStateContainerLayout: ViewGroup

    private var mVisibleSize   = Size(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight)

    private fun adjustVideoCardView(viewSize: Size) {

        videoCard?.let {
            if (it.videoPlayerIsFullScreen() ) {
                it.normalization()
            }
        }

    }

    private fun adjustOnstageUserVideoView(size: Size) {

        mOnStageTeacherView?.let {

            val width  = (mOnStageTeacherRect!!.width())
            val height = (mOnStageTeacherRect!!.height())


            val layoutParamsExist = RelativeLayout.LayoutParams(width, height)
            layoutParamsExist.topMargin  = mOnStageTeacherRect!!.top
            layoutParamsExist.leftMargin = mOnStageTeacherRect!!.left

            // Pulls the view back inside the visible size. Example: height 600, top 500, height
            // 200 gives bottom 700, so topMargin becomes 400. A view taller than the area is
            // pinned at 0.
            if (mOnStageTeacherRect!!.bottom > size.height ) {
                layoutParamsExist.topMargin = max(size.height - mOnStageTeacherRect!!.height(), 0)
            }

            if (mOnStageTeacherRect!!.right > size.width ) {
                layoutParamsExist.leftMargin = max(size.width - mOnStageTeacherRect!!.width(), 0)
            }

            it.layoutParams = layoutParamsExist
            // The rect is rebuilt from the clamped margins so it stays in step with the layout.
            mOnStageTeacherRect = Rect(
                    layoutParamsExist.leftMargin,
                    layoutParamsExist.topMargin,
                    layoutParamsExist.leftMargin + layoutParamsExist.width,
                    layoutParamsExist.topMargin + layoutParamsExist.height)

            // The rotate-camera hit area is the bottom-right 72 by 60 px of the teacher rect.
            mOnStageTeacherViewRotateCameraRect = Rect(
                    mOnStageTeacherRect!!.right - 72,
                    mOnStageTeacherRect!!.bottom - 60,
                    mOnStageTeacherRect!!.right,
                    mOnStageTeacherRect!!.bottom)
       }

        for(userIDAndView in mOnStageStudentViewList) {

            val width  = (userIDAndView.second.width())
            val height = (userIDAndView.second.height())


            val layoutParamsExist = RelativeLayout.LayoutParams(width, height)
            layoutParamsExist.topMargin  = userIDAndView.second.top
            layoutParamsExist.leftMargin = userIDAndView.second.left

            if (userIDAndView.second.top + userIDAndView.second.height() > size.height ) {
                layoutParamsExist.topMargin = max(size.height - userIDAndView.second.height(), 0)
            }

            if (userIDAndView.second.left + userIDAndView.second.width() > size.width ) {
                layoutParamsExist.leftMargin = max(size.width - userIDAndView.second.width(), 0)
            }

            userIDAndView.first.layoutParams = layoutParamsExist

            // The rect is updated in place, so the list entry holds the clamped position.
            userIDAndView.second.left   = layoutParamsExist.leftMargin
            userIDAndView.second.top    = layoutParamsExist.topMargin
            userIDAndView.second.right  = layoutParamsExist.leftMargin + layoutParamsExist.width
            userIDAndView.second.bottom = layoutParamsExist.topMargin + layoutParamsExist.height

        }
    }

    private var mOnStageTeacherRect : Rect? = null

    /**
     * Going on stage only acts when no teacher view is held yet, so a repeat call is ignored.
     * Leaving clears the view and both rects together.
     */
    fun relocateTeacherView(toHere: Boolean, teacherView: SCSingleUserLayout? = null) {


        if (toHere) {

            if (mOnStageTeacherView == null &&  teacherView != null) {
                // Four students plus the teacher would make five, so the oldest student (first in
                // the list) steps down first.
                if (mOnStageStudentViewList.size == 4) {
                    mOnStageStudentViewList.first().first.downStageSelf()
                }

                val width      = SCDrawingDefines.mOnStageVideoViewWidth
                val height     = SCDrawingDefines.mOnStageVideoViewHeight
                mOnStageTeacherView = teacherView
                // Teacher and student views on stage get the same tag.
                mOnStageTeacherView?.tag = 90002

                val layoutParams = RelativeLayout.LayoutParams(width, height)
                layoutParams.topMargin  = (mVisibleSize.height/2) - (width/2)
                layoutParams.leftMargin = (mVisibleSize.width/2)  - (height/2)
                mOnStageTeacherView!!.layoutParams = layoutParams

                // Touches are passed through while on stage; removing the view sets interception
                // back to true.
                mUpStateContainerLayout.addView(mOnStageTeacherView!!)
                mOnStageTeacherView?.setInterceptTouchEvent(false)

                mOnStageTeacherRect = Rect(
                        mVisibleSize.width/2 - (width /2),
                        mVisibleSize.height/2 - (width /2),
                        mVisibleSize.width/2 + (width /2),
                        mVisibleSize.height/2 + (width /2))

                mOnStageTeacherViewRotateCameraRect = Rect(
                        mOnStageTeacherRect!!.right -  DisplayUtils.dp2px(DalvaTorApplication.appContext,36f),
                        mOnStageTeacherRect!!.bottom - DisplayUtils.dp2px(DalvaTorApplication.appContext,30f),
                        mOnStageTeacherRect!!.right,
                        mOnStageTeacherRect!!.bottom)

            }

        } else {
            if (mOnStageTeacherView != null) {
                mUpStateContainerLayout.removeView(mOnStageTeacherView!!)
                mOnStageTeacherView?.setInterceptTouchEvent(true)
                mOnStageTeacherView= null
                mOnStageTeacherRect = null
                mOnStageTeacherViewRotateCameraRect = null
            }
        }

        // With two or more on stage and the grid button selected, the grid is rebuilt 100 ms later
        // on the main looper, after this call has returned.
        if (updateOnStageControl()) {
            if ( mAllUpStudentBt.isSelected ) {

                val main = Looper.getMainLooper()
                Handler(main).postDelayed({
                    updateOnStageGrid()
                }, 100)
            }
        } else {
            exitAllStageUserFullScreen()
        }
    }

    private fun updateOnStageControl() : Boolean {

        // The teacher counts as one stage slot, alongside the students.
        val onStageTeacherCount = if (mOnStageTeacherView == null) 0 else 1
        val onStageCount        = mOnStageStudentViewList.size + onStageTeacherCount

        // Both bulk buttons show only when at least two views are on stage; the result tells
        // callers whether that holds.
        if (onStageCount > 1) {
            mAllUpStudentBt.beVisible()
            mAllDownStudentBt.beVisible()
            return true
        } else {
            mAllUpStudentBt.beGone()
            mAllDownStudentBt.beGone()
            return false
        }
    }

    /**
     * Each entry is (view, its rect in container pixels, userID), kept in arrival order, so
     * first() is the oldest. The 4 is only the initial capacity.
     */
    private var mOnStageStudentViewList : ArrayList<Triple<SCSingleUserLayout, Rect, Long>> = ArrayList(4)

    lateinit var mAllUpStudentBt : TextView
    lateinit var mAllDownStudentBt : TextView

    fun relocateStudentView(userID: Long, toHere:Boolean, studentView: SCSingleUserLayout? = null) {

        if (toHere) {

            val currentStageCount = if (mOnStageTeacherView == null) mOnStageStudentViewList.size else mOnStageStudentViewList.size + 1

            // Caps the stage at four views, teacher included, by downstaging the oldest student
            // before adding.
            if ( mOnStageStudentViewList.size == 4 ||  currentStageCount == 4) {
                mOnStageStudentViewList.first().first.downStageSelf()
            }


            // A userID already on stage is not added again.
            val userIDAndView = mOnStageStudentViewList.firstOrNull { it.third == userID }

            if (userIDAndView == null &&  studentView != null) {
                val width      = SCDrawingDefines.mOnStageVideoViewWidth
                val height     = SCDrawingDefines.mOnStageVideoViewHeight

                studentView.tag = 90002

                val layoutParams = RelativeLayout.LayoutParams(width, height)
                val viewRect  : Rect

                // The first student is centred, then shifted 200 px right.
                if (mOnStageStudentViewList.size == 0) {
                    layoutParams.topMargin  = (mVisibleSize.height/2) - (width/2)
                    layoutParams.leftMargin = (mVisibleSize.width/2)  - (width/2) + 200

                    viewRect = Rect(
                            mVisibleSize.width/2  - (width /2) + 200,
                            mVisibleSize.height/2 - (width /2),
                            mVisibleSize.width/2  + (width /2) + 200,
                            mVisibleSize.height/2 + (width /2))
                } else {
                    // Later students cascade from the most recently added view.
                    val lastnUserIDAndActivity = mOnStageStudentViewList.last()

                    val parentView = lastnUserIDAndActivity.first.parent as View
                    val rect               = lastnUserIDAndActivity.second

                    // Offset from the last view by a quarter of its width, toward the side with more room
                    val dx     = lastnUserIDAndActivity.first.width / 4
                    viewRect   = Rect()

                    // Moves toward whichever side has more room. Example: parent width 1000, last
                    // rect 600..800, view width 200: dx = 50, the left room 600 beats the right
                    // room 200, so the new rect is 550..750.
                    if (rect.left >= parentView.width - rect.right) {
                        layoutParams.leftMargin = ((lastnUserIDAndActivity.first.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) - dx
                        viewRect.left           = rect.left - dx
                        viewRect.right          = rect.right - dx

                    } else {
                        layoutParams.leftMargin = ((lastnUserIDAndActivity.first.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) + dx
                        viewRect.left   = rect.left + dx
                        viewRect.right  = rect.right + dx

                    }

                    // The vertical step reuses the horizontal dx.
                    if (rect.top >= parentView.height - rect.bottom) {
                        layoutParams.topMargin = ((lastnUserIDAndActivity.first.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) - dx
                        viewRect.top    = rect.top - dx
                        viewRect.bottom = rect.bottom - dx
                    } else {
                        layoutParams.topMargin = ((lastnUserIDAndActivity.first.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + dx
                        viewRect.top    = rect.top + dx
                        viewRect.bottom = rect.bottom + dx
                    }
                }


                studentView.layoutParams = layoutParams
                mUpStateContainerLayout.addView(studentView)
                studentView.setInterceptTouchEvent(false)
                studentView.setUserNameShowLocation(true)

                // The rect must match the margins just set; later clamping reads it back.
                mOnStageStudentViewList.add(Triple(studentView, viewRect, userID))
            }

        } else {
            val userIDAndView = mOnStageStudentViewList.firstOrNull { it.third == userID }
            if (userIDAndView != null) {
                // Menus and name placement are reset before the view leaves the stage.
                userIDAndView.first.isShowBottomMenuLayout (false)
                userIDAndView.first.isShowExitFullScreenView   (false)
                userIDAndView.first.setUserNameShowLocation    (false)

                mUpStateContainerLayout.removeView(userIDAndView.first)
                userIDAndView.first.setInterceptTouchEvent(true)
                mOnStageStudentViewList.remove(userIDAndView)
            }
        }

        if (updateOnStageControl()) {
            if ( mAllUpStudentBt.isSelected ) {
                Handler(Looper.getMainLooper()).postDelayed({ updateOnStageGrid() }, 100)
            }
        } else {
            exitAllStageUserFullScreen()
        }

    }
}

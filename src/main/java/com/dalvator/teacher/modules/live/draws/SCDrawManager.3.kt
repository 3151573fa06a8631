package com.dalvator.teacher.modules.live.draws

import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.infir.android.ktx.core.view.marginLeft
import cn.infir.android.ktx.core.view.marginTop
import cn.infir.android.ktx.core.view.modifySize
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeAbstract
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeFreeDraw
import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout
import kotlin.ranges.coerceAtMost

class SCDrawManager(val curSendTopOffset: () -> Int) {

    lateinit var mMainSketchDrawBoard: SCDrawSketchView
    lateinit var mBackImageLayout: SCDrawBackgroundLayout
    lateinit var mUpStateContainerLayout: ViewGroup

    private var mCurrentDrawingPathID= 0L

    private var mVisibleSize: Size = Size(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight)
    var mZoomedOffsetX = 0

    lateinit var mTemporalLayout: SCDrawTemporalLayout
    private lateinit var mTemporalShade: SCDrawShadeView
    lateinit var mTemporalSketchDrawBoard: SCDrawTemporalView

    private var mShape: SCShapeAbstract = SCShapeFreeDraw()
    private lateinit var mForegroundImageLayout: SCDrawForegroundLayout

    private var mOnStageStudentViewList = ArrayList<Triple<SCSingleUserLayout, Rect, Long>>(4)
    private var mOnStageTeacherView: SCSingleUserLayout? = null

    private fun updateOnStageGrid() {
        // 移除之前设定的 divLine
        val removeViewList = ArrayList<View>()
        // Matching children are collected first and removed afterwards, because removing inside
        // this index loop would shift later children down and skip some.
        for (i in 0 until mUpStateContainerLayout.childCount) {
            val removeView = mUpStateContainerLayout.getChildAt(i)
            if (removeView.tag == "div" || removeView.tag == "placeholder") {
                removeViewList.add(removeView)
            }
        }
        removeViewList.forEach {
            mUpStateContainerLayout.removeView(it)
        }

        // The teacher, when present, takes one grid cell like any student.
        var allUserNum =
        if (mOnStageTeacherView != null) {
            mOnStageStudentViewList.size + 1
        } else {
            mOnStageStudentViewList.size
        }

        val lineThickness = DisplayUtils.dp2px(DalvaTorApplication.getAppContext(), 2f)
        val width = (mUpStateContainerLayout.parent as View).width
        val height = (mUpStateContainerLayout.parent as View).height

        // Two columns share the width minus one divider. For example, width 1002 and a 2-pixel
        // line give cells 500 wide; height 602 gives 600, or 300 per row in the four-cell grid.
        val singleWidth = ((width - lineThickness) / 2 )
        val singleHeight = height - lineThickness

        // grid slot of the last placed user; the teacher takes slot 0
        var index  = -1
        when (allUserNum) {
            3, 4 -> {
                // 默认 4 宫格
                val singleHeight = singleHeight / 2
                // Cells are square at the smaller cell dimension, and the half-leftover margins
                // centre each one in its cell.
                val size = singleWidth.coerceAtMost(singleHeight)
                mOnStageTeacherView?.let {
                    it.showBottomControlView(false)
                    it.marginTop = (singleHeight - size) / 2
                    it.marginLeft = (singleWidth - size ) / 2
                    it.modifySize(size, size)
                    index = 0
                }
                mOnStageStudentViewList.forEach {
                    index++
                    it.first.showBottomControlView(false)
                    when(index) {
                        0 ->  {
                            it.first.marginTop = (singleHeight - size) / 2
                            it.first.marginLeft = (singleWidth - size) / 2
                        }
                        1 ->  {
                            it.first.marginTop = (singleHeight - size) / 2
                            it.first.marginLeft = singleWidth  + lineThickness + (singleWidth - size) / 2
                        }
                        2 ->  {
                            it.first.marginTop = singleHeight + lineThickness + (singleHeight - size) / 2
                            it.first.marginLeft = (singleWidth  - size) / 2
                        }
                        3 ->  {
                            it.first.marginTop = singleHeight + lineThickness  + (singleHeight - size) / 2
                            it.first.marginLeft = singleWidth  + + lineThickness + (singleWidth  - size) / 2
                        }
                    }
                    it.first.modifySize(size, size)
                }
                // 占位头像
                if (index == 2) {
                    val view = ImageView(mUpStateContainerLayout.context)
                    view.setImageResource(R.drawable.ic_on_stage_head_placeholder)
                    view.tag = "placeholder"
                    mUpStateContainerLayout.addView(view, size, size)
                    view.marginTop = singleHeight + lineThickness + (singleHeight - size) / 2
                    view.marginLeft = singleWidth  + + lineThickness + (singleWidth  - size) / 2
                }
                val divLine = View(DalvaTorApplication.getAppContext()).apply {
                    tag = "div"
                    setBackgroundColor(Color.parseColor("#000000"))
                }
                mUpStateContainerLayout.addView(divLine,
                    (mUpStateContainerLayout.parent as View).width, lineThickness)
                // The horizontal divider sits just below the first row.
                divLine.marginTop = singleHeight
            }
            2 -> {
                // With two users the single row uses the full height.
                val size = singleWidth.coerceAtMost(singleHeight)
                mOnStageTeacherView?.let {
                    it.showBottomControlView(false)
                    it.marginTop = (singleHeight - size) / 2
                    it.marginLeft =   (singleWidth - size ) / 2
                    it.modifySize(size, size)
                    index = 0
                }

                mOnStageStudentViewList.forEach {
                    index++
                    it.first.showBottomControlView(false)
                    it.first.marginTop = (singleHeight  - size) / 2
                    it.first.marginLeft = index * singleWidth + lineThickness + (singleWidth  - size) / 2
                    it.first.modifySize(size, size)
                }
             }
            else -> {
                // Counts other than two to four get no sizing, yet the vertical divider below is
                // still added.
                Logger.e("setTopContainerView  error  allUserNum  =   $allUserNum")
            }
        }
        // 整个的分割线
        val divLine = View(DalvaTorApplication.getAppContext()).apply {
            tag = "div"
            setBackgroundColor(Color.parseColor("#000000"))
        }
        // This vertical divider is added for every user count.
        mUpStateContainerLayout.addView(divLine, lineThickness, height)
        divLine.marginLeft = singleWidth

    }

    lateinit var mDataSource : SCDrawDataSourceInterface
    var mNeedVisibleSize = Size(0,0)
    private var mTopOffset = 0

    fun drawLayoutFinishSlide() {
        mMainSketchDrawBoard.resizeBufferBitmap(mDataSource.reservoirDrawingPaths(), mZoomedOffsetX,mZoomScale)
    }

    fun drawLayoutStartSlide() {
        // A shape still being edited under the shade is committed as if the user tapped outside
        // before the slide starts.
        if (mTemporalShade.isVisible) {
            mShape.saveCurGraphAsTapOutside(this)
        }
    }

    var mZoomScale = 1.0f
    fun adjustVisibleSize( visibleSize: Size) {
        // Zoom and horizontal offset go back to their defaults before any resize call, so every
        // call below receives scale 1.0 and offset 0.
        if(mZoomScale != 1.0f){
           mZoomScale = 1.0f
            mZoomedOffsetX = 0
            mTemporalLayout.showPercentageLabel(mZoomScale)
        }
        mNeedVisibleSize = visibleSize
        mTemporalLayout.adjustVisibleSize( visibleSize)
        mTemporalShade.adjustSize(visibleSize)
        mTemporalSketchDrawBoard.adjustSize(visibleSize.width,visibleSize.height)
        mMainSketchDrawBoard.adjustVisibleSize(visibleSize, mZoomScale, mZoomedOffsetX)
        adjustScrollContents()
        mBackImageLayout.resizeBackgroundLayout(false, mZoomScale, mDataSource, mNeedVisibleSize)
        mForegroundImageLayout.resizeForegroundElement(false, mZoomScale, mDataSource, mNeedVisibleSize)
        adjustOnstageUserVideoView(visibleSize)
        adjustVideoCardView(visibleSize)

        // Rescales the stored top offset from the reference width to the new width. For example,
        // offset 300 at width 1000 becomes 150 at width 500.
        val targetY = mTopOffset * visibleSize.width * 1.0 / mVisibleSize.width
        // Runs in a later main-looper message, after the resize calls above have returned. The
        // lambda reads mZoomScale and mZoomedOffsetX when it runs, not when it is posted.
        Handler(Looper.getMainLooper()).post {
            mScrollBoard.scrollTo(mZoomedOffsetX, (targetY * mZoomScale).toInt())
            mBackImageLayout.mIsNeedRefreshSnap = true
            mMainSketchDrawBoard.mIsNeedRefreshSnap = true
            repositionTemporalDrawing(mZoomedOffsetX,(targetY * mZoomScale).toInt())
        }
    }

    fun assignFreeDrawPathID(eventType: Int): Long {
        // Only event type 0 takes a fresh entity ID. Any other type clears the current ID and
        // returns 0.
        if (eventType == 0) {
            mCurrentDrawingPathID = SCDataModelBean.getNextEntityID(true)
        } else {
            mCurrentDrawingPathID = 0L
        }
        return mCurrentDrawingPathID
    }
    
}

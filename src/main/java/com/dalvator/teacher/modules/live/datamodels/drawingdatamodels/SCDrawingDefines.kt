/*
 * Holds process-wide whiteboard state as one singleton: mutable layout sizes for the board and its
 * side panels, fixed constants for the view ratio, precision factor and revoke categories, and
 * helpers for points. The point helpers convert between float points (SCPointWF) and integer
 * points (SCPointW) and copy createTime, mode and force. Most of them also copy cid. One
 * conversion scales by DRAWING_PRECISION_FACTOR while the others only change type, so callers must
 * pick the one that matches the coordinate space they hold.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.graphics.PointF
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.DalvaTorApplication
import kotlin.math.sqrt

/**
 * 白板静态变量模型
 */
object SCDrawingDefines {

    /**
     * Widths start at zero and are assigned at runtime; as plain vars on an object, a write is
     * seen by every reader in the process.
     */
    var dividerWidth = 0
    var userListWidth = 0
    var menuListWidth = 0
    var drawingLayoutWidth = 0
    var mIsUserListAnimationCompleted = true
    /**
     * The default visible area is 820 by 520, which is the proportion stored in
     * DRAWING_VIEW_RATIO.
     */
    var visibleDrawingWidth = 820
    var visibleDrawingHeight = 520
    var mOnStageVideoViewWidth = 180
    var mOnStageVideoViewHeight = 180
    var rotationImageHeight = 60
    var rotationImageWidth = 60

    //在拖动时，视频窗口间的间隙
    val remoteRemoteGap = DisplayUtils.dp2px(DalvaTorApplication.appContext,5f)

    /**
     * Use it to derive height from width: a 1640-wide board gives 1640 / 1.5769231 ≈ 1040 high.
     */
    const val DRAWING_VIEW_RATIO = 1.5769231f // 820 / 520
    /** 最小列表宽带 */
    const val MIN_USER_LIST_WIDTH = 100


    /** 白板放大倍数 */
    const val DRAWING_PRECISION_FACTOR = 4

    //最多存放屏幕数量
    const val MAX_NUM_OF_SCREEN = 20

    /** 回收类型 */
    const val SCRevokeManual = 0                                // 手动回收
    const val SCRevokeRTCLeft = 1                               // RTC 离开教室回收
    const val SCRevokeShapeDrawing = 2                          // 形状回收，即画板上的形状
    const val SCRevokeSmallBlackboard = 3                       // 小黑板回收
    const val SCRevokeOnsiteHomework = 4                        // 现场作业回收
    const val SCRevokePostPhoto = 5                             // 老师上传照片 + 学生上传照片回收
    const val SCRevokeRandomSelector = 6                        // 抽选工具 + 发送分组 + 加减分 + 结果公布
    const val SCRevokeAnswerMachine = 7                         // 答题器、投票、抢答、选人、实物展台
    const val SCRevokeAssignOther = 8                           // 邀请上台，邀请答题，邀请连麦，老师操控画板，老师操控实物展台，答题邀请黑板
    const val SCRevokePlayVideo = 9                             // 老师端播放视频
    const val SCRevokeCopyPaste = 10                            // 拷贝、粘贴
    const val SCRevokeOnTurnPage = 11                           // 翻页回收


    const val DRAWING_RADIAN_MULTIPLIER = 10000

    //获取两个SCPointWF之间的距离
    fun distanceBetween(point1: SCPointWF, point2: SCPointWF):Float {
        // Squares and sums in Float, then takes the root in Double; (0,0) to (3,4) gives 5.
        return sqrt(((point1.x - point2.x) * (point1.x - point2.x) + (point1.y - point2.y) * (point1.y - point2.y)).toDouble()).toFloat()
    }

    fun samePoint(point1: SCPointWF, point2: SCPointWF):Boolean {
        // Points count as equal when both x and y differ by less than 0.1; the non-short-circuit
        // `and` evaluates both tests.
        return (Math.abs(point1.x - point2.x) < 0.1) and (Math.abs(point1.y - point2.y) < 0.1)
    }

    fun distanceBetweenPointF(point1: PointF, point2: PointF):Float {
        return sqrt(((point1.x - point2.x) * (point1.x - point2.x) + (point1.y - point2.y) * (point1.y - point2.y)).toDouble()).toFloat()
    }

    /**
     * Multiplies each coordinate by DRAWING_PRECISION_FACTOR (4) and truncates toward zero, so
     * quarter units survive as integers: x 10.37 becomes 41.48 and is stored as 41.
     */
    fun copySCPointWFToSCPointW(point1: SCPointWF):SCPointW {
        var point0:SCPointW = SCPointW((point1.x * DRAWING_PRECISION_FACTOR).toInt(), (point1.y * DRAWING_PRECISION_FACTOR).toInt())
        point0.createTime = point1.createTime
        point0.mode = point1.mode
        point0.force = point1.force
        point0.cid = point1.cid
        return point0
    }

    /**
     * Converts Int to Float without dividing by the precision factor, so a value stored as 41
     * comes back as 41.0, not 10.25.
     */
    fun copySCPointWIntToSCPointWFloat(point0 : SCPointW):SCPointWF {
        var point1:SCPointWF = SCPointWF(point0.x.toFloat(), point0.y.toFloat())
        point1.createTime = point0.createTime
        point1.mode = point0.mode
        point1.force = point0.force
        point1.cid = point0.cid
        return point1
    }

    /**
     * Truncates toward zero without scaling: 10.9 becomes 10 and -0.7 becomes 0.
     */
    fun copySCPointWFloatToSCPointWInt(point1 : SCPointWF):SCPointW {
        var point0:SCPointW = SCPointW(point1.x.toInt(), point1.y.toInt())
        point0.createTime = point1.createTime
        point0.mode = point1.mode
        point0.force = point1.force
        point0.cid = point1.cid
        return point0
    }

    /**
     * Keeps input order and applies the ×4 precision scaling to each point; an empty list yields
     * an empty ArrayList.
     */
    fun normalizedPointArray(arrayOfPointWF: List<SCPointWF>): ArrayList<SCPointW> {
        var outputArray = ArrayList<SCPointW>()
        for (point in arrayOfPointWF) {
            outputArray.add(copySCPointWFToSCPointW(point))
        }
        return outputArray
    }
}

/*
 * Records the result of one touch on the board: an Int code from the companion for the kind of
 * move or click recognized, the finger's x and y movement, the foreground element under the press,
 * and the press coordinates. All fields are mutable and start from a move-blackboard default, so
 * the code that reads the touch sets only the fields that the gesture uses.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

/**
 * 触控响应
 */
class SCDrawTouchResponse {

    // 手指移动窗口
    var mManagerExtra: Int = MANAGER_EXTRA_MOVE_BLACKBOARD
    // x方向手指移动
    var mOffsetMoveX: Int = 0
    // y方向手指移动
    var mOffsetMoveY: Int = 0
    // 按下所在的对象
    var mForegroundElementID: Long? = null
    // 按下的坐标
    var mTouchPointX: Float = 0f
    var mTouchPointY: Float = 0f


    /**
     * The codes are plain Int values compared by value, so their order of declaration carries no
     * meaning; MOVE_STUDENT is 5 and CLICK_STUDENT is 6.
     */
    companion object {
        const val MANAGER_EXTRA_MOVE_BLACKBOARD = 1
        const val MANAGER_EXTRA_PULL_BLACKBOARD = 2
        const val MANAGER_EXTRA_MOVE_TEACHER = 3
        const val MANAGER_EXTRA_CLICK_TEACHER = 4
        const val MANAGER_EXTRA_CLICK_STUDENT = 6
        const val MANAGER_EXTRA_MOVE_STUDENT = 5
        const val MANAGER_EXTRA_ROTATE_TEACHER_CAMERA = 7
        const val MANAGER_EXTRA_MOVE_FOREGROUND = 8
        const val MANAGER_EXTRA_EXPAND_FOREGROUND = 9
        const val MANAGER_EXTRA_EXIT_FOREGROUND = 10
        const val MANAGER_EXTRA_CLICK_VIDEO_CARD = 11
        const val MANAGER_EXTRA_MOVE_VIDEO_CARD = 12
        const val MANAGER_EXTRA_CLICK_VIDEO_CARD_PLAY = 13
        const val MANAGER_EXTRA_CLICK_EXIT_VIDEO_CARD = 14
        const val MANAGER_EXTRA_CLICK_MINIMIZE_VIDEO_CARD = 16
        const val MANAGER_EXTRA_CLICK_MAXIMIZE_VIDEO_CARD = 17
        const val MANAGER_EXTRA_CLICK_PLAYLIST_MENU_VIDEO_CARD = 18
        const val MANAGER_EXTRA_MOVE_RESIZE_VIDEO_CARD = 19
        const val MANAGER_EXTRA_MOVE_DRAG_VIDEO_CARD = 20
        const val MANAGER_EXTRA_MOVE_SEEK_VIDEO_CARD = 21
        const val MANAGER_EXTRA_CLICK_SEEK_VIDEO_CARD = 22
        const val MANAGER_EXTRA_MOVE_PLAYLIST_VIDEO_CARD = 23
        const val MANAGER_EXTRA_CLICK_PLAYLIST_ITEM_VIDEO_CARD = 24
    }
}

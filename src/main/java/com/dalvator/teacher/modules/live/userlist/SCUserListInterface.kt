/*
 * Callbacks from the live class user list to its host: message muting, icon and menu taps, slide
 * events, moving a student to the video room, permission requests and layout updates.
 */
package com.dalvator.teacher.modules.live.userlist

import android.view.View

interface SCUserListInterface {
    fun clickPublicMessageControlIcon(isMute: Boolean)

    fun isInOnsiteHomework(): Boolean

    fun lookMoreUserClicked()

    fun slideStart()

    fun slideFinished() {}

    fun bystanderIconClicked(view: View)

    fun userClickInputPublicMessage(view: View)

    fun teacherDownStageCliked()

    fun studentIconClicked(studentView: View, studentID: Long)

    fun teacherIconClicked(teacherView: View)

    fun sendWebMsg(body: String)

    fun moveStudentToVideoRoom(userId: Long)

    fun menuTriggered()

    fun requestPermission(userId: Long)

    fun teacherFullScreenCameraClicked()

    fun updateRecordGuideMarginTop(marginTop: Int)

    /**
     * Default returns true, so implementers override only to report a different result.
     */
    fun updateUserListSize(x: Float, y: Float): Boolean = true

}

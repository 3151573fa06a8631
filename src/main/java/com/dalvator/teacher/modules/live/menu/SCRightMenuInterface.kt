/*
 * Receives SCMenuListLayout's icon taps, one method per icon; settings, tools and message taps
 * also pass the tapped view.
 */
package com.dalvator.teacher.modules.live.menu

import android.view.View

interface SCRightMenuInterface {
    fun exitClassRoomIconClicked()
    fun classroomSettingIconClicked(view: View)
    fun classroomToolIconClicked(view: View)
    fun teachingToolsIconClicked()
    fun messageIconClicked(view: View)
    fun writingToolsIconClicked()
}

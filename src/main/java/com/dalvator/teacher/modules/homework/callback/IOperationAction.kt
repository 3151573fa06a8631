/*
 * Callbacks the screen's controls invoke on a single handler, covering cropping, teacher avatars
 * and filters, materials and blackboard tools, recording and preview, navigation, orientation and
 * camera switching.
 */
package com.dalvator.teacher.modules.homework.callback

import com.dalvator.teacher.modules.live.videoprocess.filters.SCCustomFilterDefine

interface IOperationAction {

    fun onCrop()

    fun teacherAvatarsClicked()

    fun addMaterialsClicked()

    fun blackboardToolsIconClicked()

    fun openTeacherAvatars()

    fun closeTeacherAvatars()

    /**
     * The filter and file path are nullable, so implementers must handle a selection that carries
     * neither.
     */
    fun selectAvatars(avatarsPosition: Int, mFilter: SCCustomFilterDefine?, filePath: String?)

    fun onTouchStartOnDrawView(showAnimation: Boolean)

    fun backClicked()

    fun finishPageClicked()

    fun record()

    fun switchOrientation()

    fun preview()

    fun selectPhoto()

    fun anewRecord()

    fun showHidePreviewLayout()

    fun rotateCamera()

    fun toggleVideoFullScreen()
}

package com.dalvator.teacher.modules.live.panels.selectvideo

import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean

interface SCSelectVideoMaterialsInterface {

    fun onExitClicked()

    /**
     * The course id and the course schedule id that a chosen material is added to.
     */
    fun getCourseInfo(): Pair<String, String>

    fun selectSingleMaterial(singleMaterial: MaterialDetailBean?)
}

package com.dalvator.teacher.modules.live.panels.selectvideo

import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean

interface SCSelectVideoMaterialsInterface {

    fun onExitClicked()

    /**
     * The second value may be null, but the first may not.
     */
    fun getCourseInfo(): Pair<String, String?>

    fun selectSingleMaterial(singleMaterial: MaterialDetailBean?)
}

/*
 * Function object that forwards each MaterialBriefBean it receives to the activity's
 * handleCreatMaterialSuccess handler.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.bean.MaterialBriefBean

class AddMaterialsClickedFunction(val activity: SCLiveBroadCastActivity) : (MaterialBriefBean) -> Unit {
    override fun invoke(materialBriefBean: MaterialBriefBean) {
        activity.handleCreatMaterialSuccess(materialBriefBean)
    }
}

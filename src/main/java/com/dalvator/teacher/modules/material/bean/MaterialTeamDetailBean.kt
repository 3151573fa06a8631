/*
 * Team detail record: the inherited team fields plus its wrapped materials.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName

data class MaterialTeamDetailBean(
    @SerializedName("materials")
    var materials: MaterialTeamDetailMaterialWrapBean?,
) : MaterialTeamBean()

/*
 * Function object that extracts a MaterialBriefBean's materialId, returning an empty string when
 * it is null.
 */
package com.dalvator.teacher.modules.material

import com.dalvator.teacher.bean.MaterialBriefBean

internal object MaterialIdMapper : (MaterialBriefBean) -> String {
    override fun invoke(it: MaterialBriefBean): String {
        return it.materialId ?: ""
    }
}

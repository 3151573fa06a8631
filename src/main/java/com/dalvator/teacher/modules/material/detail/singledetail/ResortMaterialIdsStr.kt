/*
 * Returns the materialId of a MaterialBriefBean, or an empty string when that id is null.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import com.dalvator.teacher.bean.MaterialBriefBean

object ResortMaterialIdsStr:(Any)-> String{
    override fun invoke(it:Any): String {
       return (it as MaterialBriefBean)?.materialId?:""
    }

}

package com.dalvator.teacher.modules.material.ui.adapter

/**
 * 资源item
 */
data class MaterialItemBean(val materialId:String,val materialName:String,val likeNumber:String,
                            val copyNumber:String)

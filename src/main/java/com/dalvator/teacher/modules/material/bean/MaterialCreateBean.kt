package com.dalvator.teacher.modules.material.bean

/**
 * @param  newMaterialName: 新建的素材名称
 * @param  targetDirId    : 改素材所属文件夹id
 * @param  resPath        : 素材地址
 * @param  resType        : 素材类型
 */
data class MaterialCreateBean(
    var newMaterialName: String? = null,
    var targetDirId: String? = null,
    var resPath: String? = null,
    var resType: Int? = null,
)

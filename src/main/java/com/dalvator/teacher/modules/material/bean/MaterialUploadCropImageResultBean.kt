package com.dalvator.teacher.modules.material.bean

/**
 * 图片上传或裁剪 之后得到的结果
 */
data class MaterialUploadCropImageResultBean(
    var path: String
) {
}

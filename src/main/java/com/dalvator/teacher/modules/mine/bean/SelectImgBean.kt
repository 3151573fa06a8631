/*
 * Holds a photo's server file URL and id, plus an optional local path.
 */
package com.dalvator.teacher.modules.mine.bean

import com.dalvator.teacher.bean.MultiItemEntity

/**
 * 上传照片
 */
data class SelectImgBean(
    var file_url:String,
    var file_id:String,
    var viewType: Int,
    var localPath:String? = null
) : MultiItemEntity {
    /**
     * The list item type comes straight from viewType.
     */
    override fun getItemType(): Int = viewType
}

/*
 * Defines material type codes as strings and maps a code to a Chinese display label or a
 * background color resource. Matching is exact string equality, so a null or unlisted code such as
 * "7" gets the fallback.
 */
package com.dalvator.teacher.modules.material

import androidx.annotation.ColorRes
import com.dalvator.teacher.R

object MaterialType {
    const val ALL = "0"//全部
    const val SINGLE = "1"//课件
    const val AUXILIARY = "2"//辅助材料
    const val VIDEO = "3"//视频
    const val IMAGE = "4"//图片
    const val ORIGIN = "5"//原始材料
    const val AUDIO = "6"//音频
    const val SERIES = "11"//合集

    const val BOOKS = "21"//课本
    const val BOOK_CROP_IMAGES = "22"//图集


    fun isSeries(typeStr: String): Boolean = typeStr == SERIES

    /**
     * Returns the label for a code, with "未知" for null or any code outside the listed constants.
     */
    fun getTypeWordStr(materialType: String?): String {
        return when (materialType) {
            MaterialType.ALL -> "所有"
            MaterialType.SINGLE -> "课件"
            MaterialType.AUXILIARY -> "辅助材料"
            MaterialType.VIDEO -> "视频"
            MaterialType.IMAGE -> "图片"
            MaterialType.ORIGIN -> "原始材料"
            MaterialType.AUDIO -> "音频"
            MaterialType.SERIES -> "合集"
            MaterialType.BOOKS -> "课本"
            MaterialType.BOOK_CROP_IMAGES -> "图集"
            else -> {
                "未知"
            }
        }
    }

    @ColorRes
    fun getTypeColor(materialType: String?): Int {
        return when (materialType) {
            MaterialType.SERIES -> R.color.color_material_series_bg
            else -> {
                R.color.color_material_single_bg
            }
        }
    }

}

/*
 * Opens the detail screen that matches a material bean's materialType string. It passes the
 * material id, or an empty string when the id is null, plus an edit flag. A type with no branch
 * opens nothing. Binary records open a full image view only when they have a file URL. The
 * selection flow supports fewer types and has no edit flag.
 */
package com.dalvator.teacher.modules.material

import android.app.Activity

import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.modules.material.bean.BinaryRecordBean
import com.dalvator.teacher.modules.material.bean.MaterialHomeTabMoreBean
import com.dalvator.teacher.platform.navigation.Navigator

object MaterialNavigator {

    /** 显示素材详情 */
    fun showMaterialDetail(
        activity: Activity,
        bean: MaterialBriefBean,
        isCanEdit: Boolean = false
    ) {
        // Types "3" and "6" share the video player screen, and each other branch maps one type to
        // its own screen.
        when (bean.materialType) {
            "1" -> Navigator.showMaterialDetailActivity(
                activity,
                bean.materialId ?: "",
                isCanEdit
            )
            "3", "6" -> Navigator.showMaterialVideoPlayerDetailActivity(
                activity,
                bean.materialId ?: "",
                isCanEdit
            )
            "4" -> {
                Navigator.showMaterialSingleImageDetailActivity(
                    activity,
                    bean.materialId ?: "",
                    isCanEdit
                )
            }
            "11" -> {
                Navigator.showMaterialSerialDetailActivity(
                    activity,
                    bean.materialId ?: "",
                    isCanEdit
                )
            }
            "22" -> {
                Navigator.showMaterialImagesDetailActivity(
                    activity,
                    bean.materialId ?: "",
                    isCanEdit
                )
            }
            "21" -> {
                // Only this branch also passes rawMaterialId, which defaults to an empty string
                // when null.
                Navigator.showMaterialBookDetailActivity(
                    activity,
                    bean.materialId ?: "",
                    bean.rawMaterialId ?: "",
                    isCanEdit
                )
            }


        }
    }

    /** 显示文件的图片图文素材的大图显示 */
    fun showBinaryMaterialDetail(
        activity: Activity,
        bean: BinaryRecordBean
    ) {
        // A null fileUrl opens no screen.
        bean.fileUrl?.let {
            Navigator.showMaterialSingleBinaryImageDetailActivity(activity, it)
        }
    }

    /** 显示更多的素材列表 */
    fun showMorePublicMaterial(
        activity: Activity,
        moreBean: MaterialHomeTabMoreBean
    ) {
        // The filters are passed both inside moreBean and as a separate argument.
        Navigator.showMaterialHomePublicMoreActivity(activity, moreBean, moreBean.filters)
    }

    /** 显示素材选择页的详情 */
    fun showMaterialSelectDetail(
        activity: Activity,
        bean: MaterialBriefBean
    ) {
        // Only types "1" and "11" open a screen here, and no edit flag is passed.
        when (bean.materialType) {
            "1" -> Navigator.showMaterialSelectSingleDetailActivity(
                activity,
                bean.materialId?:""
            )
            "11" -> Navigator.showMaterialSelectSerialDetailActivity(activity,bean.materialId?:"")
        }
    }
}

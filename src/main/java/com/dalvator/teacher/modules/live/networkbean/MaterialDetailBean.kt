/*
 * Holds one material's page files and videos as read by Gson, plus client-side state for stepping
 * through it page by page. initMaterial marks the bean ready and resets the last visited page to
 * 0. changeOngoingPage and getPresendUrlForIndex both check a page index against fileItems and
 * reject a null list or an out-of-range index. getPresendUrlForIndex turns one page and its extra
 * files into a pre-send image message. getAllCorrelations flattens every page's correlations into
 * one list and writes indexes back into the page and correlation objects.
 */
package com.dalvator.teacher.modules.live.networkbean

import com.google.gson.annotations.SerializedName
import com.dalvator.common.extensions.myToLong
import com.dalvator.teacher.bean.Correlation
import com.dalvator.teacher.bean.MaterialBaseDetailBean
import com.dalvator.teacher.modules.live.communications.SCPreSendingImage
import com.dalvator.teacher.modules.live.communications.SCPreSendingPPTVideo

data class MaterialDetailBean(

        /**
         *图片列表
         */
        @SerializedName(value = "file_items")
        var fileItems: ArrayList<FileBean>?,

        /**
         * 视频文件列表
         */
        @SerializedName(value = "videos")
        var videos: List<FileBean>?
) : MaterialBaseDetailBean() {
    //辅助变量，是否被初始化，判断从服务器拿到数据后，是否做初始化
    var mIsInitialize = false
    //辅助变量，最近一次访问的教材或图片
    var lastVisitedPageNum = 0
    //辅助变量，当前正在点播的教材或图片
    var mOngoingSingleMaterial: FileBean? = null

    override fun toString(): String {
        return "MaterialDetailBean(materialId='$materialId', materialName='$materialName', authorUserId='$authorUserId', materialFormatType='$materialFormatType', numberOfMaterials=$numberOfMaterials, creationTime='$creationTime', updateTime='$updateTime', fileId='$fileId', fileItems=$fileItems, file_zip=$file_zip, videos=$videos)"
    }

    /**
     * Returns true only when the inherited isVideoFile() check passes and the first page item has
     * a non-empty indexUrl; a missing attribute or an empty list gives false.
     */
    fun isVideoClipFile(): Boolean {
        if(isVideoFile() && fileItems != null && !fileItems.isNullOrEmpty()) {
            fileItems!![0].attribute?.indexUrl?.let {
                if (it.isNotEmpty()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 初始化，0页开始
     */
    fun initMaterial() {
        mIsInitialize = true
        lastVisitedPageNum = 0
    }

    /**
     * 修改当前操作的教材，返回true代表操作成功，返回false说明该页码的教材不存在，操作失败
     */
    fun changeOngoingPage(pageNum: Int): Boolean {
        if (fileItems == null) return false
        if (pageNum < 0) return false
        if (pageNum >= fileItems!!.size) return false
        // Only this field changes, and lastVisitedPageNum is left as it was.
        mOngoingSingleMaterial = fileItems!![pageNum]
        return true
    }

    /**
     * 返回指定页的url
     * 特别注意：如果该页有额外文件，则还有相关视频片段的信息集合
     * =null则匹配失败
     */
    fun getPresendUrlForIndex(pageNum: Int): SCPreSendingImage? {
        if (fileItems == null) return null
        if (pageNum < 0) return null
        if (pageNum >= fileItems!!.size) return null
        // A page without a fileUrl yields null even when its index is valid.
        if (fileItems!![pageNum].fileUrl != null) {
            //匹配成功
            val bigPicPresend = SCPreSendingImage(
                    fileItems!![pageNum].fileUrl!!,
                    1,
                    fileSize = (fileItems!![pageNum].fileSize ?: "0").myToLong(0L)
            )

            //回显额外信息
            val extras = fileItems!![pageNum].materialPageExtras
            // Extras with a blank fileUrl are skipped, and each kept one reuses the page's server
            // url and its own timeLine; a missing size becomes 0.
            if (extras != null && extras.isNotEmpty()) {
                val preUrl = ArrayList<SCPreSendingPPTVideo>(extras.size)

                for (subPresend in extras){
                    if(!subPresend.fileUrl.isNullOrBlank()){
                        preUrl.add(SCPreSendingPPTVideo(
                                bigPicPresend.serverUrl,
                                subPresend.fileUrl!!,
                                2,
                                subPresend.attribute?.timeLine,
                                fileSize = (subPresend.fileSize ?: "0").myToLong(0L)
                        ))
                    }
                }
                // extraFileList is set whenever extras exist, so it can end up empty if every
                // extra was skipped.
                bigPicPresend.extraFileList = preUrl
            }
            return bigPicPresend
        }
        return null
    }

    fun getAllCorrelations(): ArrayList<Correlation>? {
        // A null or empty fileItems gives null, while pages that all lack correlations give an
        // empty list.
        if (fileItems == null || fileItems!!.isEmpty()) {
            return null
        }
        var result: ArrayList<Correlation>? = arrayListOf()
        for (file in fileItems!!) {
            if (file.correlations != null && file.correlations!!.isNotEmpty()) {
                // Records where this page's correlations start in the flat list: if page one has 2
                // and page two has 3, page two gets 2.
                file.mCurrentCorrelationPosition = result!!.size
                for (sequentialCorrelation in file.correlations!!) {
                    sequentialCorrelation.mMaterialPageNumber = file.materialPageNumber
                    result!!.add(sequentialCorrelation)
                }
            }
        }
        return result
    }

}

/*
 * Holds playback state for a live-class video card and rebuilds its card list from material
 * details. updateVideoList clears mVideoList, keeps only video-clip materials, and turns each of
 * their file items into one SCVideoCardItem.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.live.videocard.SCVideoCardItem

class PlayCardBean {
    var mPlayerTopIndex = 3
    var mNumberOfReleaseReminders = 0
    var mPlayerDrawPathId = 0L

    var mVideoList = mutableListOf<SCVideoCardItem>()

    fun updateVideoList(list: List<MaterialDetailBean>){
        mVideoList.clear()
        // 只保留视频片段素材
        val materialDetails = list.filter {
            it.isVideoClipFile()
        }
        materialDetails.forEach {
            // 读出URL
            it.fileItems?.forEach {
                val name = it.fileName ?: ""
                val indexUrl = it.attribute?.indexUrl
                val fragmentUrl = it.attribute?.sliceUrlPrefix ?: ""
                // Items without an index URL are dropped, while a missing name or slice prefix
                // becomes an empty string instead.
                if (indexUrl != null) {
                    SCVideoCardItem(name, indexUrl, fragmentUrl)
                        .let {
                            mVideoList.add(it)
                        }
                }
            }
        }
    }
}

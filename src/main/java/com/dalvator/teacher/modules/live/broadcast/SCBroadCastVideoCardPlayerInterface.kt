/*
 * Receives player callbacks for a video card and opens a card from a material's first file item,
 * handing its index URL and slice prefix to the method service; of the callbacks, only a playback
 * failure does anything, writing a log line.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.PlayCardBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.live.videocard.SCVideoCardPlayerInterface

class SCBroadCastVideoCardPlayerInterface(private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService,
                                          private val mPropertyService: SCBroadCastPropertyService
) : SCVideoCardPlayerInterface {

    override fun onPlaySuccess() {
    }

    override fun onCompletion() {
    }

    override fun onCurPosition(time: Long) {
    }

    override fun onPauseSuccess() {
    }

    override fun onResumeSuccess() {
    }

    override fun onPlayFailure() {
        Logger.d("提示教师播放失败")
    }

    // ************************ method ***********************
    fun openVideo(bean: MaterialDetailBean, list: List<MaterialDetailBean>) {
        // Only the first file item is read; a missing slice prefix becomes an empty string, while
        // a missing or empty index URL aborts.
        val url: String? = bean.fileItems?.firstOrNull()?.attribute?.indexUrl
        val cutUrl: String = bean.fileItems?.firstOrNull()?.attribute?.sliceUrlPrefix ?: ""
        // 开始播放视频卡片
        Logger.d("[LiveClass] [VideoCard] url: " + url)
        if (url == null || url.isEmpty()) {
            Logger.d("[LiveClass] [VideoCard] init fail url is null materialId: " + bean.materialId)
            return
        }

        // The shared PlayCardBean is created on first use and reused afterwards, and it is updated
        // with the full given list on each open before playback starts.
        if (SCDataModelBean.mPlayCardBean == null) {
            SCDataModelBean.mPlayCardBean = PlayCardBean()
        }
        SCDataModelBean.mPlayCardBean?.updateVideoList(list)
        mMethodService.playVideoCard(url, cutUrl)
    }
}

/*
 * Holds the play state of a PPT media element, its position and size on a layer, its timing and
 * its file details. The data only goes out, through a bracketed comma list built by toString.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCStatusActionVideoPPT : SCStatusAction(SCAction.ACTION_PPT_PLAY_STATUS) {

    var playState: Int = 0
    var layerCode: Int = 0 // 图层编码
    var elementId: Int = 0 // 元素编号
    var layerWidth: Int = 0 // 图层宽度
    var layerHeight: Int = 0 // 图层高度
    var elementOriginX: Int = 0 // 元素坐标x轴
    var elementOriginY: Int = 0 // 元素坐标y轴
    var elementWidth: Int = 0 // 元素宽度
    var elementHeight: Int = 0 // 元素高度
    var startTime: Long = 0 // 开始时间
    var stopTime: Long = 0 // 暂停时间
    var fileUrl: String = "ImageUrl" // 文件地址
    var fileTitleStr: String = ""
    var baseUrl : String = ""

    override fun toString(): String {
        // The order differs from the declarations: fileUrl and fileTitleStr come before stopTime,
        // and baseUrl is last. A reader must follow this order.
        val rtn = "[-1,$mActionType,$playState,$layerCode,$elementId,$layerWidth,$layerHeight,$elementOriginX,$elementOriginY,$elementWidth,$elementHeight,$startTime,$fileUrl,$fileTitleStr,$stopTime,$baseUrl]"
        Logger.d("LiveBroadcast: SCDrawActionVideoPPT --$rtn")
        return rtn
    }
}

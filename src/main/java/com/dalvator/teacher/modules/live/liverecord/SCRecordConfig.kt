/*
 * Groups the recording width, height and left-capture width as constants.
 */
package com.dalvator.teacher.modules.live.liverecord

object SCRecordConfig {

    const val WIDTH = 920

    const val HEIGHT = 540

    //直播采集画面左侧的宽度
    const val LIVE_COLLECT_LEFT_WIDTH = 150

}

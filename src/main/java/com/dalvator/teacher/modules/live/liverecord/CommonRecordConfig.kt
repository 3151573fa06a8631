/*
 * Fixed recording size with width 960 and height 540, a 16:9 ratio.
 */
package com.dalvator.teacher.modules.live.liverecord

/**
 * record config
 */
object CommonRecordConfig {
    const val WIDTH: Int = 960
    const val HEIGHT: Int = 540
}

package com.dalvator.teacher.modules.live.communications

/**
 * One frame of a web course: its progress (the frame index the class has reached) and the frame's
 * content as the web page sent it.
 */
data class SingleWebFrame(
    var mWebFrameProgress: Int = 0,
    var mWebFrameContent: String = ""
)

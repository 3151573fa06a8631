/*
 * Pairs one video file with its duration, as one entry of VideoEditBean.videoFileList.
 */
package com.dalvator.teacher.modules.tool.video

import java.io.File

data class VideoFileBean(var file: File,var duration:Long)

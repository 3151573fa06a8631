package com.dalvator.teacher.videoedit.data

import com.dalvator.mediakit.util.VideoSourceBean

/** One row of the editor's sortable video list. */
class VideoEditBean(val videoBean: VideoSourceBean)

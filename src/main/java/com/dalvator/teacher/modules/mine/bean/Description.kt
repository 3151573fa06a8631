/*
 * Holds a title, text, and lists of image and video file briefs. Images may be null but videos may
 * not.
 */
package com.dalvator.teacher.modules.mine.bean

import com.dalvator.teacher.bean.FileBriefBean

data class Description(
    var title: String?,
    var text: String?,
    var images: List<FileBriefBean>?,
    var videos: List<FileBriefBean>
)

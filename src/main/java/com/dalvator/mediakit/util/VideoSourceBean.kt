package com.dalvator.mediakit.util

/**
 * A video of the editor's list: its file, length in milliseconds and cover image file; extra holds
 * the list's selection state (1 cover, 2 left add button, 3 right add button).
 */
class VideoSourceBean(
    val videoPath: String,
    val videoDuration: Long,
    val coverImage: String,
    var extra: Any? = null
)

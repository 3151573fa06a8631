/*
 * Requires a url; the key-node list and base url default to null.
 */
package com.dalvator.teacher.modules.live.pptplayer

data class PPTVideoPlayBean(
    var url: String,
    var keyNodeList: List<String>? = null,
    var baseUrl: String? = null
)

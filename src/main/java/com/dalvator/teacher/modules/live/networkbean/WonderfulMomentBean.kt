/*
 * Gson model with a required user_id and optional temporary video, preview and image URLs that
 * default to null in the constructor.
 */
package com.dalvator.teacher.modules.live.networkbean

import com.google.gson.annotations.SerializedName

data class WonderfulMomentBean(
        @SerializedName("user_id")
        var userId: Long,
        @SerializedName("tmp_video_url")
        var tmpVideoUrl: String? = null,
        @SerializedName("tmp_preview_url")
        var tmpPreviewUrl: String? = null,
        @SerializedName("tmp_image_url")
        var tmpImageUrl: String? = null
)

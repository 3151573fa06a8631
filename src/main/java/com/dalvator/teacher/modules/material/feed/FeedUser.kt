/*
 * Gson model of a feed author's id, nickname and image address; every field may be null.
 */
package com.dalvator.teacher.modules.material.feed

import com.google.gson.annotations.SerializedName

data class FeedUser(

        @SerializedName("user_id")
        var user_id: String?,
        @SerializedName("user_nick_name")
        var userNickName: String?,
        @SerializedName("image_file_addr")
        var imageFileAddr: String?
)

/*
 * Gson model of one feed entry; feed_id maps by its own field name, and every field may be null.
 */
package com.dalvator.teacher.modules.material.feed

import com.google.gson.annotations.SerializedName

data class FeedBean(
    var feed_id: String?,
    @SerializedName("post")
    var post: Post?,
    @SerializedName("origin_post")
    var originPost: List<Any>?
)

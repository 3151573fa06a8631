/*
 * Gson model for one feed entry, with each property read from the JSON key named in its
 * SerializedName. All fields are nullable vars.
 */
package com.dalvator.teacher.modules.material.feed

import com.google.gson.annotations.SerializedName

data class Post(
    @SerializedName("publish_time") var publishTime: String?,
    @SerializedName("publish_time_msg") var publishTimeMsg: String?,
    @SerializedName("feed_msg") var feedMsg: FeedMsg?,
    @SerializedName("content") var content: FeedContent?,
    @SerializedName("post_type") var postType: Int?,
    @SerializedName("user") var user: FeedUser?
) {
    companion object {

        /**
         * These match postType values 1 to 4. A null postType, or any other number, matches none
         * of them.
         */
        const val POST_TYPE_TEXT = 1
        const val POST_TYPE_IMAGE = 2
        const val POST_TYPE_VIDEO = 3
        const val POST_TYPE_COURSE = 4
    }
}

/*
 * A Gson-mapped feed page: nullable offset, no-more-data flag and FeedBean list.
 */
package com.dalvator.teacher.modules.material.feed

import com.google.gson.annotations.SerializedName

data class FeedListBean(

        @SerializedName("offset") var offset: String?,
        @SerializedName("no_more_date") var noMoreDate: Boolean?,
        @SerializedName("feeds") var feeds: MutableList<FeedBean>?
)

/*
 * Thin wrapper that turns plain arguments into the form maps MaterialFeedApi expects and forwards
 * them, returning the Retrofit Response unchanged for the caller to unwrap.
 */
package com.dalvator.teacher.modules.material.feed

import com.dalvator.common.platform.http.HttpEntity
import retrofit2.Response
import retrofit2.Retrofit

class MaterialFeedService(private val retrofit: Retrofit) {

    /**
     * Created on first use from the injected Retrofit, then reused for every later call.
     */
    private val api: MaterialFeedApi by lazy {
        retrofit.create(MaterialFeedApi::class.java)
    }

    suspend fun requestUserFeeds(targetUserId: String, offset: String? = null): Response<HttpEntity<FeedListBean>> {
        return api.requestUserFeeds(MaterialFeedApi.createRequestUserFeedsParams(targetUserId, offset))
    }

    suspend fun deleteUserFeed(feedId: String): Response<HttpEntity<Any>> {
        return api.deleteUserFeed(MaterialFeedApi.createDeleteUserFeed(feedId))
    }
}

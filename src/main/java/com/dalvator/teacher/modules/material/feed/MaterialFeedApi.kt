/*
 * Declares Retrofit form-POST endpoints for listing and deleting a user's feeds. Companion helpers
 * build each field map on top of the shared teacher base parameters. Callers pass a helper's map
 * straight to the matching suspend method, which returns the raw Retrofit Response wrapping an
 * HttpEntity.
 */
package com.dalvator.teacher.modules.material.feed

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.teacher.core.di.TeacherBaseApi
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MaterialFeedApi {
    companion object {
        private fun createBaseParams(): MutableMap<String, String> {
            return TeacherBaseApi.createBaseParams()
        }

        private fun createBaseWithPageSizeParams(): MutableMap<String, String> {
            return createBaseParams().apply {
                put("pageSize", 20.toString())
            }
        }

        /**
         * A null offset leaves the key out of the form rather than sending an empty value.
         */
        fun createRequestUserFeedsParams(targetUserID: String, offset: String? = null): Map<String, String> {
            return createBaseParams().apply {
                put("targetUserID", targetUserID)
                if (offset != null) {
                    put("offset", offset.toString())
                }
            }
        }

        /**
         * Sends the id under the feedID form key alongside the base params.
         */
        fun createDeleteUserFeed(feedId: String): Map<String, String> {
            return createBaseParams().apply {
                put("feedID", feedId)
            }
        }
    }

    @FormUrlEncoded
    @POST("biz_hq/edu/user/getUserFeeds")
    suspend fun requestUserFeeds(@FieldMap map: Map<String, String>): Response<HttpEntity<FeedListBean>>


    @FormUrlEncoded
    @POST("biz_hq/edu/user/deleteUserFeed")
    suspend fun deleteUserFeed(@FieldMap map: Map<String, String>): Response<HttpEntity<Any>>
}

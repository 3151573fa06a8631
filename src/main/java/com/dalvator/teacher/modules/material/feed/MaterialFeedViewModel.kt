/*
 * Exposes feed-list loading and feed deletion to the UI. Each method runs its service call through
 * httpRequest and posts the success result to its LiveData. On failure it logs the error and hands
 * it to handleFailure.
 */
package com.dalvator.teacher.modules.material.feed

import androidx.lifecycle.MutableLiveData
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.Logger

class MaterialFeedViewModel(private val service: MaterialFeedService) : BaseViewModel() {
    companion object {
        const val TAG = "MaterialFeedViewModel"
    }

    var requestUserFeedsSuccess = MutableLiveData<FeedListBean>()
    var deleteFeedSuccess = MutableLiveData<FeedBean>()


    fun requestUserFeeds(targetUserId: String, offset: String? = null) {

        httpRequest({
            service.requestUserFeeds(targetUserId, offset)
        }, {
            requestUserFeedsSuccess.value = it
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }


    /**
     * Publishes the bean passed in rather than the response body, so observers receive the same
     * item the caller named; only feedId is sent to the server.
     */
    fun deleteFeed(deleteFeedBean: FeedBean,feedId: String) {

        httpRequest({
            service.deleteUserFeed(feedId)
        }, {
            deleteFeedSuccess.value = deleteFeedBean
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }
}

/*
 * Routes a feed item by its post type: a video post opens the video player only when every link
 * from post down to the file URL is non-null, and if any is null nothing opens.
 */
package com.dalvator.teacher.modules.material.feed

import android.app.Activity
import com.dalvator.teacher.platform.navigation.Navigator

object MaterialFeedNavigator {

    fun showFeedMaterialDetail(activity: Activity, bean: FeedBean) {
        val postType = bean.post?.postType
        if (postType == Post.POST_TYPE_VIDEO) {
            bean.post?.content?.video?.fileUrl?.let {
                Navigator.showVideoPlayerActivity(activity, it)
            }
        } else if (postType == Post.POST_TYPE_COURSE) {
            bean.post?.content?.courseSchedule?.isFinishCourse()
        }
    }
}

/*
 * Binds one course recording row. Tapping the row opens the video player on the recording's
 * fileUrl. Tapping the share text opens a web share dialog built from the recording's shareUrl,
 * the course content and a preview image. Both actions need the adapter's context to be a
 * BaseActivity and do nothing otherwise.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.platform.navigation.Navigator

class CourseRecordVideoViewHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {
    companion object{
        @JvmField
        val layoutId = R.layout.item_of_course_record_video
    }

    private val shareTV = rootView.findViewById<TextView>(R.id.shareTV)

    fun setViewData(dataBean: CourseRecordData) {
        rootView.setNoDoubleClickCallback {
            val recordURL = dataBean.recordBean.fileUrl
            val context = mAdapter.context
            // A null fileUrl makes the tap do nothing, and so does a context that is not a
            // BaseActivity.
            if(recordURL != null && context is BaseActivity){
                Navigator.showVideoPlayerActivity(context, recordURL)
            }
        }


        shareTV.setNoDoubleClickCallback {
            val recordBean = dataBean.recordBean
            val courseContent = dataBean.courseContent
            val attribute = recordBean.attribute
            // The preview image URL is null when the recording has no attribute or no preview
            // image.
            val fileUrl = attribute?.previewImage?.fileUrl
            if(mAdapter.context is BaseActivity){
                ShareHelper.showShareDialogWithShareWeb(mAdapter.context as BaseActivity,
                    ShareInfo.newH5ShareInfo(
                        recordBean.shareUrl,
                        courseContent,
                        fileUrl,
                        "课程回放"))
            }

        }

    }
}

/*
 * Builds an off-screen course-sharing card and hands it to a share dialog. createView inflates the
 * card layout and fills the inviter's name, avatar and QR image from LoginManager. It then fills
 * the title, course name, time range, schedule number and subject lines from whichever CourseBean
 * or CourseDetailOutClassBean is passed. The card's width is fixed to the screen width minus 40dp
 * so the view has a known drawing size. show passes that view to ShareHelper, so createView must
 * run first on the same instance.
 */
package com.dalvator.teacher.modules.coach.course.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.loadUserCircleIcon
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

/**
 * Holds the activity that supplies screen metrics and hosts the share dialog; its application
 * context is used for inflation.
 */
class CourseShareView {
    val activity: BaseActivity
    /**
     * Assigned only in createView, and each call replaces it with a newly inflated view; show
     * reads it, so calling show first throws an uninitialised-property error.
     */
    private lateinit var mShareView: View

    constructor(activity: BaseActivity) {
        this.activity = activity
    }

    /**
     * Both beans are optional. If both are given, classBean is applied second and overwrites the
     * title, course name, time and subject lines. If neither is given, only the inviter fields and
     * QR image are set. Returns this so a caller can chain show().
     */
    fun createView(
        bean: CourseBean? = null,
        classBean: CourseDetailOutClassBean? = null
    ): CourseShareView {

        // Inflating with a null parent drops the root layout params from the XML, which is why
        // explicit params are set at the end.
        mShareView = LayoutInflater.from(activity.applicationContext)
            .inflate(R.layout.my_share_dialog, null)
        val tvUserName: TextView =
            mShareView.findViewById(R.id.tv_user_name)
        val tvTitle: TextView = mShareView.findViewById(R.id.tv_node2)
        val subjectInfoTextView: TextView =
            mShareView.findViewById(R.id.subject_info)
        val subjectInfoTextView2: TextView =
            mShareView.findViewById(R.id.subject_info2)
        val tvCourseName: TextView =
            mShareView.findViewById(R.id.tv_course_name)
        val tvCourseTime: TextView =
            mShareView.findViewById(R.id.tv_course_time)
        val teacherNameTextView: TextView =
            mShareView.findViewById(R.id.teacher_name)
        val courseScheduleIdTextView: TextView =
            mShareView.findViewById(R.id.course_schedule_id)
        val teacherAvatar: ImageView =
            mShareView.findViewById(R.id.teacher_avatar)
        val userAvatarImageView: ImageView =
            mShareView.findViewById(R.id.sharer_avatar)
        val imgQr: ImageView = mShareView.findViewById(R.id.img_qr)

        // A null or empty invitation QR URL falls back to the bundled download QR drawable.
        if (LoginManager.getInvitationQrcodeUrl().isNullOrEmpty()) {
            imgQr.loadFromUrl(R.drawable.app_download_qr)
        } else {
            imgQr.loadFromUrl(LoginManager.getInvitationQrcodeUrl())
        }


        tvUserName.text = LoginManager.getUserName() + " 邀请你"

        teacherNameTextView.text = LoginManager.getUserName()
        teacherAvatar.loadUserCircleIcon(LoginManager.getUserImageUrl(), 20f)
        userAvatarImageView.loadUserCircleIcon(LoginManager.getUserImageUrl(), 20f)


        // Title rule: for a public view, a free course gets the free-tuition title and a paid one
        // gets the search-by-course-number title. Otherwise, an open bystander switch or a free
        // course gets the free-tuition title. For example, a non-public paid course with the
        // bystander switch on shows the free-tuition title.
        bean?.run {
            when {
                isPublicViewShow() -> when {
                    !isCourseFree() -> {
                        tvTitle.text = "搜课程编号来上课"
                    }
                    else -> {
                        tvTitle.text = "免学费听直播课"
                    }
                }
                else -> when {
                    isOpenBystanderSwitch() || isCourseFree() -> {
                        tvTitle.text = "免学费听直播课"
                    }
                    else -> {
                        tvTitle.text = "搜课程编号来上课"
                    }
                }
            }

            tvCourseName.text = courseContent ?: ""
            // The month-day goes on the first line, then the start string and an end time found by
            // adding courseDuration minutes to courseTime. A null duration counts as 0, so the end
            // equals the start.
            tvCourseTime.text =
                TimeUtils.getMDStr(this.courseTime) + "\n" + this.courseTimeStr + " - " + TimeUtils.getMStr(
                    TimeUtils.addMin(
                        this.courseTime,
                        courseDuration ?: 0
                    )
                )
            courseScheduleIdTextView.text = "课程编号：" + this.courseScheduleId

            // With a null or empty list, both subject lines are hidden. With one entry, only the
            // second line shows it. With two, the first and second entries fill the first and
            // second lines.
            val maxTwoList = getMaxTwoCourseScheduleInfoList()

            if (maxTwoList.isNullOrEmpty()) {
                subjectInfoTextView.beGone()
                subjectInfoTextView2.beGone()
            }

            if (!maxTwoList.isNullOrEmpty()) {
                when (maxTwoList.size) {
                    1 -> {
                        subjectInfoTextView.beGone()
                        subjectInfoTextView2.beVisible()
                        subjectInfoTextView2.text = maxTwoList[0]
                    }
                    2 -> {
                        subjectInfoTextView.beVisible()
                        subjectInfoTextView2.beVisible()
                        subjectInfoTextView.text = maxTwoList[0]
                        subjectInfoTextView2.text = maxTwoList[1]
                    }
                }
            }
        }

        // The same title rule as for CourseBean is applied to this bean's flags.
        classBean?.run {
            when {
                isPublicViewShow() -> when {
                    !isCourseFree() -> {
                        tvTitle.text = "搜课程编号来上课"
                    }
                    else -> {
                        tvTitle.text = "免学费听直播课"
                    }
                }
                else -> when {
                    isOpenBystanderSwitch() || isCourseFree() -> {
                        tvTitle.text = "免学费听直播课"
                    }
                    else -> {
                        tvTitle.text = "搜课程编号来上课"
                    }
                }
            }

            tvCourseName.text = courseContent ?: ""
            var courseStartTime = courseTime
            if (!courseStartTime.isNullOrEmpty() && courseStartTime.length > 3) {
                courseStartTime = courseStartTime.substring(0, courseStartTime.length - 3)
            }
            // Unlike the CourseBean branch, the end comes directly from courseEndTime, and the
            // start is formatted from courseTime, not from a preformatted string.
            tvCourseTime.text =
                TimeUtils.getMDStr(this.courseTime) + "\n" + TimeUtils.getMStr(this.courseTime) + " - " + TimeUtils.getMStr(
                    this.courseEndTime
                )
            courseScheduleIdTextView.text = "课程编号：" + this.courseScheduleId

            courseMoreDetail?.subjectName
            val subjectName = courseMoreDetail?.subjectName
            // The subject name goes to the second line and the grade name to the first; each line
            // is hidden on its own when its value is null or empty.
            if (!subjectName.isNullOrEmpty()) {
                subjectInfoTextView2.beVisible()
                subjectInfoTextView2.text = courseMoreDetail?.subjectName
            } else subjectInfoTextView2.beGone()

            val gradeName = courseMoreDetail?.gradeName
            if (!gradeName.isNullOrEmpty()) {
                subjectInfoTextView.beVisible()
                subjectInfoTextView.text = courseMoreDetail?.gradeName
            } else subjectInfoTextView.beGone()
        }

        // 设置宽度为生成View的绘制宽度
        val width = (DisplayUtils.getScreenWidthPixels(activity)
                - DisplayUtils.dp2px(activity, 40f))
        // The width is the screen width minus 40dp, and the height wraps the content. For example,
        // with a 1080px screen at density 3 the width is 1080 − 120 = 960px.
        val layoutParams = RelativeLayout.LayoutParams(
            width,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        mShareView.setLayoutParams(layoutParams)
        return this
    }

    /**
     * Needs a prior createView call on this instance, since it passes the view built there.
     */
    fun show() {
        ShareHelper.showShareDialogWithShareView(activity, mShareView)
    }
}

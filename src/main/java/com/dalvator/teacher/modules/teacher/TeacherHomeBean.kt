/*
 * Gson model of the teacher home response, holding profile details, recent courses and feed data
 * under snake_case JSON keys.
 */
package com.dalvator.teacher.modules.teacher

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.modules.material.feed.FeedCourseBean
import com.dalvator.teacher.modules.material.feed.FeedListBean
import com.dalvator.teacher.modules.mine.bean.LecturerUserInfoBean

/**
 * Every field is nullable and defaults to null, so each part needs a null check before use.
 */
open class TeacherHomeBean(
    /**
     * 用户全量详情
     */
    @SerializedName("lecturer_user_info")
    var lecturerUserInfo: LecturerUserInfoBean? = null,

    /**
     * 最近课程
     */
    @SerializedName("course_schedules")
    var courseSchedules: List<FeedCourseBean>? = null,

    /**
     * 学程单数据
     */
    @SerializedName("user_feeds")
    var userFeeds: FeedListBean? = null
)

/*
 * Carries the fields of one course schedule record, with the cup, hand-pick and hand-raise counts
 * defaulting to zero.
 */
package com.dalvator.teacher.modules.mine.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CourseSchedule(
        var bonus_magnification_rate: Int,
        var course_content: String,
        var course_id: String,
        var course_schedule_id: String,
        var course_time: String,
        var current_size: String,
        var gold_cup_num: Int = 0,
        var hand_pick_num: Int = 0,
        var hand_raise_num: Int = 0,
        var learn_situation: LearnSituation,
        var lecture_teacher_id: String,
        var part_status: String,
        var participant_user_id: String,
        var silver_cup_num: Int = 0
) : Parcelable

/*
 * Describes one invited user on top of UserBriefInfoBean, adding teaching and class-hour figures,
 * the inviter's profit and its note, a validity flag, a remark name and an amount. Each field is
 * mapped to a snake_case key by @SerializedName.
 */
package com.dalvator.teacher.modules.mine.bean

import com.google.gson.annotations.SerializedName

/**
 * The Kotlin defaults apply only when this class is built in Kotlin; remarkName and amount have no
 * default, so such callers must pass them. classHourDone is a String, while classHourDoneThreshold
 * is an Int.
 */
class InviteUserBean (
        /**教学时长  */
        @SerializedName("teach_hour")
        val teachHour: String = "0",
        /**上课时长  */
        @SerializedName("student_online_time_length")
        val onLineTime: String = "0",

        /**  上课课时   */
        @SerializedName("class_hour_done")
        val classHourDone: String = "0.0",
        /**	 上课课时门槛   */
        @SerializedName("class_hour_done_threshold")
        val classHourDoneThreshold: Int = 5,

        /**  已获取邀请收益   */
        @SerializedName("profits_for_inviter")
        val profitsForInviter: Int = 0,
        /**	 收益说明   */
        @SerializedName("profits_for_inviter_info")
        val profitsForInviterInfo: String = "",
        /**  是否符合邀请收益条件   */
        @SerializedName("valid")
        val valid: Int = 0,
        /**老师为学生添加的备注名称**/
        @SerializedName("remark_name")
        val remarkName: String?,
        @SerializedName("amount")
        val amount: Int
) : UserBriefInfoBean ()

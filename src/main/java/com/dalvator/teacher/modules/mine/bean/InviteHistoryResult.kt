/*
 * Holds invited users together with profit and royalty figures, each amount paired with a message
 * string. Gson reads each property from the snake_case JSON key named in its @SerializedName
 * annotation.
 */
package com.dalvator.teacher.modules.mine.bean

import com.google.gson.annotations.SerializedName

/**
 * This is a plain class, not a data class, so it has no generated equals, hashCode, toString or
 * copy.
 */
class InviteHistoryResult(
        @SerializedName("invited_users")
        val invitedUsers: List<InviteUserBean>,

        @SerializedName("total_profit")
        val totalProfit: Int,

        @SerializedName("estimate_profit")
        val estimateProfit: Int,

        @SerializedName("royalty_msg")
        val royaltyMsg: String,

        @SerializedName("activity_info")
        val activityInfo: String,

        @SerializedName("royalty_of_teaching")
        val royaltyOfTeaching: Int,

        @SerializedName("royalty_of_teaching_msg")
        val royaltyOfTeachingMsg: String,

        @SerializedName("royalty_of_invitation")
        val royaltyOfInvitation: Int,

        @SerializedName("royalty_of_invitation_msg")
        val royaltyOfInvitationMsg: String
)

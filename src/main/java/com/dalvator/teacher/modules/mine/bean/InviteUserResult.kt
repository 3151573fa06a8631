/*
 * Groups invited users with a count and a total amount.
 */
package com.dalvator.teacher.modules.mine.bean

class InviteUserResult(
        val count: Int,
        val total_amount: Int,
        val invited_users: List<InviteUserBean>
)

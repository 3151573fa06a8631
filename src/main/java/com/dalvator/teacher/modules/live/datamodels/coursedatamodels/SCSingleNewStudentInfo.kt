/*
 * Holds one newly joined student's id, role and nickname. toString prints them as a parenthesised
 * tuple with the nickname Base64-encoded.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import android.util.Base64

data class SCSingleNewStudentInfo(
    var mUserID: String,
    var role: Int,
    var mNickName: String
) {
    override fun toString(): String {
        return "($mUserID,$role,${Base64.encodeToString(mNickName.toByteArray(), Base64.DEFAULT)})"
    }
}

/*
 * Holds one status interval of a given type for a user, with a nullable start s and end e. getItem
 * returns it only when both are set.
 */
package com.dalvator.teacher.modules.live.datamodels.statistics

import com.google.gson.annotations.SerializedName

data class SingleStudentStatus(
        @SerializedName("user_id")
        var userId: Long,
        var type: Int,
        var s: Long?,
        var e: Long?
) {
    /***
     * 判断得到无空数据
     **/
    fun getItem(): SingleStudentStatus? {
        return if (s != null && e != null) {
            this
        } else {
            null
        }
    }
}

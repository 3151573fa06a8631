/*
 * Holds a team list response parsed by Gson from its count and data keys, and turns the text count
 * into a number through getTeamCount.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.utils.Logger

/**
 *    我的团队列表
 */
data class MaterialTeamListWrapBean(
    @SerializedName("count") var count: String?,
    @SerializedName("data") var data: List<MaterialTeamBean>?
) {
    override fun toString(): String {
        return "MaterialTeamListWrapBean(count='$count', data=$data)"
    }

    // 如果解析数据失败，返回 -1
    fun getTeamCount(): Int {
        // The fallback given to myToInt is 0; the -1 result comes only when the call throws.
        return try {
            // 直接解析字符串可能出现异常
            count.myToInt(0)
        } catch (e: Exception) {
            // Logging and returning instead of rethrowing keeps a bad count from reaching the
            // caller.
            Logger.e("toInt()    error!")
            -1
        }
    }
}

/*
 * A Gson-mapped tuition summary that pairs an income string with an optional, mutable list of
 * SimpleThreeItem detail rows.
 */
package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName

data class Tuition(
    /**
     * income = 用户已经办理月卡的总人数
     */
    @SerializedName("income") var income: String? = null,
    /**
     * items = 已办理月卡的详细数据
     */
    @SerializedName("items") var items: MutableList<SimpleThreeItem>?= null
)

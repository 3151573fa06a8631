/*
 * Gson model of the class-list reply: a count plus classes under JSON key "class".
 */
package com.dalvator.teacher.modules.mine.addressbook.myclass

import com.google.gson.annotations.SerializedName

data class ClassListBean(
        @SerializedName("count")
        var count: Int? = null,
        @SerializedName("class")
        var classList: MutableList<ClassBriefBean>? = null
)

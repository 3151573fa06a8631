/*
 * Gson-mapped comment that pairs a numeric type with a file payload; both default to null, and the
 * class is open for subclassing.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.bean.FileBaseBean

open class Comment(
    @SerializedName("type")
    var type: Int? = null,

    @SerializedName("data")
    var data: FileBaseBean? = null
) {

    override fun toString(): String {
        return "Comment(type=$type, data=$data)"
    }


}

/*
 * A Gson-mapped entry that pairs an optional file with its type and name. Its editStatus marks it
 * as a local file when it is 2, 3 or 4.
 */
package com.dalvator.teacher.bean

import com.google.gson.annotations.SerializedName

open class Correlation(@SerializedName("type") var type: Int? = null,
                       @SerializedName("data") var data: FileBaseBean? = null,
                       @SerializedName("name") var name: String? = null,
                       var editStatus: Int = 0) {

    companion object {
        const val TYPE_DEFAULT = 1
    }

    var mMaterialPageNumber: String? = null

    // 编辑状态为 2、3、4 时表示本地文件
    fun isLocalFile():
            Boolean = editStatus == 2 || editStatus == 3 || editStatus == 4
}

/*
 * Gson-mapped snapshot details: a count kept as a string and a nullable list of image file
 * entries.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.bean.FileBaseBean

class SCSnapShotDetailBean(
    @SerializedName("count")
    var count: String? = null,
    @SerializedName("images")
    var images: ArrayList<FileBaseBean>? = null
)

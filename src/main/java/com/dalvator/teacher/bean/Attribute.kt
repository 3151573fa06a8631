/*
 * Media attributes that Gson reads under the serialized snake_case keys and that can be passed
 * between Android components as a Parcelable.
 */
package com.dalvator.teacher.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Attribute(
    @SerializedName("width")
    var width: String? = null,
    @SerializedName("height")
    var height: String? = null,
    @SerializedName("duration")
    var duration: String? = null,
    @SerializedName("file_name")
    var fileName: String? = null,
    @SerializedName("source")
    var source: String? = null,
    @SerializedName("duration_info_list")
    var duration_info_list: List<String>? = null,
    @SerializedName("preview_image")
    var previewImage: PreviewImage? = null,
    @SerializedName("time_line")
    var timeLine: List<String>? = null,
    @SerializedName("index_url")
    var indexUrl: String? = null,
    @SerializedName("slice_url_prefix")
    var sliceUrlPrefix: String? = null
) : Parcelable

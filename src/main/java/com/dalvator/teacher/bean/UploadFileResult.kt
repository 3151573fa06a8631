/*
 * Carries the result of a file upload as a data class that Gson can fill from a JSON reply.
 */
package com.dalvator.teacher.bean

import com.google.gson.annotations.SerializedName

/**
 * The three ids are nullable, so a missing key leaves null. Fields without SerializedName bind to
 * JSON keys spelled exactly like their names.
 */
data class UploadFileResult(@SerializedName("raw_material_id") var rawMaterialId:Int?,
                            @SerializedName("file_id") var fileId:Int?,
                            @SerializedName("material_id") var materialId:Int?,
                            var file_url:String,
                            var voiceDuration:Double,
                            var voiceSize:Int,
                            var localPath:String?)

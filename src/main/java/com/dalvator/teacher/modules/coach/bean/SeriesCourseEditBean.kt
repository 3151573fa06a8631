/*
 * Carries the editable fields of a series course for JSON exchange through Gson, with each
 * property's JSON key set by @SerializedName.
 */
package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Gson can use
 * it, which leaves unset numbers at -1 and strings at null.
 */
data class SeriesCourseEditBean (

    @SerializedName("userID") var userID:String? = DEFAULT_STRING,
    @SerializedName("userToken") var userToken:String? = DEFAULT_STRING,
    @SerializedName("courseID") var courseID:String? = DEFAULT_STRING,
    @SerializedName("courseName") var courseName:String? = DEFAULT_STRING,
    @SerializedName("subject") var subject:Int = DEFAULT_INT,
    @SerializedName("grade") var grade:Int = DEFAULT_INT,
    @SerializedName("courseCategoryType") var courseCategoryType:Int = DEFAULT_INT,
    @SerializedName("courseTerm") var courseTerm:Int = DEFAULT_INT,
    @SerializedName("teachingMaterial") var teachingMaterial:Int = DEFAULT_INT,
    @SerializedName("difficultIndex") var difficultIndex:Int = DEFAULT_INT,
    @SerializedName("provinceID") var provinceID:Int = DEFAULT_INT,
    @SerializedName("cityID") var cityID:Int = DEFAULT_INT,
    @SerializedName("teachingTargetComments") var teachingTargetComments:String? = DEFAULT_STRING,
    @SerializedName("teachingTargetImages") var teachingTargetImages:List<Map<String,String>>? = DEFAULT_STRING
){
    companion object{
        const val DEFAULT_INT = -1
        /**
         * Its type is Nothing?, so the same null can serve as the default for both the String?
         * fields and the List field.
         */
        val DEFAULT_STRING = null
    }
}

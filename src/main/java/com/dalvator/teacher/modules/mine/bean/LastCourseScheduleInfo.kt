/*
 * Holds the latest course schedule entry as nullable strings read from snake_case keys, and can be
 * passed between Android components as a Parcelable. The helper methods turn the bystander flag
 * into a label and a color, and trim courseTime for display. The parcel constructor and
 * writeToParcel must handle the fields in the same order.
 */
package com.dalvator.teacher.modules.mine.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dalvator.common.extensions.getColorExt
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R

data class LastCourseScheduleInfo(
        @SerializedName("course_id")
        var courseId: String? = null,

        @SerializedName("course_schedule_id")
        var courseScheduleId: String? = null,

        @SerializedName("course_time")
        var courseTime: String? = null,

        @SerializedName("state_info")
        var stateInfo: String? = null,

        @SerializedName("course_content")
        var courseContent: String? = null,

        @SerializedName("bystander")
        var bystander: String? = null,

        @SerializedName("course_online_time_length")
        var courseOnlineTimeLength: String? = null

) : Parcelable {

    /**
     * Only the exact string "0" gives the formal-student label; null and every other value give
     * the auditor label.
     */
    fun getStudnetTypeStr(): String {
        return if (bystander == "0") "正式生" else "旁听生"
    }

    /**
     * Picks between two color resources through isBystander, so it always agrees with the label
     * above.
     */
    fun getStudentTypeColor(): Int {
        return if (isBystander()) {
            DalvaTorApplication.appContext.getColorExt(R.color.color_contact_type_bystand_mark)
        }else {
            DalvaTorApplication.appContext.getColorExt(R.color.color_contact_type_formal_mark)
        }
    }

    /**
     * True for null and for every value except "0".
     */
    fun isBystander(): Boolean {
        return !(bystander == "0")
    }

    /**
     * Drops the first 5 and last 3 characters. A 19-character value keeps characters 5 to 15. Null
     * or empty gives "". Any other value shorter than 8 characters throws
     * StringIndexOutOfBoundsException.
     */
    // Read as a property by its callers, called as getCourseTimeStr() by others.
    val courseTimeStr: String
        @JvmName("courseTimeStrProperty") get() = getCourseTimeStr()

    fun getCourseTimeStr(): String {
        val str = courseTime
        if (str == null || str.isEmpty()) return ""
        return str.substring(5, str.length - 3)
    }

    /**
     * Reads the seven strings in the order writeToParcel writes them; if either side is reordered,
     * the values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(courseId)
        parcel.writeString(courseScheduleId)
        parcel.writeString(courseTime)
        parcel.writeString(stateInfo)
        parcel.writeString(courseContent)
        parcel.writeString(bystander)
        parcel.writeString(courseOnlineTimeLength)
    }

    /**
     * None of the fields is a file descriptor, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android finds the static CREATOR field it needs to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<LastCourseScheduleInfo> {
        override fun createFromParcel(parcel: Parcel): LastCourseScheduleInfo {
            return LastCourseScheduleInfo(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<LastCourseScheduleInfo?> {
            return arrayOfNulls(size)
        }
    }
}

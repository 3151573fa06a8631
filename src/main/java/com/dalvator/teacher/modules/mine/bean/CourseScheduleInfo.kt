/*
 * Carries course counts and the most recent schedule entry decoded by Gson, passes them through a
 * Parcel, and builds two display strings from them. Each nullable Int is written as a presence
 * flag plus its value, and the strings are written directly. The nested LastCourseScheduleInfo
 * goes through its own writeToParcel and CREATOR. The read order in createFromParcel must
 * therefore match the write order field by field.
 */
package com.dalvator.teacher.modules.mine.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CourseScheduleInfo(
        @SerializedName("formal_count")
        var formalCount: Int? = null,

        /**
         * 旁听数
         */
        @SerializedName("bystander_count")
        var bystanderCount: Int? = null,

        @SerializedName("miss_count")
        var missCount: Int? = null,

        /**
         * 完成数
         */
        @SerializedName("finish_count")
        var finishCount: String? = null,

        /**
         * 未完成数
         */
        @SerializedName("unfinish_count")
        var unfinishCount: String? = null,
        /**
         * 课程总数
         */
        @SerializedName("total_count")
        var totalCount: Int? = null,

        @SerializedName("last_course_schedule_info")
        var lastCourseScheduleInfo: LastCourseScheduleInfo? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CourseScheduleInfo> {
            override fun createFromParcel(parcel: Parcel): CourseScheduleInfo {
                // Arguments are read in constructor order, which matches writeToParcel. The last
                // one reads a flag and only then lets LastCourseScheduleInfo parse its own fields
                // from the same parcel.
                return CourseScheduleInfo(
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        if (parcel.readInt() != 0) LastCourseScheduleInfo.CREATOR.createFromParcel(parcel) else null
                )
            }

            override fun newArray(size: Int): Array<CourseScheduleInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (formalCount != null) 1 else 0)
        formalCount?.let { parcel.writeInt(it) }
        parcel.writeInt(if (bystanderCount != null) 1 else 0)
        bystanderCount?.let { parcel.writeInt(it) }
        parcel.writeInt(if (missCount != null) 1 else 0)
        missCount?.let { parcel.writeInt(it) }
        parcel.writeString(finishCount)
        parcel.writeString(unfinishCount)
        parcel.writeInt(if (totalCount != null) 1 else 0)
        totalCount?.let { parcel.writeInt(it) }
        parcel.writeInt(if (lastCourseScheduleInfo != null) 1 else 0)
        // The nested fields follow directly with no class name, because the reader calls
        // LastCourseScheduleInfo.CREATOR itself.
        lastCourseScheduleInfo?.writeToParcel(parcel, 0)
    }

    /**
     * Null counts show as 0. For example, formal 3, bystander 2 and miss null give "上课5节 … 缺勤0节",
     * with the fixed spaces kept as layout.
     */
    // Read as a property by its callers, called as getCourseCountStr() by others.
    val courseCountStr: String
        /**
         * The JvmName keeps this getter from taking the JVM name getCourseCountStr, which the
         * function below already has.
         */
        @JvmName("courseCountStrProperty") get() = getCourseCountStr()

    fun getCourseCountStr(): String {
        return "上课${(formalCount ?: 0) + (bystanderCount ?: 0)}节                    缺勤${missCount ?: 0}节"
    }

    // Read as a property by its callers, called as getLastCourseStr() by others.

    val lastCourseStr: String

        /**
         * Renamed for the same reason, to avoid a clash with getLastCourseStr().
         */
        @JvmName("lastCourseStrProperty") get() = getLastCourseStr()


    fun getLastCourseStr(): String {
        if (lastCourseScheduleInfo == null) {
            return "无最近课程"
        }
        // The safe calls stay because a mutable property is not smart-cast after the null check. A
        // null time or content becomes an empty string, so the text still has the prefix and the
        // three spaces.
        return "最近课程：${lastCourseScheduleInfo?.courseTimeStr ?: ""}   ${lastCourseScheduleInfo?.courseContent ?: ""}"
    }


}

/*
 * Holds one course schedule entry that Gson maps from JSON, and lets it pass through a Parcel.
 * writeToParcel and CREATOR.createFromParcel must stay in step. The nullable Int goes first behind
 * a presence flag, then the seven strings follow in constructor order. Adding, removing or
 * reordering a field means changing both sides in the same way.
 */
package com.dalvator.teacher.modules.mine.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

open class CourseScheduleCourseBean(
        //是否在课中
        @SerializedName("is_in")
        var isIn: Int? = -1,
        @SerializedName("course_id")
        var courseId: String? = "",
        @SerializedName("course_schedule_id")
        var courseScheduleId: String? = "",
        @SerializedName("state_info")
        var stateInfo: String? = "",
        @SerializedName("teacher_info")
        var teacherInfo: String? = "",
        @SerializedName("subject_info")
        var subjectInfo: String? = "",
        @SerializedName("allow_bystander")
        var allowBystander: String? = "",
        @SerializedName("course_schedule_status")
        var courseScheduleStatus: String? = ""
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CourseScheduleCourseBean> {
            override fun createFromParcel(parcel: Parcel): CourseScheduleCourseBean {
                // A presence flag of 0 restores isIn as null, not the -1 default. For isIn 1 the
                // parcel holds the ints 1, 1, and for null it holds just 0.
                return CourseScheduleCourseBean(
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<CourseScheduleCourseBean?> {
                return arrayOfNulls(size)
            }
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag comes first so the reader knows whether a second int follows.
        parcel.writeInt(if (isIn != null) 1 else 0)
        isIn?.let { parcel.writeInt(it) }
        parcel.writeString(courseId)
        parcel.writeString(courseScheduleId)
        parcel.writeString(stateInfo)
        parcel.writeString(teacherInfo)
        parcel.writeString(subjectInfo)
        parcel.writeString(allowBystander)
        parcel.writeString(courseScheduleStatus)
    }
}

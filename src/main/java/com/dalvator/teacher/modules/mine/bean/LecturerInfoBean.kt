/*
 * Holds a lecturer's user info and course schedules as Gson fills them from JSON. Both nested
 * objects are passed between Android components as one Parcelable, written and read in a fixed
 * order.
 */
package com.dalvator.teacher.modules.mine.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class LecturerInfoBean(
    @SerializedName("lecturer_user_info")
    var lecturerUserInfo: LecturerUserInfoBean? = null,
    @SerializedName("course_schedules")
    var courseSchedules: CourseSchedulesBean? = null
) : Parcelable {
    /**
     * Reads the two nested objects in the same order writeToParcel writes them. Swapping either
     * side would put each value into the wrong field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(LecturerInfoBean::class.java.classLoader),
        parcel.readParcelable(LecturerInfoBean::class.java.classLoader)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null field is written as a null marker and comes back as null.
        parcel.writeParcelable(lecturerUserInfo, flags)
        parcel.writeParcelable(courseSchedules, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LecturerInfoBean> {
        override fun createFromParcel(parcel: Parcel): LecturerInfoBean {
            return LecturerInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<LecturerInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}

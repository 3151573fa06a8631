/*
 * Carries a course's stream details as six strings between Android components via Parcel, with
 * status checks comparing against fixed codes.
 */
package com.dalvator.teacher.modules.rtmp

import android.os.Parcel
import android.os.Parcelable

data class CourseRTMPBean(var course_schedule_status: String, var seconds_to_start: String, var stream: String, var width: String, var height: String, var duration: String) : Parcelable {

    fun isCanPlay(): Boolean {
        // Exact string match, so "02" or " 2" is not playable.
        return this.course_schedule_status == "2"
    }

    fun isFinish(): Boolean {
        return this.course_schedule_status == "4"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Parcel fields are positional, so this write order must match the read order in
        // createFromParcel.
        parcel.writeString(course_schedule_status)
        parcel.writeString(seconds_to_start)
        parcel.writeString(stream)
        parcel.writeString(width)
        parcel.writeString(height)
        parcel.writeString(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CourseRTMPBean> {
            override fun createFromParcel(parcel: Parcel): CourseRTMPBean {
                // The !! throws NullPointerException if any field was written as null.
                return CourseRTMPBean(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<CourseRTMPBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}

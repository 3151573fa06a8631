/*
 * Wraps a count string and a list of schedule entries, and passes both through a Parcel.
 * writeToParcel writes count first, then a presence flag, the list size and each element.
 * createFromParcel reads them back in that same order.
 */
package com.dalvator.teacher.modules.mine.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

open class CourseSchedulesBean(
        @SerializedName("count")
        var count: String = "",
        @SerializedName("contents")
        var contents: List<CourseScheduleCourseBean>? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CourseSchedulesBean> {
            override fun createFromParcel(parcel: Parcel): CourseSchedulesBean {
                return CourseSchedulesBean(
                        parcel.readString(),
                        if (parcel.readInt() != 0) {
                            // A flag of 1 with size 0 rebuilds an empty list, while a flag of 0
                            // gives null, so the two cases survive the round trip.
                            val size = parcel.readInt()
                            arrayListOf<CourseScheduleCourseBean>().apply {
                                var currSize = size
                                while (currSize != 0) {
                                    // readParcelable looks up the element's class by the name that
                                    // writeParcelable stored, using this class's loader.
                                    add(parcel.readParcelable(CourseSchedulesBean::class.java.classLoader))
                                    currSize--
                                }
                            }
                        } else null)
            }

            override fun newArray(size: Int): Array<CourseSchedulesBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(count)
        parcel.writeInt(if (contents != null) 1 else 0)
        contents?.let {
            parcel.writeInt(it.size)
            it.forEach { it1 ->
                parcel.writeParcelable(it1, flags)
            }
        }
    }
}

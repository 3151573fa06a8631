/*
 * Holds a tag's text and colour. Gson fills it from the JSON keys "text" and "colour", and it is
 * parceled as two strings written and read in the same order.
 */
package com.dalvator.teacher.modules.coach.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CourseTitleTagBean(

    @SerializedName("text")
    var text: String? = "",
    @SerializedName("colour")
    var colour: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(colour)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseTitleTagBean> {
        override fun createFromParcel(parcel: Parcel): CourseTitleTagBean {
            // Reads text first and then colour, matching writeToParcel. A null string written to
            // the parcel comes back as null, replacing the empty-string defaults.
            return CourseTitleTagBean(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<CourseTitleTagBean?> {
            return arrayOfNulls(size)
        }
    }

}

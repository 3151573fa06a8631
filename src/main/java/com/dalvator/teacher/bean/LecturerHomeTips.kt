/*
 * Holds a tip's image URL and link, filled from JSON by Gson, and passes them between Android
 * components as a Parcelable.
 */
package com.dalvator.teacher.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LecturerHomeTips(
    @SerializedName("image_url")
    val imageUrl: String?,
    val href: String?
):Parcelable {
    /**
     * Reads the strings in the same order writeToParcel writes them, imageUrl then href; changing
     * the order on either side would swap the two fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
        parcel.writeString(href)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LecturerHomeTips> {
        override fun createFromParcel(parcel: Parcel): LecturerHomeTips {
            return LecturerHomeTips(parcel)
        }

        override fun newArray(size: Int): Array<LecturerHomeTips?> {
            return arrayOfNulls(size)
        }
    }

}

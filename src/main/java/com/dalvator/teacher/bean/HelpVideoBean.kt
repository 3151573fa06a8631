/*
 * Holds one help video's name, file URL, preview image URL and flag, and moves them through a
 * Parcel in a fixed order that HelpBean relies on when nesting videos.
 */
package com.dalvator.teacher.bean

import android.os.Parcel
import android.os.Parcelable

data class HelpVideoBean(
        val name: String,
        val file_url: String,
        val preview_image_url: String,
        val flag: Int
) : Parcelable {
    /**
     * The parameter named flag shadows the property, so the property is written as this.flag; the
     * parameter itself is not used.
     */
    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(name)
        parcel.writeString(file_url)
        parcel.writeString(preview_image_url)
        parcel.writeInt(this.flag)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HelpVideoBean> {
        override fun createFromParcel(parcel: Parcel): HelpVideoBean {
            // Reads in the same order writeToParcel wrote; !! throws if a string came back null.
            val name = parcel.readString()!!
            val file_url = parcel.readString()!!
            val preview_image_url = parcel.readString()!!
            val flag = parcel.readInt()
            return HelpVideoBean(name, file_url, preview_image_url, flag)
        }

        override fun newArray(size: Int): Array<HelpVideoBean?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Carries an image's width and height as nullable strings, mapped by Gson by field name. It
 * flattens them into a Parcel as two consecutive strings.
 */
package com.dalvator.teacher.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PreviewImageAttribute(@SerializedName("width") var width: String?=null,
                                 @SerializedName("height")var height:String?=null):Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(width)
        writeString(height)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PreviewImageAttribute> = object : Parcelable.Creator<PreviewImageAttribute> {
            // The order must match writeToParcel, width first and then height. PreviewImage's
            // creator relies on this reading exactly two strings after its flag.
            override fun createFromParcel(source: Parcel): PreviewImageAttribute = PreviewImageAttribute(
                    source.readString(),
                    source.readString()
            )
            override fun newArray(size: Int): Array<PreviewImageAttribute?> = arrayOfNulls(size)
        }
    }
}

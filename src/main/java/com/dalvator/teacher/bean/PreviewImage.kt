/*
 * Holds an image URL with optional width and height attributes, mapped by Gson from file_url and
 * attribute. It parcels itself by writing the URL, then an int presence flag, then the nested
 * attribute's fields in the same stream.
 */
package com.dalvator.teacher.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PreviewImage(@SerializedName("file_url") var fileUrl: String?="",
                        @SerializedName("attribute") var Attribute: PreviewImageAttribute?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(fileUrl)
        // presence flag, then the attribute written inline
        val attribute = Attribute
        if (attribute != null) {
            writeInt(1)
            attribute.writeToParcel(this, 0)
        } else {
            writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PreviewImage> = object : Parcelable.Creator<PreviewImage> {
            // Reads in write order: the URL string, then the flag. Any non-zero flag makes the
            // nested creator consume the attribute's two strings, and zero leaves the attribute
            // null.
            override fun createFromParcel(source: Parcel): PreviewImage = PreviewImage(
                    source.readString(),
                    if (source.readInt() != 0) PreviewImageAttribute.CREATOR.createFromParcel(source) else null
            )
            override fun newArray(size: Int): Array<PreviewImage?> = arrayOfNulls(size)
        }
    }
}

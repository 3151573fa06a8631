/*
 * Carries an audio clip's path, duration, URL and gray-background flag as a Parcelable, and
 * writeToParcel and createFromParcel must keep the same field order.
 */
package com.dalvator.teacher.modules.tool.qa.bean

import android.os.Parcel
import android.os.Parcelable

data class AudioFileIntentBean(
        var localPath: String?,
        val durationTime: Double? = null,
        var serviceUrl: String? = null,
        var isGrayBg: Boolean = false
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioFileIntentBean> = object : Parcelable.Creator<AudioFileIntentBean> {
            override fun createFromParcel(source: Parcel): AudioFileIntentBean {
                // Reads the fields in write order: a flag of 1 followed by 12.5 gives a duration
                // of 12.5, while a flag of 0 gives null.
                return AudioFileIntentBean(source.readString(), if (source.readInt() != 0) source.readDouble() else null, source.readString(), source.readInt() != 0)
            }

            override fun newArray(size: Int): Array<AudioFileIntentBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(localPath)
        // The presence int lets a null duration round-trip.
        if (durationTime != null) {
            writeInt(1)
            writeDouble(durationTime)
        } else {
            writeInt(0)
        }
        writeString(serviceUrl)
        // The boolean is stored as 1 or 0 and read back as true when nonzero.
        writeInt(if (isGrayBg) 1 else 0)
    }
}

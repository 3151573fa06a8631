/*
 * Carries the nullable texts of an upgrade notice: title, body, download page, APK link and
 * package size. It writes them to a Parcel in constructor order so that the creator can rebuild
 * them.
 */
package com.dalvator.teacher.bean

import android.os.Parcel
import android.os.Parcelable

data class UpgradeContent(
        var title: String?,
        var content: String?,
        var downloadPageUrl: String?,
        var apkUrl: String?,
        var packageSize: String?
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(title)
            writeString(content)
            writeString(downloadPageUrl)
            writeString(apkUrl)
            writeString(packageSize)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpgradeContent> = object : Parcelable.Creator<UpgradeContent> {
            // Reads the five strings in the exact order writeToParcel wrote them; since every
            // field is a string, a change to either order would swap fields without any error.
            override fun createFromParcel(parcel: Parcel): UpgradeContent {
                return UpgradeContent(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<UpgradeContent?> {
                return arrayOfNulls(size)
            }

        }
    }
}

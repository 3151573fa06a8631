/*
 * Describes an available upgrade as nullable version strings plus its notice content, compares its
 * codes with a given version code, and writes everything into one Parcel.
 */
package com.dalvator.teacher.bean

import android.os.Parcel
import android.os.Parcelable

data class UpgradeInfo(
        var upgradeType: String?,
        var upgradeVersion: String?,
        var upgradeVersionCode: String?,
        var currentVersion: String?,
        var currentVersionCode: String?,
        var upgradeCode: String?,
        var upgradeContent: UpgradeContent) : Parcelable {

    /**
     * First checks upgradeVersionCode, then currentVersionCode, each through ofInt, against
     * versionCode. E.g. with ofInt values 10 for upgrade and 12 for current: versionCode 9 gives
     * (true, true), 11 gives (true, false) and 12 gives (false, false).
     */
    fun isUpgrade(versionCode: Int): Pair<Boolean, Boolean> {
        return if (upgradeVersionCode.ofInt() > versionCode) {
            Pair(true, true)
        } else {
            if (currentVersionCode.ofInt() > versionCode) {
                Pair(true, false)
            } else {
                Pair(false, false)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(upgradeType)
            writeString(upgradeVersion)
            writeString(upgradeVersionCode)
            writeString(currentVersion)
            writeString(currentVersionCode)
            writeString(upgradeCode)
            // Appends the content's five strings right after the six above, with flags 0;
            // createFromParcel reads them back at the same point through UpgradeContent.CREATOR.
            upgradeContent.writeToParcel(this, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpgradeInfo> = object : Parcelable.Creator<UpgradeInfo> {
            override fun createFromParcel(parcel: Parcel): UpgradeInfo {
                return UpgradeInfo(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        UpgradeContent.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<UpgradeInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}

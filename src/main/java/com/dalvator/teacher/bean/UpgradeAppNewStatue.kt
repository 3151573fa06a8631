/*
 * Stores the last seen version code and whether its red dot was clicked, decides from them whether
 * to show the red dot, and writes both fields to a Parcel and back.
 */
package com.dalvator.teacher.bean

import android.os.Parcel
import android.os.Parcelable

data class UpgradeAppNewStatue(var versionCode: Int = 0, var isRedDotClicked: Boolean = false) : Parcelable {

    /**
     * Shows the dot for any newer version, or for the same version until it is clicked; e.g.
     * stored 5 and clicked: 6 shows it, while 5 and 4 hide it.
     */
    fun isShowRedDot(upgradeVersionCode: Int): Boolean {
        return upgradeVersionCode > versionCode || (upgradeVersionCode == versionCode && !isRedDotClicked)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(versionCode)
        dest.writeInt(if (isRedDotClicked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpgradeAppNewStatue> = object : Parcelable.Creator<UpgradeAppNewStatue> {
            override fun createFromParcel(parcel: Parcel): UpgradeAppNewStatue {
                return UpgradeAppNewStatue(parcel.readInt(), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<UpgradeAppNewStatue?> {
                return arrayOfNulls(size)
            }

        }
    }

}

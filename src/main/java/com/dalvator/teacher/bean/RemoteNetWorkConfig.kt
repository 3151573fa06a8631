/*
 * Holds the list of server ping addresses and parcels it as a single string list.
 */
package com.dalvator.teacher.bean

import android.os.Parcel
import android.os.Parcelable

data class RemoteNetWorkConfig(
        //服务器ping操作探测地址
        var pingAddresses: List<String>?
): Parcelable{
    /**
     * False for both a null and an empty list.
     */
    fun isPingAddressValid(): Boolean {
        return !pingAddresses.isNullOrEmpty()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(pingAddresses)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RemoteNetWorkConfig> = object : Parcelable.Creator<RemoteNetWorkConfig> {
            // A list written as null comes back as null from createStringArrayList, so
            // pingAddresses keeps its nullness.
            override fun createFromParcel(`in`: Parcel) = RemoteNetWorkConfig(`in`.createStringArrayList())
            override fun newArray(size: Int): Array<RemoteNetWorkConfig?> {
                return kotlin.arrayOfNulls(size)
            }
        }
    }
}

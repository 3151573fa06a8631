/*
 * Wraps one nullable text value so it can pass between Android components as a Parcelable, written
 * and read back as a single string.
 */
package com.dalvator.teacher.modules.material.bean

import android.os.Parcel
import android.os.Parcelable

data class RequestParamData(var subItemTypes: String?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(subItemTypes)
    }

    class Creator : Parcelable.Creator<RequestParamData> {
        override fun createFromParcel(parcel: Parcel): RequestParamData {
            return RequestParamData(parcel.readString())
        }

        override fun newArray(size: Int): Array<RequestParamData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestParamData> = Creator()
    }
}

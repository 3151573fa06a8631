/*
 * Lets this otherwise empty bean pass through a Parcel by writing and reading a single marker int.
 */
package com.dalvator.teacher.bean

import android.os.Parcel
import android.os.Parcelable

class MaterialPageExtras : FileBaseBean(), Parcelable {

    companion object CREATOR : Parcelable.Creator<MaterialPageExtras> {
        override fun createFromParcel(parcel: Parcel): MaterialPageExtras? {
            // Any non-zero marker, such as the 1 from writeToParcel, yields a new empty instance,
            // and zero yields null.
            return if (parcel.readInt() != 0) {
                MaterialPageExtras()
            } else null
        }

        override fun newArray(size: Int): Array<MaterialPageExtras?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }
}

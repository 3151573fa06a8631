/*
 * Pairs a role id with a role name and parcels them as two strings in that order.
 */
package com.dalvator.teacher.modules.login

import android.os.Parcel
import android.os.Parcelable

data class RoleBean(var role_id: String,
                    var role_name: String
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(role_id)
        parcel.writeString(role_name)
    }

    companion object CREATOR : Parcelable.Creator<RoleBean> {
        /**
         * Reads the id, then the name, in the order writeToParcel wrote them. Both fields are
         * non-null, so a null string read here makes !! throw a NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): RoleBean {
            return RoleBean(
                parcel?.readString()!!,
                parcel?.readString()!!
            )
        }

        override fun newArray(size: Int): Array<RoleBean?> {
            return arrayOfNulls(size)
        }
    }

}

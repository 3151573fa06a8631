/*
 * Carries a token string with an integer valid duration, and lets Android pass them between
 * components by writing them to and reading them from a Parcel.
 */
package com.dalvator.teacher.modules.login

import android.os.Parcel
import android.os.Parcelable

data class TokenStatus(var token: String, var valid_duration: Int) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeInt(valid_duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TokenStatus> {
        override fun createFromParcel(parcel: Parcel): TokenStatus {
            // Reads fields in the order writeToParcel wrote them, string then int; the !! throws
            // if the parcel yields a null token.
            return TokenStatus(parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<TokenStatus?> {
            return arrayOfNulls(size)
        }
    }

}

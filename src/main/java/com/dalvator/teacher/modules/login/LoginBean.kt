/*
 * Bundles token status, account details and a nullable new-user string, and makes the bundle
 * Parcelable so Android components can pass it. Parceling hands each nested object to its own
 * writeToParcel or CREATOR, in a fixed order.
 */
package com.dalvator.teacher.modules.login

import android.os.Parcel
import android.os.Parcelable

data class LoginBean(var tokenStatus: TokenStatus,
                     var accountDetails: AccountDetails,
                     var isNewUser:String?
) : Parcelable {

    // 是否展示填写邀请码
    fun isShowInvitationInput():Boolean{
        // True only when show_invitation_input equals exactly 1; any other value hides the
        // invitation input.
        return accountDetails.show_invitation_input==1
    }

    /**
     * Reads must follow the order writeToParcel uses: token status, then account details, then the
     * string; a different order would misread the parcel.
     */
    constructor(parcel: Parcel) : this(
        TokenStatus.CREATOR.createFromParcel(parcel),
        AccountDetails.CREATOR.createFromParcel(parcel),
        parcel.readString()
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        tokenStatus.writeToParcel(parcel, 0)
        accountDetails.writeToParcel(parcel, 0)
        parcel.writeString(isNewUser)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoginBean> {
        override fun createFromParcel(parcel: Parcel): LoginBean {
            return LoginBean(parcel)
        }

        override fun newArray(size: Int): Array<LoginBean?> {
            return arrayOfNulls(size)
        }
    }
}

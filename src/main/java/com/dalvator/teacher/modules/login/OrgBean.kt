/*
 * Describes an organisation by name, icon, profile and banner strings, which Gson maps from
 * snake_case JSON keys. The class is Parcelable, and all four fields are nullable, so null values
 * survive a round trip.
 */
package com.dalvator.teacher.modules.login

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrgBean(
    @SerializedName("org_name")
    var orgName: String?,
    @SerializedName("org_icon")
    var orgIcon: String?,
    @SerializedName("org_profile")
    var orgProfile: String?,
    @SerializedName("org_banner")
    var orgBanner: String?
) : Parcelable {
    /**
     * Reads the four strings in the order writeToParcel wrote them; reordering one side without
     * the other would swap fields, for example icon into name.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orgName)
        parcel.writeString(orgIcon)
        parcel.writeString(orgProfile)
        parcel.writeString(orgBanner)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrgBean> {
        override fun createFromParcel(parcel: Parcel): OrgBean {
            return OrgBean(parcel)
        }

        override fun newArray(size: Int): Array<OrgBean?> {
            return arrayOfNulls(size)
        }
    }
}

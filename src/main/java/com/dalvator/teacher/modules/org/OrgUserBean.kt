/*
 * Holds one organization member's record, filled by Gson from the snake_case JSON keys or by hand,
 * and lets it travel between Android components as a Parcel. The Parcel constructor reads ten
 * strings in exactly the order writeToParcel writes them, so adding, removing or reordering a
 * field needs both changed together. Selection state and the display name live outside the
 * constructor, so they are not parcelled.
 */
package com.dalvator.teacher.modules.org

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrgUserBean(
    @SerializedName("user_id") var userID: String? = null,
    @SerializedName("org_id") var orgId: String? = null,
    @SerializedName("org_member_type") var orgMemberType: String? = null,
    @SerializedName("created_at") var createdAt: String? = null,
    @SerializedName("mobile_phone") var mobilePhone: String? = null,
    @SerializedName("user_nick_name") var userNickName: String? = null,
    @SerializedName("remark_name") var remarkName: String? = null,
    @SerializedName("image_file_addr") var imageFileAddr: String? = null,
    @SerializedName("registration_time") var registrationTime: String? = null,
    @SerializedName("last_course_time") var lastCourseTime: String? = null
) : Parcelable {

    /**
     * Selection flag for list screens; being declared in the body, it is left out of equals,
     * hashCode, copy and toString, and a parcelled copy always comes back false.
     */
    var mIsSelect: Boolean = false

    /**
     * Prefers a non-empty remark name, then the nick name, then an empty string; for example
     * remarkName "" with userNickName "Li" yields "Li".
     */
    val userName: String
        get() {
            if (!remarkName.isNullOrEmpty()) {
                return remarkName!!
            }
            return userNickName ?: ""
        }

    /**
     * Positional reads must match writeToParcel's order, or values land in the wrong fields.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()

    )

    /**
     * Zero because only strings are written, no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(userID)
        writeString(orgId)
        writeString(orgMemberType)
        writeString(createdAt)
        writeString(mobilePhone)
        writeString(userNickName)
        writeString(remarkName)
        writeString(imageFileAddr)
        writeString(registrationTime)
        writeString(lastCourseTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrgUserBean> = object : Parcelable.Creator<OrgUserBean> {
            override fun createFromParcel(source: Parcel): OrgUserBean = OrgUserBean(source)
            // Slots start as null.
            override fun newArray(size: Int): Array<OrgUserBean?> = arrayOfNulls(size)
        }
    }
}

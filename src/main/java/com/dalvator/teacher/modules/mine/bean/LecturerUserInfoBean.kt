/*
 * Holds a lecturer's profile fields as Gson maps them from JSON. They are parcelled as seven
 * strings in constructor order, and the schedule feed flag is turned into a Boolean by
 * isFeedCourseScheduleOn.
 */
package com.dalvator.teacher.modules.mine.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class LecturerUserInfoBean(
    @SerializedName("user_profile")
    var userProfile: String = "",
    @SerializedName("user_nick_name")
    var userNickName: String? = "",
    @SerializedName("description")
    var description: String? = "",
    @SerializedName("user_contacts")
    var userContacts: String? = "",
    @SerializedName("homepage_url")
    var homepageUrl: String? = "",
    @SerializedName("user_id")
    var userId: String? = "",
    @SerializedName("feed_course_schedule_on")
    var feedCourseScheduleOn: String? = ""
) : Parcelable {
    /**
     * Reads the strings in the same order writeToParcel writes them. userProfile is non-null, so
     * the !! throws if the first string read is null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Any value other than "0" counts as on: "1" gives true, null gives true, and only "0" gives
     * false.
     */
    fun isFeedCourseScheduleOn(): Boolean {
        return feedCourseScheduleOn !="0"
    }

    /**
     * Each write lines up with one read in the Parcel constructor, so adding a field means adding
     * it at the same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userProfile)
        parcel.writeString(userNickName)
        parcel.writeString(description)
        parcel.writeString(userContacts)
        parcel.writeString(homepageUrl)
        parcel.writeString(userId)
        parcel.writeString(feedCourseScheduleOn)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LecturerUserInfoBean> {
        override fun createFromParcel(parcel: Parcel): LecturerUserInfoBean {
            return LecturerUserInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<LecturerUserInfoBean?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Holds a user's brief profile, which Gson fills from JSON through the serialized names and which
 * Android passes between components as a Parcelable. writeToParcel writes the fields in one fixed
 * order, and Creator.createFromParcel reads them back in that same order as positional constructor
 * arguments, so the two must always be changed together. The nullable user type, the nested
 * schedule info and the children id list are each preceded by an int flag: 1 when present, 0 when
 * null. The getters give callers empty strings in place of a null nickname, image address or
 * phone.
 */
package com.dalvator.teacher.modules.mine.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 用户简要信息
 */
open class UserBriefInfoBean(
    @SerializedName("user_id")
    var userId: String = "",
    @SerializedName("user_nick_name")
    var userNickName: String? = "", // 用户昵称
    @SerializedName("user_true_name")
    var userTrueName: String? = "", //用户真实姓名
    @SerializedName("mobile_phone")
    var mobilePhone: String? = "", // 用户手机号
    @SerializedName("image_file_addr")
    var imageFileAddr: String? = "", // 用户头像
    @SerializedName("registration_time")
    var registrationTime: String? = "", // 注册时间
    @SerializedName("courses_number")
    var coursesNumber: String? = "", // 课程数
    @SerializedName("user_type")
    var userType: Int? = -1,
    @SerializedName("curr_school_year")
    var currSchoolYear: String? = "",
    @SerializedName("school_name")
    var schoolName: String? = "",
    @SerializedName("user_gender")
    var userGender: String? = "",
    @SerializedName("grade_name")
    var gradeName: String? = "",
    @SerializedName("description")
    var description: String? = "",
    @SerializedName("wx_nick_name")
    var wxNickName: String? = "",
    @SerializedName("wx_image_file_addr")
    var wxImageFileAddr: String? = "",
    @SerializedName("address_str")
    var addressStr: String? = "",
    @SerializedName("course_schedule_info")
    var courseScheduleInfo: CourseScheduleInfo? = null,
    var children_ids: ArrayList<String>? = null

) :
    Parcelable {

    /**
     * Blank or null nicknames become "", and others are trimmed, so "  Li " gives "Li" and "   "
     * gives "".
     */
    // Read as a property by its callers, called as getUserName() by others.
    val userName: String
        /**
         * The JVM name is changed because this getter would otherwise compile to getUserName() and
         * clash with the function below; the same applies to the image and phone properties.
         */
        @JvmName("userNameProperty") get() = getUserName()

    fun getUserName(): String {
        return userNickName?.takeIf { it.isNotBlank() }?.trim() ?: ""
    }

    /**
     * A null address becomes "", so callers never get null.
     */
    // Read as a property by its callers, called as getUserImage() by others.
    val userImage: String
        @JvmName("userImageProperty") get() = getUserImage()

    fun getUserImage(): String {
        return imageFileAddr ?: ""
    }

    // Read as a property by its callers, called as getUserPhone() by others.

    val userPhone: String

        @JvmName("userPhoneProperty") get() = getUserPhone()


    /**
     * Only null becomes ""; a blank or padded number is returned as stored, unlike the nickname,
     * which is trimmed.
     */
    fun getUserPhone(): String {
        return mobilePhone ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(userNickName)
        parcel.writeString(userTrueName)
        parcel.writeString(mobilePhone)
        parcel.writeString(imageFileAddr)
        parcel.writeString(registrationTime)
        parcel.writeString(coursesNumber)
        // Writes the flag and then the value, so null writes just 0 and 5 writes 1, 5; the reader
        // checks the flag to know whether a second int follows.
        if (userType != null) {
            parcel.writeInt(1)
            parcel.writeInt(userType!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(currSchoolYear)
        parcel.writeString(schoolName)
        parcel.writeString(userGender)
        parcel.writeString(gradeName)
        parcel.writeString(description)
        parcel.writeString(wxNickName)
        parcel.writeString(wxImageFileAddr)
        parcel.writeString(addressStr)
        // The nested object writes its own fields right after the flag, and
        // CourseScheduleInfo.CREATOR must read them back at this same point.
        if (courseScheduleInfo != null) {
            parcel.writeInt(1)
            courseScheduleInfo!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // Written as flag, size, then each id, so ["a", "b"] gives 1, 2, "a", "b"; an empty list
        // writes 1, 0 and reads back as empty, not null.
        if (children_ids != null) {
            parcel.writeInt(1)
            parcel.writeInt(children_ids!!.size)
            for (i in children_ids!!) {
                parcel.writeString(i)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<UserBriefInfoBean> {
        override fun createFromParcel(parcel: Parcel): UserBriefInfoBean {
            // Each read matches one write in writeToParcel, in constructor parameter order;
            // reading one field out of turn would shift every value after it.
            return UserBriefInfoBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) CourseScheduleInfo.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    // The list is given the written count as its capacity before the ids are read
                    // back one by one.
                    val childrenIds = ArrayList<String>(size)
                    for (i in 0 until size) {
                        childrenIds.add(parcel.readString())
                    }
                    childrenIds
                } else null
            )
        }

        override fun newArray(size: Int): Array<UserBriefInfoBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserBriefInfoBean> = Creator()
    }
}

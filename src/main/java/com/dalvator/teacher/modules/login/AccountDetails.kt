/*
 * Holds an account's profile fields and carries them between Android components through
 * Parcelable. The boolean getters turn flag fields into switches by comparing them with 1 or "1",
 * and userType turns the org_member_type string into an enum constant. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order and with the same null
 * markers, because a Parcel is read back strictly in the order it was written.
 */
package com.dalvator.teacher.modules.login

import android.os.Parcel
import android.os.Parcelable

/**
 * Most fields are nullable. user_id, registration_time and camera_on are not, and createFromParcel
 * forces them non-null when reading. set_price_type_enable defaults to 0 only when a caller leaves
 * it out; a parcel can still restore it as null.
 */
data class AccountDetails(
    var user_id: String,

    var user_nick_name: String?,

    var mobile_phone: String?,

    var curr_school_year: String?,

    var user_type: Int?,

    var org_id: String?,

    var org: OrgBean?,

    var orgs: ArrayList<OrgRoles>?,

    var individual: String?,

    var org_member_type: String?,

    var registration_time: String,

    var address_str: String?,

    var camera_on: String,

    var city_id: String?,

    var grade_name: String?,
    var image_file_addr: String?,
    var invitation_code: String?,
    var invite_image_url: String?,
    var invited_by: String?,
    var live_profile: String?,
    var number_of_course_schedules: Int?,
    var live_profile_background: String?,
    var profile_filter: String?,
    var province_id: String?,
    var qq_number: String?,
    var school_id: String?,
    var school_name: String?,
    var show_invitation_input: Int?,
    var teach_bystander_time: String?,
    var teach_hour: String?,
    var teach_student_time: String?,
    var user_annotation: String?,
    var user_gender: String?,
    var user_source: String?,
    var user_true_name: String?,
    var wx_image_file_addr: String?,
    var wx_nick_name: String?,
    var wx_number: String?,
    var wx_union_id: String?,
    var set_price_type_enable: Int? = 0,
    var set_portrait_transfer_type_enable:String?,
    var invitation_qrcode_url: String?,
    var description: String?,
    var set_communication_fee_enable:String?  ,//前台设置客服费 1开启
    var show_schedule_user_state:String?//前台排课 授课时展示上课学生状态 1开启
    ,var create_rtmp_course_enable:String?//是否可以创建web 直播课 1开启
) : Parcelable {

    // Returns the nick name as is, so it is null whenever user_nick_name is.
    val userName: String?
        get() = user_nick_name

    // The constructor argument is not kept as a property, so the number for each constant lives
    // only in the when inside userType.
    enum class OrgMemberType(value: Int) {
        /** 非合作机构老师*/
        Teacher(0),
        /** 合作机构会员 */
        OrgLecturer(1),
        /** 合作机构助教 */
        Assistant(2),
        /**合作机构管理员  */
        Management(4)
    }

    // Only an exact Int 1 enables this; null or 0 gives false.
    val isCanSetAudioCourse: Boolean
        get() {
            return set_price_type_enable == 1
        }
    // The string flags here and below match only the exact text "1"; null, "0", " 1" or "true" all
    // give false.
    val isCanSetCustomContactPrice: Boolean
        get() {
            return set_communication_fee_enable == "1"
        }


    val isCanSetPortraitTransferTypeEnable:Boolean
        get() {
            return set_portrait_transfer_type_enable == "1"
        }

    val isShowCourseStudentOnlineStatus:Boolean
        get() {
            return show_schedule_user_state == "1"
        }

    val isCanCreateWebCourse:Boolean
        get() {
            return create_rtmp_course_enable == "1"
        }

    // Missing or unparseable codes fall back to Teacher. For example, null or "abc" becomes 0 and
    // then Teacher, and "3" also gives Teacher, while "4" gives Management.
    val userType: OrgMemberType
        get() {
            val memberType = org_member_type?.toIntOrNull() ?: 0
            return when (memberType) {
                1 -> OrgMemberType.OrgLecturer
                2 -> OrgMemberType.Assistant
                4 -> OrgMemberType.Management
                else -> OrgMemberType.Teacher
            }
        }

    companion object {
        /*
         * 合作机构助教
         */
        const val USER_TYPE_ORG_ASSISTANT = 0x1000

        /*
         * 合作机构管理员
         */
        const val USER_TYPE_ORG_MANAGEMENT = 0x2000

        @JvmField
        val CREATOR: Parcelable.Creator<AccountDetails> = Creator()
    }

    class Creator : Parcelable.Creator<AccountDetails> {
        override fun createFromParcel(parcel: Parcel): AccountDetails {
            // Arguments follow the constructor's positional order, and each read matches one write
            // in writeToParcel. A nullable Int arrives as a marker int, then the value only if the
            // marker is nonzero. The three !! reads throw if the parcel carries a null string at
            // those slots.
            return AccountDetails(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) OrgBean.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) {
                    // The list arrives as its size followed by that many OrgRoles records. For
                    // example, marker 1, size 2, then two records. An empty list is marker 1 and
                    // size 0, and it comes back as an empty list, not null.
                    val size = parcel.readInt()
                    val list = ArrayList<OrgRoles>(size)
                    for (i in 0 until size) {
                        list.add(OrgRoles.CREATOR.createFromParcel(parcel))
                    }
                    list
                } else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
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
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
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
                parcel.readString()
            )
        }

        /**
         * Each slot starts as null for the caller to fill.
         */
        override fun newArray(size: Int): Array<AccountDetails?> {
            return arrayOfNulls(size)
        }
    }

    // Reports that the parcel holds no special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Any field added, removed or reordered here must change createFromParcel the same way.
    // Otherwise every later read is shifted and decodes the wrong value.
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(user_id)
        writeString(user_nick_name)
        writeString(mobile_phone)
        writeString(curr_school_year)
        // Writes 1 then the value, or 0 alone, so the reader can tell null apart from a real
        // number, including a real 0.
        if (user_type != null) {
            writeInt(1)
            writeInt(user_type!!)
        } else {
            writeInt(0)
        }
        writeString(org_id)
        // org is written inline with flags 0. Reading it back relies on OrgBean.CREATOR consuming
        // exactly what OrgBean.writeToParcel wrote, or every field after it is misread.
        if (org != null) {
            writeInt(1)
            org!!.writeToParcel(parcel, 0)
        } else {
            writeInt(0)
        }
        if (orgs != null) {
            writeInt(1)
            // The size goes before the elements so createFromParcel knows how many OrgRoles
            // records to read.
            writeInt(orgs?.size!!)
            for (o in orgs!!)
                o.writeToParcel(parcel, 0)
        } else {
            writeInt(0)
        }
        writeString(individual)
        writeString(org_member_type)
        writeString(registration_time)
        writeString(address_str)
        writeString(camera_on)
        writeString(city_id)
        writeString(grade_name)
        writeString(image_file_addr)
        writeString(invitation_code)
        writeString(invite_image_url)
        writeString(invited_by)
        writeString(live_profile)
        if (number_of_course_schedules != null) {
            writeInt(1)
            writeInt(number_of_course_schedules!!)
        } else {
            writeInt(0)
        }
        writeString(live_profile_background)
        writeString(profile_filter)
        writeString(province_id)
        writeString(qq_number)
        writeString(school_id)
        writeString(school_name)
        if (show_invitation_input != null) {
            writeInt(1)
            writeInt(show_invitation_input!!)
        } else {
            writeInt(0)
        }
        writeString(teach_bystander_time)
        writeString(teach_hour)
        writeString(teach_student_time)
        writeString(user_annotation)
        writeString(user_gender)
        writeString(user_source)
        writeString(user_true_name)
        writeString(wx_image_file_addr)
        writeString(wx_nick_name)
        writeString(wx_number)
        writeString(wx_union_id)
        // Uses the same marker scheme, so a null value comes back as null, not as the default 0.
        if (set_price_type_enable != null) {
            writeInt(1)
            writeInt(set_price_type_enable!!)
        } else {
            writeInt(0)
        }
        writeString(set_portrait_transfer_type_enable)
        writeString(invitation_qrcode_url)
        writeString(description)
        writeString(set_communication_fee_enable)
        writeString(show_schedule_user_state)
        // This last write pairs with the final readString in createFromParcel.
        writeString(create_rtmp_course_enable)
    }
}

/*
 * Holds one contact record that Gson fills from snake_case JSON keys, plus fields without
 * @SerializedName, such as the pinyin initial, the selection flags and the pay status. The display
 * getters read the remark name or the nested brief info, and each one is reachable both as a
 * property and as a method through @JvmName. Parcel support writes and reads all seventeen fields
 * in one fixed order, so the writer and the reader must change together. There are two kinds of
 * equality: the override compares every field, while the typed overload compares only the
 * brief-info user id.
 */
package com.dalvator.teacher.modules.mine.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every string defaults to empty and pinYinFirst defaults to "#", so a bean built in code with no
 * arguments has no null text fields. A payStatus of 2 is the only value that isFreeInt reports as
 * free.
 */
data class ContactBean(@SerializedName("user_contact_id")
                       var userContactId: String = "",
                       @SerializedName("user_id")
                       var userId: String = "",
                       @SerializedName("contact_user_id")
                       var contactUserId: String = "",
                       @SerializedName("remark_name")
                       var remarkName: String = "",
                       @SerializedName("remark_content")
                       var remarkContent: String = "",
                       @SerializedName("group_name")
                       var groupName: String = "",
                       @SerializedName("created_at")
                       var createdAt: String = "",
                       @SerializedName("updated_at")
                       var updatedAt: String = "",
                       @SerializedName("deleted_at")
                       var deletedAt: String = "",
                       @SerializedName("is_valid")
                       var isValid: String = "",
                       @SerializedName("remark_user_type")
                       var remarkUserType: String = "",
                       var pinYinFirst: String = "#", /*拼音首字母*/
                       @SerializedName("user_brief_info")
                       var userBriefInfo: UserBriefInfoBean? = null,
                       var isSelect: Boolean = false, /*是否被选择*/
                       var isBystand: Boolean = false,
                       var isCanLocalSelect: Boolean = false,
                       var payStatus: Int = 0    /*支付状态，2 为免费购买*/
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContactBean> = object : Parcelable.Creator<ContactBean> {
            // Reads in exactly the order writeToParcel writes: twelve strings, then the brief info
            // loaded with this class's loader, then three booleans stored as ints (any nonzero
            // value is true), then payStatus.
            override fun createFromParcel(parcel: Parcel) =
                    ContactBean(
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
                            parcel.readString(),
                            parcel.readParcelable(ContactBean::class.java.classLoader),
                            parcel.readInt() != 0,
                            parcel.readInt() != 0,
                            parcel.readInt() != 0,
                            parcel.readInt()
                    )

            override fun newArray(size: Int) = arrayOfNulls<ContactBean>(size)
        }
    }

    // A non-empty remark name wins. An empty one falls back to the brief-info name. The result is
    // null when brief info is absent.
    // Read as a property by its callers, called as getUserName() by others.
    val userName: String?
        @JvmName("userNameProperty") get() = getUserName()

    fun getUserName(): String? {
        // For example, a remarkName of "Monitor" is returned even when brief info holds another
        // name; only an empty remark falls through.
        return if (remarkName.isNotEmpty()) {
            remarkName
        } else {
            userBriefInfo?.userName
        }
    }

    // Read as a property by its callers, called as getSchoolName() by others.

    val schoolName: String?

        @JvmName("schoolNameProperty") get() = getSchoolName()


    // Null whenever userBriefInfo is absent; the same holds for the grade, image and absolute-id
    // getters below.
    fun getSchoolName(): String? {
        return userBriefInfo?.schoolName
    }

    // Read as a property by its callers, called as getGradeName() by others.

    val gradeName: String?

        @JvmName("gradeNameProperty") get() = getGradeName()


    fun getGradeName(): String? {
        return userBriefInfo?.gradeName
    }

    // Read as a property by its callers, called as getUserImageUrl() by others.

    val userImageUrl: String?

        @JvmName("userImageUrlProperty") get() = getUserImageUrl()


    fun getUserImageUrl(): String? {
        return userBriefInfo?.imageFileAddr
    }

    /**
     * 获取联系人的绝对Id
     */
    // Read as a property by its callers, called as getUserAbsoluteId() by others.
    val userAbsoluteId: String?
        @JvmName("userAbsoluteIdProperty") get() = getUserAbsoluteId()

    // Takes the id from the nested brief info, not from this bean's own serialized userId field,
    // which is a separate value.
    fun getUserAbsoluteId(): String? {
        return userBriefInfo?.userId
    }

    /**
     * 按用户 Id 对比联系人是否相等
     */
    fun equals(bean: ContactBean?): Boolean {
        // This overload is picked only when the argument's static type is ContactBean?; Any-typed
        // calls, including those made by collections, use the full-field override.
        if (bean == null) return false
        // Both sides need brief info, so two beans lacking it are never equal here, even if they
        // are the same instance.
        return if (userBriefInfo != null && bean.userBriefInfo != null) {
            userBriefInfo!!.userId == bean.userBriefInfo!!.userId
        } else {
            false
        }
    }

    override fun toString(): String {
        // Lists the server fields and the brief info but leaves out pinYinFirst and the four
        // client-side fields.
        return "ContactBean(userContactId='$userContactId', userId='$userId', contactUserId='$contactUserId', remarkName='$remarkName', remarkContent='$remarkContent', groupName='$groupName', createdAt='$createdAt', updatedAt='$updatedAt', deletedAt='$deletedAt', isValid='$isValid', remarkUserType='$remarkUserType', userBriefInfo=$userBriefInfo)"
    }

    fun isFreeInt(): Int {
        // Maps payStatus 2 to 1 and any other value, such as 0 or 1, to 0.
        return if (payStatus == 2) {
            1
        } else {
            0
        }
    }

    // Includes the client-side flags, so a bean whose isSelect flips stops equaling its earlier
    // copy, and its hash changes as well.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ContactBean) return false

        if (userContactId != other.userContactId) return false
        if (userId != other.userId) return false
        if (contactUserId != other.contactUserId) return false
        if (remarkName != other.remarkName) return false
        if (remarkContent != other.remarkContent) return false
        if (groupName != other.groupName) return false
        if (createdAt != other.createdAt) return false
        if (updatedAt != other.updatedAt) return false
        if (deletedAt != other.deletedAt) return false
        if (isValid != other.isValid) return false
        if (remarkUserType != other.remarkUserType) return false
        if (pinYinFirst != other.pinYinFirst) return false
        if (userBriefInfo != other.userBriefInfo) return false
        if (isSelect != other.isSelect) return false
        if (isBystand != other.isBystand) return false
        if (isCanLocalSelect != other.isCanLocalSelect) return false
        if (payStatus != other.payStatus) return false
        return true
    }

    // Mixes the same seventeen fields that equals compares, each multiplied in with 31. Booleans
    // count as 1 or 0, and payStatus is added directly.
    override fun hashCode(): Int {
        var result = userContactId?.hashCode() ?: 0
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (contactUserId?.hashCode() ?: 0)
        result = 31 * result + (remarkName?.hashCode() ?: 0)
        result = 31 * result + (remarkContent?.hashCode() ?: 0)
        result = 31 * result + (groupName?.hashCode() ?: 0)
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + (deletedAt?.hashCode() ?: 0)
        result = 31 * result + (isValid?.hashCode() ?: 0)
        result = 31 * result + (remarkUserType?.hashCode() ?: 0)
        result = 31 * result + (pinYinFirst?.hashCode() ?: 0)
        result = 31 * result + (userBriefInfo?.hashCode() ?: 0)
        result = 31 * result + (if (isSelect) 1 else 0)
        result = 31 * result + (if (isBystand) 1 else 0)
        result = 31 * result + (if (isCanLocalSelect) 1 else 0)
        result = 31 * result + payStatus
        return result
    }

    override fun describeContents(): Int {
        // Zero because no field holds a file descriptor.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This order is the contract that CREATOR reads back, so a new field must go at the same
        // position in both.
        with(parcel) {
            writeString(userContactId)
            writeString(userId)
            writeString(contactUserId)
            writeString(remarkName)
            writeString(remarkContent)
            writeString(groupName)
            writeString(createdAt)
            writeString(updatedAt)
            writeString(deletedAt)
            writeString(isValid)
            writeString(remarkUserType)
            writeString(pinYinFirst)
            // A null brief info is written as a null marker, and readParcelable returns null for
            // it on the way back.
            writeParcelable(userBriefInfo,flags)
            writeInt(if (isSelect) 1 else 0)
            writeInt(if (isBystand) 1 else 0)
            writeInt(if (isCanLocalSelect) 1 else 0)
            writeInt(payStatus)
        }

    }
}

/*
 * Holds one address-book contact parsed from JSON by Gson, plus local list flags, and passes it
 * between Android components as a Parcelable. Display helpers build the name, course count and
 * recent-course text from the raw string fields, and small predicates test the payStatus and
 * remarkUserType codes. writeToParcel and CREATOR must list the fields in the same order. The
 * click callback and mIsFirstIndex are declared in the body, so they are not parcelled.
 */
package com.dalvator.teacher.modules.mine.addressbook.bean

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.google.gson.annotations.SerializedName
import com.dalvator.common.extensions.myToInt
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CourseStudentOperations

data class ContactBean(
    @SerializedName("updated_at")
    var updatedAt: String? = "",
    @SerializedName("contact_user_id")
    var contactUserId: String = "",
    @SerializedName("user_nick_name")
    var userNickName: String? = "",
    @SerializedName("remark_name")
    var remarkName: String? = "",
    @SerializedName("remark_content")
    var remarkContent: String? = "",
    @SerializedName("remark_user_type")
    var remarkUserType: String? = "",
    @SerializedName("recent_course_at")
    var recentCourseAt: String? = "",
    @SerializedName("course_content")
    var courseContent: String? = "",
    @SerializedName("formal_size")
    var formalSize: String? = "",

    @SerializedName("miss_size")
    var missSize: String? = "",
    @SerializedName("bystander_size")
    var bystanderSize: String? = "",
    @SerializedName("time_consumed")
    var timeConsumed: String? = "",
    @SerializedName("amount_payed")
    var amountPayed: String? = "",
    @SerializedName("image_file_addr")
    var imageFileAddr: String? = "",
    @SerializedName("registration_time")
    var registrationTime: String? = "",
    var deleted: String? = "",
    @SerializedName("mobile_phone")
    var mobilePhone: String? = "",
    //自定义的首字母
    var pinYinFirst: String = "#",
    //是否显示首字母 拼音字段
    var isShowPinyin: Boolean = false,
    var isSelect: Boolean = false,
    var isBystand: Boolean = false,
    //是否可以选择 逻辑本地判断
    var isCanLocalSelect: Boolean = false,
    //支付状态 0未知 1= 试听 2=免费 3=未支付 4=已支付
    var payStatus: Int = 0
) : Parcelable {
    //点击事件
    var handleStudentListViewClicked: ((View, Any, CourseStudentOperations.StudentClickTag) -> Unit)? = null
    /**
     * Being a body property, this is left out of data-class equals, hashCode and copy, and is
     * false again after unparcelling.
     */
    var mIsFirstIndex: Boolean = false
    // Read as a property by its callers, called as getUserName() by others.
    val userName: String?
        @JvmName("userNameProperty") get() = getUserName()

    /**
     * A remark name with any non-whitespace text wins over the nickname. For example, remarkName "
     * " with userNickName " nick " gives "nick". The result is null when the remark is blank and
     * the nickname is null.
     */
    fun getUserName(): String? {
        return if (!remarkName.isNullOrBlank())
            remarkName?.trim()
        else
            userNickName?.trim()
    }

    // Read as a property by its callers, called as getUserImageUrl() by others.

    val userImageUrl: String?

        @JvmName("userImageUrlProperty") get() = getUserImageUrl()


    fun getUserImageUrl(): String? {
        return imageFileAddr
    }

    // Read as a property by its callers, called as getUserAbsoluteId() by others.

    val userAbsoluteId: String

        /**
         * Each property getter gets its own JvmName because the default JVM getter name would
         * clash with the explicit get function of the same name.
         */
        @JvmName("userAbsoluteIdProperty") get() = getUserAbsoluteId()


    fun getUserAbsoluteId(): String {
        return contactUserId
    }

    /**
     * This overload does not override Any.equals. Collections and == on Any still use the
     * generated data-class equals over all constructor fields, and only calls typed as
     * ContactBean? reach this identity check.
     */
    fun equals(bean: ContactBean?): Boolean {
        if (bean == null) {
            return false
        }
        return this.contactUserId == bean.contactUserId
    }

    /**
     * Only free (2) gives 1. Trial (1) gives 0 here, although isFree counts it as free.
     */
    fun isFreeInt(): Int {
        return if (this.payStatus == 2) {
            1
        } else {
            0
        }
    }

    /**
     * Unknown (0) is neither free, payed nor unpayed under these three predicates.
     */
    fun isFree(): Boolean {
        //2=免费 , 1 = 试听的状态
        return payStatus == 2 || payStatus == 1
    }

    fun isPayed(): Boolean {
        return payStatus == 4
    }
    //未支付
    fun isUnpayed(): Boolean {
        return payStatus == 3
    }

    // Read as a property by its callers, called as getCoursePreviewStr() by others.

    val coursePreviewStr: String

        @JvmName("coursePreviewStrProperty") get() = getCoursePreviewStr()


    /**
     * The pending and finished counts are fixed at 0. Only the absence count varies, and a null
     * missSize shows as 0.
     */
    fun getCoursePreviewStr(): String {
        return "待上0节，已结束0节(缺勤${missSize ?: 0}节)"
    }


    /**
     * The code is compared as a string against the constants in the companion object.
     */
    fun isTeacher(): Boolean {
        return remarkUserType == TYPE_TEACHER
    }

    fun isStudent(): Boolean {
        return remarkUserType == TYPE_STUDENT
    }

    /**
     * Only the exact string "1" counts as deleted; null or any other value does not.
     */
    fun isDelete(): Boolean {
        return deleted == "1"
    }

    /**
     * Any non-blank recentCourseAt counts as attended.
     */
    fun isHasAttend(): Boolean {
        return recentCourseAt.isNullOrBlank().not()
    }
    // Read as a property by its callers, called as getCourseCountStr() by others.
    val courseCountStr: String
        @JvmName("courseCountStrProperty") get() = getCourseCountStr()

    fun getCourseCountStr():String{
        // Null sizes are replaced by "0" before conversion, and the total is formal plus bystander
        // lessons. For example, formalSize "3" with bystanderSize null gives "3节课".
        return ((formalSize?:"0").myToInt(0)+ (bystanderSize?:"0").myToInt(0)).toString()+"节课"
    }
    // Read as a property by its callers, called as getRecentCourseStr() by others.
    val recentCourseStr: String
        @JvmName("recentCourseStrProperty") get() = getRecentCourseStr()

    fun getRecentCourseStr(): String {
        return "最近课程：${getShowRecentCourseStr()}  $courseContent"
    }

    /**
     * For a value longer than five characters, the first five and last three characters are cut
     * off. For example, a 16-character value keeps characters 5 through 12. A null or short value
     * gives "".
     */
    fun getShowRecentCourseStr(): String {
        recentCourseAt?.apply {
            if(this.length>5){
                return this.substring(5,this.length-3)
            }
        }
        return ""
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans are written as ints 1 or 0. The write order here is the read order that
     * createFromParcel relies on.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(updatedAt)
        parcel.writeString(contactUserId)
        parcel.writeString(userNickName)
        parcel.writeString(remarkName)
        parcel.writeString(remarkContent)
        parcel.writeString(remarkUserType)
        parcel.writeString(recentCourseAt)
        parcel.writeString(courseContent)
        parcel.writeString(formalSize)
        parcel.writeString(missSize)
        parcel.writeString(bystanderSize)
        parcel.writeString(timeConsumed)
        parcel.writeString(amountPayed)
        parcel.writeString(imageFileAddr)
        parcel.writeString(registrationTime)
        parcel.writeString(deleted)
        parcel.writeString(mobilePhone)
        parcel.writeString(pinYinFirst)
        parcel.writeInt(if (isShowPinyin) 1 else 0)
        parcel.writeInt(if (isSelect) 1 else 0)
        parcel.writeInt(if (isBystand) 1 else 0)
        parcel.writeInt(if (isCanLocalSelect) 1 else 0)
        parcel.writeInt(payStatus)
    }

    companion object {
        const val TYPE_STUDENT = "1"
        const val TYPE_TEACHER = "8"
        @JvmField
        val CREATOR = object : Parcelable.Creator<ContactBean> {
            override fun createFromParcel(parcel: Parcel): ContactBean {
                // Arguments are read positionally in writeToParcel order. contactUserId and
                // pinYinFirst are asserted non-null to match their non-null types.
                return ContactBean(
                    parcel.readString(),
                    parcel.readString()!!,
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
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readInt()!=0,
                    parcel.readInt()!=0,
                    parcel.readInt()!=0,
                    parcel.readInt()!=0,
                    parcel.readInt()
                )
            }

            // Gives the empty typed array that the Parcelable.Creator contract asks for.
            override fun newArray(size: Int): Array<ContactBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}

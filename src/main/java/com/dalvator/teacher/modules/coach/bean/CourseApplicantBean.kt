/*
 * Describes one course applicant as parsed by Gson and passes it between components as a
 * Parcelable. writeToParcel emits the five strings and then the nullable applicantType, and
 * CREATOR reads the same fields in the same order. The getters give empty strings in place of null
 * for display.
 */
package com.dalvator.teacher.modules.coach.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

open class CourseApplicantBean(@SerializedName("user_id") var userId: String = "",
                          @SerializedName("user_nick_name") var userNickName: String? = "",
                          @SerializedName("user_true_name")var userTrueName: String? = "",
                          @SerializedName("mobile_phone")var mobilePhone: String? = "",
                          @SerializedName("image_file_addr") var imageFileAddr: String? = "",
                          var applicantType: Int? = null
                          ) : Parcelable {

    /**
     * Returns the nickname only; the true name is not used as a fallback.
     */
    fun getUserName():String{
        return userNickName?:""
    }

    fun getUserImage():String{
        return imageFileAddr?:""
    }

    fun getUserPhone():String{
        return mobilePhone?:""
    }

    companion object {
        /**
         * Values expected in applicantType: a bystander applicant versus a paid one.
         */
        const val TYPE_APPLY_BYSTAND = 0
        const val TYPE_PAID = 1

        @JvmField
        val CREATOR = object : Parcelable.Creator<CourseApplicantBean> {
            override fun createFromParcel(parcel: Parcel): CourseApplicantBean {
                return CourseApplicantBean(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    // a non-zero flag precedes the value
                    if (parcel.readInt() != 0) parcel.readInt() else null
                )
            }

            override fun newArray(size: Int): Array<CourseApplicantBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(userNickName)
        parcel.writeString(userTrueName)
        parcel.writeString(mobilePhone)
        parcel.writeString(imageFileAddr)
        // Nullable type encoding: null writes a single 0; a value writes 1 and then the value, so
        // a type of 0 becomes 1, 0 and still reads back as 0 rather than null.
        parcel.writeInt((applicantType?.let {
            parcel.writeInt(1)
            it
        } ?: 0))
    }
}

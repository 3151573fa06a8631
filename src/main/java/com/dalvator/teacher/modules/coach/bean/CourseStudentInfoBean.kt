/*
 * Holds one student's course enrollment data and flattens it into an Android Parcel so it can pass
 * between components. writeToParcel writes the fields in declaration order, and createFromParcel
 * in the companion reads them back in exactly that order, so the two lists must always change
 * together. Booleans travel as 0/1 ints, and the two nullable non-string fields, isByStand and
 * payStatus, each carry a leading presence flag.
 */
package com.dalvator.teacher.modules.coach.bean

import android.os.Parcel
import android.os.Parcelable

data class CourseStudentInfoBean(
    //机构id
    var orgId: String,
    //课程ID
    var courseId: String? = null,
    //课程表id
    var courseScheduleId: String? = null,
    //是否是免费课程
    var isCourseFree:Boolean = false,
    //用户id
    var userId: String? = null,
    //是否为旁听生
    var isByStand: Boolean? = false,
    //用户备注
    var userRemarkName:String? = null,
    //用户备注内容
    var userRemarkContent:String? = null,
    //是否可以删除
    var isCanDelete:Boolean = true,

    //累计上课时长
    var gotoClassDuration:Int = 0,

    //头像文件地址
    var imageFileAddr:String? = null,

    var mobilePhone:String? = null,

    var isNewCourse:Boolean = false,

    var payStatus:Int? = null

):Parcelable {
    /**
     * Field order here is the wire format: reordering, adding or removing a field without the same
     * change in createFromParcel shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orgId)
        parcel.writeString(courseId)
        parcel.writeString(courseScheduleId)
        parcel.writeInt(if (isCourseFree) 1 else 0)
        parcel.writeString(userId)

        // A nullable Boolean is written as a presence int and then the value: null writes a single
        // 0, true writes 1 then 1, and false writes 1 then 0.
        if (isByStand != null) {
            parcel.writeInt(1) // 1表示不为null
            parcel.writeInt(if (isByStand!!) 1 else 0)
        } else {
            parcel.writeInt(0) // 0表示为null
        }

        parcel.writeString(userRemarkName)
        parcel.writeString(userRemarkContent)
        parcel.writeInt(if (isCanDelete) 1 else 0)
        parcel.writeInt(gotoClassDuration)
        parcel.writeString(imageFileAddr)
        parcel.writeString(mobilePhone)
        parcel.writeInt(if (isNewCourse) 1 else 0)
        // Uses the same presence-flag scheme as isByStand: a payStatus of 3 writes 1 then 3, while
        // null writes only 0.
        if (payStatus != null) {
            parcel.writeInt(1)  // 1表示不为null
            parcel.writeInt(payStatus!!)
        } else {
            parcel.writeInt(0)  // 0表示为null
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseStudentInfoBean> {
        override fun createFromParcel(parcel: Parcel): CourseStudentInfoBean {
            return CourseStudentInfoBean(
                orgId = parcel.readString()!!,
                courseId = parcel.readString(),
                courseScheduleId = parcel.readString(),
                isCourseFree = parcel.readInt() != 0,
                userId = parcel.readString(),
                isByStand = if (parcel.readInt() != 0) {
                    // The value int is read only when the presence flag was nonzero, matching the
                    // two-int or one-int layout written above.
                    parcel.readInt() != 0
                }else{
                    null
                },
                userRemarkName = parcel.readString(),
                userRemarkContent = parcel.readString(),
                isCanDelete = parcel.readInt() != 0,
                gotoClassDuration = parcel.readInt(),
                imageFileAddr = parcel.readString(),
                mobilePhone = parcel.readString(),
                isNewCourse = parcel.readInt() != 0,
                payStatus = if(parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<CourseStudentInfoBean?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Carries course-creation values (price, grade and subject names with their ids, and a popup id)
 * between Android components as a Parcelable. writeToParcel writes the fields in a fixed order and
 * createFromParcel reads them back in that same order, so the two must always change together.
 */
package com.dalvator.teacher.modules.coach.bean

import android.os.Parcel
import android.os.Parcelable

data class CourseCreateIntentNewBean(
    var mSchedulePrice: Float? = null,//课时价格
    var mGrade: String?,//年级
    var mSubject: String?,//科目
    var gradeId: Int? = null,//年级id
    var subjectId: Int? = null,//科目id

    var mPopupId: Int = 0//弹框id
):Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseCreateIntentNewBean> = object : Parcelable.Creator<CourseCreateIntentNewBean> {
            // Each read must mirror writeToParcel exactly, because one extra or missing read
            // shifts every later field. For example, skipping subjectId's flag would make mPopupId
            // read that flag instead.
            override fun createFromParcel(parcel: Parcel): CourseCreateIntentNewBean {
                // 可空字段前先写入一个标记位：非0表示有值
                return CourseCreateIntentNewBean(
                    if (parcel.readInt() != 0) parcel.readFloat() else null,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<CourseCreateIntentNewBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable number is written after a 1/0 presence flag, and the value itself only
        // follows a 1. For example, a null price, null gradeId, subjectId 5 and popup 2 write 0,
        // grade, subject, 0, 1, 5, 2.
        parcel.writeInt(if (mSchedulePrice != null){
            1
        }else{
            0
        })
        mSchedulePrice?.let {
            parcel.writeFloat(it)
        }
        parcel.writeString(mGrade)
        parcel.writeString(mSubject)
        parcel.writeInt(if (gradeId != null){
            1
        }else{
            0
        })
        gradeId?.let {
            parcel.writeInt(it)
        }
        parcel.writeInt(if (subjectId != null){
            1
        }else{
            0
        })
        subjectId?.let {
            parcel.writeInt(it)
        }
        parcel.writeInt(mPopupId)
    }

    override fun describeContents(): Int {
        return 0
    }
}

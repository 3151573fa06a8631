/*
 * Carries course-creation settings between Android components by flattening them into a Parcel and
 * rebuilding them from it. writeToParcel writes the fields in constructor order, and
 * CREATOR.createFromParcel reads them back in that same order as positional constructor arguments,
 * so both methods must always change together. Each nullable number goes out with a 1 or 0
 * presence flag in front, and booleans go out as ints.
 */
package com.dalvator.teacher.modules.coach.bean

import android.os.Parcel
import android.os.Parcelable

data class CourseCreateIntentBean(
    var mCourseCount: Int,
    var mSchedulePrice: Float? = null,
    var mCourseType: Int,
    var payForCommunication: Boolean,
    var participantSize: Int,
    var courseDuration: Int? = null,
    var mIsCreateForSelf: Boolean = false,
    var mPopupId: Int = 0,
    var priceType: String? = null,
    var grade: String? = null,
    var subject: String? = null,
    var price: Int? = null,
    var gradeId: Int? = null,
    var subjectId: Int? = null,
    var mStatementIsOpen: Boolean = false

) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mCourseCount)
        // A 1 followed by the value means present, and a lone 0 means null. For example, a null
        // mSchedulePrice writes only 0 and reads back as null.
        if (mSchedulePrice != null) {
            parcel.writeInt(1)
            parcel.writeFloat(mSchedulePrice!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(mCourseType)
        // A boolean is written as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (payForCommunication) 1 else 0)
        parcel.writeInt(participantSize)
        if (courseDuration != null) {
            parcel.writeInt(1)
            parcel.writeInt(courseDuration!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (mIsCreateForSelf) 1 else 0)
        parcel.writeInt(mPopupId)
        // writeString handles null on its own, so the strings need no presence flag.
        parcel.writeString(priceType)
        parcel.writeString(grade)
        parcel.writeString(subject)
        if (price != null) {
            parcel.writeInt(1)
            parcel.writeInt(price!!)
        } else {
            parcel.writeInt(0)
        }
        if (gradeId != null) {
            parcel.writeInt(1)
            parcel.writeInt(gradeId!!)
        } else {
            parcel.writeInt(0)
        }
        if (subjectId != null) {
            parcel.writeInt(1)
            parcel.writeInt(subjectId!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (mStatementIsOpen) 1 else 0)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework looks this object up by the name CREATOR when it rebuilds the bean.
     */
    companion object CREATOR : Parcelable.Creator<CourseCreateIntentBean> {
        override fun createFromParcel(parcel: Parcel): CourseCreateIntentBean {
            // Each read must match the write sequence. For example, the int after mCourseCount is
            // the schedule-price flag, not mCourseType.
            return CourseCreateIntentBean(
                parcel.readInt(),
                if (parcel.readInt() != 0) {
                    parcel.readFloat()
                } else {
                    null
                },
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                if (parcel.readInt() != 0) {
                    parcel.readInt()
                } else {
                    null
                },
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    parcel.readInt()
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    parcel.readInt()
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    parcel.readInt()
                } else {
                    null
                },
                parcel.readInt() != 0
            )
        }

        /**
         * Returns an all-null array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<CourseCreateIntentBean?> {
            return arrayOfNulls(size)
        }
    };
}

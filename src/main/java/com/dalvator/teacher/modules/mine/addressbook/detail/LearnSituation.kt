/*
 * A parcelable pair of a star value and a teacher comment, nested inside CourseSchedule. The
 * Parcel constructor reads both strings in the order writeToParcel writes them.
 */
package com.dalvator.teacher.modules.mine.addressbook.detail

import android.os.Parcel
import android.os.Parcelable

data class LearnSituation(var star: String, var teacher_comment: String):Parcelable{
    constructor(source: Parcel) : this(source.readString(),source.readString())

    /**
     * Returns 0 because only plain strings are written and no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(star)
        writeString(teacher_comment)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LearnSituation> = object : Parcelable.Creator<LearnSituation> {
            override fun createFromParcel(source: Parcel): LearnSituation = LearnSituation(source)
            override fun newArray(size: Int): Array<LearnSituation?> = arrayOfNulls(size)
        }
    }

}

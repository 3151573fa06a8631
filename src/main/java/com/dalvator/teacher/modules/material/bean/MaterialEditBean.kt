/*
 * Holds the editable fields of one material and passes them between Android components as a
 * Parcelable. writeToParcel writes nine strings and then an int for isPublic.
 * Creator.createFromParcel reads them back in the same order into the constructor, so a new field
 * must be added at the same position in both. getPublicStr turns the flag into "1" or "0".
 */
package com.dalvator.teacher.modules.material.bean

import android.os.Parcel
import android.os.Parcelable

data class MaterialEditBean(
        var materialID:String? = null,
        var newMaterialName:String? = null,
        var newMaterialIntroduce:String? = null,
        var gradeName:String? = "",
        var subjectName:String? = "",
        var courseTermName:String?  = "",
        var gradeID:String? = null,
        var courseTermID:String? = null,
        var subjectID: String? = null,
        var isPublic:Boolean = false): Parcelable {
    // courseTermName 学期名  及学期

    fun getPublicStr() = if (isPublic) "1" else "0"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(materialID)
            writeString(newMaterialName)
            writeString(newMaterialIntroduce)
            writeString(gradeName)
            writeString(subjectName)
            writeString(courseTermName)
            writeString(gradeID)
            writeString(courseTermID)
            writeString(subjectID)
            // The flag goes out as 1 or 0; on reading, any nonzero int becomes true.
            writeInt(if (isPublic) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<MaterialEditBean> {
        override fun createFromParcel(parcel: Parcel): MaterialEditBean {
            parcel.apply {
                // The arguments are positional and all but the last are String?, so reordering the
                // constructor parameters would still compile but would silently swap values on the
                // round trip.
                return MaterialEditBean(
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readInt() != 0
                )
            }
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<MaterialEditBean?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}

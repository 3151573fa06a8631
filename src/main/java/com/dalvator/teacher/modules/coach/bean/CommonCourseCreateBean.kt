/*
 * Carries two keyed sets of contacts, participants and bystanders, for creating a common course,
 * and moves them across a Parcel by hand. writeToParcel flattens each set as a count followed by
 * key/value pairs, and CREATOR.createFromParcel reads them back in that same order, participants
 * first, so the two methods must change together.
 */
package com.dalvator.teacher.modules.coach.bean

import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray

import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

data class CommonCourseCreateBean(var participants: SparseArray<ContactBean> = SparseArray(),
                                  var bystanders: SparseArray<ContactBean> = SparseArray()) : Parcelable {

    val formalStudentCount: Int
            get() {
                return participants.size()
            }

    val bystanderStudentCount: Int
        get() {
            return bystanders.size()
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Layout per set: the size, then for each index the int key and the contact's own fields;
        // e.g. participants {3:a, 7:b} write 2, 3, a, 7, b.
        participants.size().let {
            parcel.writeInt(it)
            for (i in 0 until it){
                parcel.writeInt(participants.keyAt(i))
                // Contacts are written without a class name, so the reader must call
                // ContactBean.CREATOR directly rather than readParcelable.
                participants.valueAt(i).writeToParcel(parcel, 0)
            }
        }
        bystanders.size().let {
            parcel.writeInt(it)
            for (i in 0 until it){
                parcel.writeInt(bystanders.keyAt(i))
                bystanders.valueAt(i).writeToParcel(parcel, 0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommonCourseCreateBean> {
            override fun createFromParcel(parcel: Parcel): CommonCourseCreateBean {
                var participants = parcel.readInt().let {
                    val temp = SparseArray<ContactBean>(it)
                    repeat(it){
                        temp.put(parcel.readInt(), ContactBean.CREATOR.createFromParcel(parcel))
                    }
                    temp
                }

                var bystanders = parcel.readInt().let {
                    val temp = SparseArray<ContactBean>(it)
                    repeat(it){
                        temp.put(parcel.readInt(), ContactBean.CREATOR.createFromParcel(parcel))
                    }
                    temp
                }
                return CommonCourseCreateBean(participants,bystanders)
            }

            override fun newArray(size: Int): Array<CommonCourseCreateBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}

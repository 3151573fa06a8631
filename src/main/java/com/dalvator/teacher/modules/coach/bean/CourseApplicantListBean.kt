/*
 * Holds the bystander and paid applicant lists of a course and parcels them so that a null list
 * and an empty one stay distinct. writeToParcel and CREATOR share one layout per list, bystanders
 * first: a presence flag, then the size and each applicant as a nested Parcelable.
 */
package com.dalvator.teacher.modules.coach.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

open class CourseApplicantListBean(@SerializedName("bystander_applicants") var bystanderApplicants: List<CourseApplicantBean>? = null,
                                   @SerializedName("paid_applicants") var paidApplicants: List<CourseApplicantBean>? = null) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CourseApplicantListBean> {
            override fun createFromParcel(parcel: Parcel): CourseApplicantListBean {
                return CourseApplicantListBean(
                        parcel.readInt().let {
                            // Only a non-zero flag is followed by a size; with flag 0 nothing else
                            // was written for this list, so the next int belongs to the paid list.
                            if (it != 0) parcel.readInt().let {
                                val list = ArrayList<CourseApplicantBean>(it)
                                for (i in 0 until it){
                                    // readParcelable needs a class loader that can find
                                    // CourseApplicantBean; this one is taken from the list class.
                                    list.add(parcel.readParcelable(CourseApplicantListBean::class.java.classLoader))
                                }
                                list
                            }else null
                        },
                        parcel.readInt().let {
                            if (it != 0) parcel.readInt().let {
                                val list = ArrayList<CourseApplicantBean>(it)
                                for (i in 0 until it){
                                    list.add(parcel.readParcelable(CourseApplicantListBean::class.java.classLoader))
                                }
                                list
                            }else null
                        }
                )
            }

            override fun newArray(size: Int): Array<CourseApplicantListBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example: bystanders [a, b] and paid null write 1, 2, a, b, 0; an empty list writes 1, 0
        // instead.
        bystanderApplicants?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach {
                parcel.writeParcelable(it, flags)
            }
        }?: parcel.writeInt(0)
        paidApplicants?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach {
                parcel.writeParcelable(it, flags)
            }
        }?: parcel.writeInt(0)
    }
}

/*
 * Parcelable twin of ImageEditBean that carries the same five image fields through Intents or
 * Bundles, and toImageEditBean copies them back into the mutable bean. writeToParcel and Creator
 * must keep one shared field order.
 */
package com.dalvator.teacher.modules.homeworknew.bean

import android.os.Parcel
import android.os.Parcelable

data class SHomeworkImgIntentBean(
        var imgUrl: String,
        val fileId: String,
        var mEditLocalUrl: String? = null,
        var isUploaded: Boolean = false,
        var serviceUrl : String? = null
) : Parcelable {

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<SHomeworkImgIntentBean> = Creator()
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Writes the fields in the exact order createFromParcel reads them back. The Boolean is
         * written as an int: 1 for true, 0 for false.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(imgUrl)
                parcel.writeString(fileId)
                parcel.writeString(mEditLocalUrl)
                parcel.writeInt(if (isUploaded) 1 else 0)
                parcel.writeString(serviceUrl)
        }

        class Creator : Parcelable.Creator<SHomeworkImgIntentBean> {
                override fun createFromParcel(`in`: Parcel): SHomeworkImgIntentBean {
                        // Reads in write order. The !! makes a null imgUrl or fileId throw, while
                        // the other three fields may stay null, and any nonzero int reads as true.
                        val bean = SHomeworkImgIntentBean(
                                imgUrl = `in`.readString()!!,
                                fileId = `in`.readString()!!,
                                mEditLocalUrl = `in`.readString() ,
                                isUploaded = `in`.readInt() != 0,
                                serviceUrl = `in`.readString()
                        )
                        return bean
                }

                override fun newArray(size: Int): Array<SHomeworkImgIntentBean?> {
                        return arrayOfNulls(size)
                }
        }


        fun toImageEditBean() = ImageEditBean( imgUrl, fileId, mEditLocalUrl, isUploaded, serviceUrl)

}

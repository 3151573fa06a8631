/*
 * Carries help and contact text, a help image URL and a list of help videos, and writes them to
 * and reads them from an Android Parcel in one fixed field order.
 */
package com.dalvator.teacher.bean

import android.os.Parcel
import android.os.Parcelable

data class HelpBean(val help_tips: String, val contact_tips: String, val help_image_url: String,val videos: List<HelpVideoBean>) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(help_tips)
        parcel.writeString(contact_tips)
        parcel.writeString(help_image_url)
        // The count goes before the videos so createFromParcel knows how many HelpVideoBean
        // records follow; each video writes its own fields in place.
        parcel.writeInt(videos.size);
        for (item in videos) {
            item.writeToParcel(parcel, 0);
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HelpBean> {
        override fun createFromParcel(parcel: Parcel): HelpBean {
            // Reads follow the exact order of writeToParcel; the !! throws if a null string was
            // stored.
            val help_tips = parcel.readString()!!
            val contact_tips = parcel.readString()!!
            val help_image_url = parcel.readString()!!
            val videos_size = parcel.readInt()
            val videos = ArrayList<HelpVideoBean>(videos_size)
            // Counts down from videos_size to 1, so it runs videos_size times; a size of 0 reads
            // no videos.
            for (i in videos_size downTo 1) {
                videos.add(HelpVideoBean.createFromParcel(parcel))
            }
            return HelpBean(help_tips, contact_tips, help_image_url,videos)
        }

        override fun newArray(size: Int): Array<HelpBean?> {
            return arrayOfNulls(size)
        }
    }
}

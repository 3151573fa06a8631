/*
 * Holds a filter group, a title plus its list of Items, mapped from the JSON keys filter_title and
 * filter_items. The parcel layout is the title, then a flag of 0 for a null list, or 1 followed by
 * the size and each Items. createFromParcel reads these in the same order, so the two methods must
 * change together. clearStatus resets selection in the nested items.
 */
package com.dalvator.teacher.modules.material.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.bean.Items

data class Filters(
        @SerializedName("filter_title")
        var filterTitle: String?,
        @SerializedName("filter_items")
        var filterItems: List<Items>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(this.filterTitle)
        // The flag keeps null apart from empty. An empty list writes 1 and size 0, and it comes
        // back as an empty list.
        if (filterItems == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(this.filterItems!!.size)
            filterItems!!.forEach { it.writeToParcel(parcel, 0) }
        }
    }

    override fun toString(): String {
        return "filters(filterTitle='$filterTitle', filterItems=$filterItems)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Filters> = object : Parcelable.Creator<Filters> {
            override fun createFromParcel(`in`: Parcel): Filters {
                val filters = Filters(
                        `in`.readString(),
                        if (`in`.readInt() != 0) mutableListOf<Items>().apply {
                            // Reads the count, then that many Items through Items.CREATOR,
                            // matching the order of the writes.
                            repeat(`in`.readInt()) {
                                add(Items.CREATOR.createFromParcel(`in`))
                            }
                        } else null
                )
                return filters
            }

            override fun newArray(size: Int): Array<Filters?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Walks two levels: each Items in filterItems, then its own items, setting isSelected false. A
     * null list at either level is skipped.
     */
    fun clearStatus() {
        filterItems?.forEach { outter ->
            outter.items?.forEach {
                it.isSelected = false
            }
        }
    }
}

/*
 * Groups a named option list and the already-selected options under a request key, mapped from
 * JSON field names by Gson and parcelled for passing between Android components. Each list is
 * stored as a presence marker, its size, then every Item in order, and createFromParcel reads back
 * exactly that sequence.
 */
package com.dalvator.teacher.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Items(
    @SerializedName("name") var name: String?, @SerializedName("request_key") var requestKey: String?, @SerializedName(
        "items"
    ) var items: List<Item>?, @SerializedName(
        "selected_items"
    ) var selectedItems: List<Item>?
) : Parcelable {

    override fun toString(): String {
        return "Items(name='$name', requestKey='$requestKey', items=$items, selectedItems=$selectedItems)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(requestKey)
        // For a list of two items this writes 1, 2, then each Item's fields; a null list writes
        // only 0, so an empty list and a null list stay distinct.
        items?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            items?.forEach { item ->
                item.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)

        // Must follow the items block, since reading is strictly sequential and uses the same
        // layout.
        selectedItems?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            selectedItems?.forEach { item ->
                item.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Items> {
        override fun createFromParcel(parcel: Parcel): Items {
            val name = parcel.readString()
            val requestKey = parcel.readString()
            // A 0 marker leaves the list null without reading any size.
            val items = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<Item>(size).apply {
                    // Runs size times, each Item consuming its own marker-prefixed fields from the
                    // parcel.
                    for (i in size downTo 1) {
                        add(Item.createFromParcel(parcel))
                    }
                }
            } else null

            val selectedItems = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<Item>(size).apply {
                    for (i in size downTo 1) {
                        add(Item.createFromParcel(parcel))
                    }
                }
            } else null

            return Items(name, requestKey, items, selectedItems)
        }

        override fun newArray(size: Int): Array<Items?> {
            return arrayOfNulls(size)
        }
    }

}

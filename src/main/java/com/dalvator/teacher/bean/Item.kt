/*
 * Models a selectable option with nullable id, name and selection state, acting as an
 * OptionItemEntity and parcelling itself with presence markers so nulls survive the round trip.
 */
package com.dalvator.teacher.bean

import android.os.Parcel
import android.os.Parcelable

import com.dalvator.common.data.OptionItemEntity

data class Item(var id: Int?, var name: String?, var isSelected: Boolean?) : OptionItemEntity, Parcelable {

    override fun getItemName(): String = name ?: ""

    override fun setSelect(isS: Boolean) {
        isSelected = isS
    }

    override fun getId(): String {
        // A null id gives the text "null" rather than an empty string.
        return id.toString()
    }

    override fun itemIsSelected(): Boolean {
        return isSelected ?: false
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable Int or Boolean is preceded by a marker, 1 if present and 0 if null; id 5
        // writes 1 then 5, a null id writes only 0.
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        parcel.writeString(name)

        isSelected?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel): Item {
            // Reads the marker first and the value only when the marker is non-zero; name needs no
            // marker because Parcel strings can carry null.
            val id = if (parcel.readInt() != 0) parcel.readInt() else null
            val name = parcel.readString()
            val isSelected = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            return Item(id, name, isSelected)
        }

        override fun newArray(size: Int): Array<Item?> {
            return arrayOfNulls(size)
        }
    }


}

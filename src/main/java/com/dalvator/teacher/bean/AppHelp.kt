/*
 * Holds two help entries and writes them to a Parcel in field order, get_started then
 * import_material. createFromParcel reads them back in that same order, so the write and read
 * sides must change together.
 */
package com.dalvator.teacher.bean

import android.os.Parcel
import android.os.Parcelable

data class AppHelp(
    var get_started: HelpBean,
    val import_material: HelpBean
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            get_started.writeToParcel(this, 0)
            import_material.writeToParcel(this, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppHelp> {
        override fun createFromParcel(parcel: Parcel): AppHelp {
            return AppHelp(
                HelpBean.CREATOR.createFromParcel(parcel),
                HelpBean.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<AppHelp?> {
            // Every slot starts as null.
            return Array(size) { null }
        }
    }

}

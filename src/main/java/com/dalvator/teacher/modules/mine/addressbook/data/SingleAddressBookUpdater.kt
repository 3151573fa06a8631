/*
 * Parcelable carrier of an organisation id and its address book's last update time.
 */
package com.dalvator.teacher.modules.mine.addressbook.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SingleAddressBookUpdater(var orgId: String, var lastUpdateTime: String) : Parcelable

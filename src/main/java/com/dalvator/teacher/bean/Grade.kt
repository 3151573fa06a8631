/*
 * Grade id and name, made Parcelable by @Parcelize for passing in bundles.
 */
package com.dalvator.teacher.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Grade(var gradeId: String?, var gradeName: String?) : Parcelable

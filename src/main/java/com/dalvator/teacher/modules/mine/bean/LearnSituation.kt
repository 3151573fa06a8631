/*
 * Parcelable star count and teacher comment, both strings, storable in an Intent or Bundle.
 */
package com.dalvator.teacher.modules.mine.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LearnSituation(
    var star: String,  // 星数
    var teacher_comment: String // 评语
) : Parcelable

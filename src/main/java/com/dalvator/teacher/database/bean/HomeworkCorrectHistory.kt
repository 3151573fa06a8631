/*
 * Room row and Parcelable/Serializable record of one corrected homework: its title, a path and a
 * creation time that defaults to now.
 */
package com.dalvator.teacher.database.bean

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

@Parcelize
@Entity(tableName = "homework_correct_history")
data class HomeworkCorrectHistory(
    val title: String,
    val path: String,
    val time: Long = System.currentTimeMillis()
) : Parcelable, Serializable {
    @PrimaryKey(autoGenerate = true)
    var uid: Long = 0
}

/*
 * A course schedule record that extends CourseBean and can be passed between Android components as
 * a Parcel. It carries reward and hand-raise counts, a nested LearnSituation, teacher and
 * participant ids, and a status string. The Parcel constructor and writeToParcel must handle the
 * fields in the same order, and CREATOR hands that constructor to Android's unparcelling.
 */
package com.dalvator.teacher.modules.mine.addressbook.detail

import android.os.Parcel
import android.os.Parcelable

import com.dalvator.teacher.modules.coach.bean.CourseBean

/**
 *
 *@Description:课程实体类
 */
data class CourseSchedule(
    var bonus_magnification_rate: Int,
    var gold_cup_num: Int = 0,
    var hand_pick_num: Int = 0,
    var hand_raise_num: Int = 0,
    var learn_situation: LearnSituation,
    var lecture_teacher_id: String,
    var part_status: String,
    var participant_user_id: String,
    var silver_cup_num: Int = 0

) : CourseBean() {

    /**
     * Reads values in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both, or every later value shifts.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        LearnSituation.CREATOR.createFromParcel(source),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(bonus_magnification_rate)
        writeInt(gold_cup_num)
        writeInt(hand_pick_num)
        writeInt(hand_raise_num)
        // The nested object is written inline without type info, so the constructor reads it back
        // directly through LearnSituation.CREATOR.
        learn_situation.writeToParcel(this, 0)
        writeString(lecture_teacher_id)
        writeString(part_status)
        writeString(participant_user_id)
        writeInt(silver_cup_num)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseSchedule> = object : Parcelable.Creator<CourseSchedule> {
            override fun createFromParcel(source: Parcel): CourseSchedule = CourseSchedule(source)
            override fun newArray(size: Int): Array<CourseSchedule?> = arrayOfNulls(size)
        }
    }
}

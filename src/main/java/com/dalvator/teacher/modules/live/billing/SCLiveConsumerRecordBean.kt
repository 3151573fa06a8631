/*
 * Describes one billing record and lets it be passed through a Parcel. key, toPair and actionStr
 * all build the same underscore-joined identifier from course schedule, student, device and
 * timeStamp. toPair and actionStr also carry cumulativeTime.
 */
package com.dalvator.teacher.modules.live.billing

import android.os.Parcel
import android.os.Parcelable

/**
 *  @description : 当前课程的消费计费的数据模型
 **/
data class SCLiveConsumerRecordBean(
    val courseScheduleId: String,
    val studentId: String,
    val deviceId: String,
    var timeStamp: Long,
    var cumulativeTime: Long
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them, and a null string throws at
     * the !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong()
    )

    /**
     * 转化为Pair<计费标识，累计时间>
     */
    fun toPair(): Pair<String, Long> {
        // For example, course c, student s, device d, timeStamp 5 and cumulativeTime 42 give
        // ("c_s_d_5", 42).
        return "$courseScheduleId" + "_" + "$studentId" + "_" + "$deviceId" + "_" + "$timeStamp" to cumulativeTime
    }

    /**
     * 当前计费用户的[SCLiveConsumerRecordBean]的唯一标识
     */
    val key: String
        get() {
            // SCLiveBillingManager uses this to match stored records. cumulativeTime is not part
            // of it, so a record keeps the same key as its time grows.
            return "$courseScheduleId" + "_" + "$studentId" + "_" + "$deviceId" + "_" + "$timeStamp"
        }

    /**
     * 计费数据字符串（标识加累计时间）
     */
    val actionStr: String
        get() {
            // With the example above this gives "c_s_d_5_42".
            return "$courseScheduleId" + "_" + "$studentId" + "_" + "$deviceId" + "_" + "$timeStamp" + "_" + "$cumulativeTime"
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(courseScheduleId)
        parcel.writeString(studentId)
        parcel.writeString(deviceId)
        parcel.writeLong(timeStamp)
        parcel.writeLong(cumulativeTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SCLiveConsumerRecordBean> {
        override fun createFromParcel(parcel: Parcel): SCLiveConsumerRecordBean {
            return SCLiveConsumerRecordBean(parcel)
        }

        override fun newArray(size: Int): Array<SCLiveConsumerRecordBean?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds filter choices for course status, course time type (with optional custom start and end
 * strings) and sort order, and passes them between Android components as a Parcelable.
 * writeToParcel and Creator.createFromParcel must handle the fields in the same order and with the
 * same presence flags. The companion holds the code values the Int fields take.
 */
package com.dalvator.teacher.modules.mine.bean

import android.os.Parcel
import android.os.Parcelable

data class ContactFilter(
        /***课程状态 1 正式课  2 旁听课*/
        var courseStatusType: Int? = null,
        /** 课程时间类型 */
        var courseTimeType: Int? = null,
        var     courseStartTime: String?=null,
        var courseEndTime: String?=null,
        var sortType: Int? = null
) : Parcelable {

    /**
     * A null sortType returns false, so an unset sort does not count as the default sort.
     */
    fun isDefaultSort(): Boolean {
        return sortType != null && sortType == SORT_TYPE_DEFAULT
    }

    // Each nullable Int is written as a presence flag (1/0) followed by the value when present
    override fun writeToParcel(parcel: Parcel, flags: Int)  {
        if(courseStatusType != null){
            parcel.writeInt(1)
            parcel.writeInt(courseStatusType!!)
        }else{
            parcel.writeInt(0)
        }
        if(courseTimeType != null){
            parcel.writeInt(1)
            parcel.writeInt(courseTimeType!!)
        }else{
            parcel.writeInt(0)
        }
        // writeString accepts null, so the two time strings need no presence flag.
        parcel.writeString(courseStartTime)
        parcel.writeString(courseEndTime)
        if(sortType != null){
            parcel.writeInt(1)
            parcel.writeInt(sortType!!)
        }else{
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ContactFilter> {
        override fun createFromParcel(parcel: Parcel): ContactFilter {
            // Arguments are evaluated left to right, matching the write order. The flag is read
            // first, then the value only when the flag is non-zero, so a null field uses one int
            // in the parcel and a set field uses two.
            return ContactFilter(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        /**
         * Returns an array of nulls that the framework fills in.
         */
        override fun newArray(size: Int): Array<ContactFilter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         *SORT_TYPE_DEFAULT 默认
         * */
        const val SORT_TYPE_DEFAULT = 0
        const val SORT_TYPE_COUNT_DOWN = 2
        const val SORT_TYPE_TIME_DOWN = 4

        /**
         * Each label pairs, by name, with the sort code above it.
         */
        const val SORT_TYPE_DEFAULT_STR = "默认（按首字母）"
        const val SORT_TYPE_COUNT_DOWN_STR = "上课次数从多到少"
        const val SORT_TYPE_TIME_DOWN_STR = "最近上课时间"

        /***课程状态 1 正式课  2 旁听课*/
        const val COURSE_STATUS_TYPE_ONLY_FORMAL = 1
        const val COURSE_STATUS_TYPE_ONLY_BYSTAND = 2

        /***课程时间类型*/
        /**按今日天*/
        const val COURSE_TIME_TYPE_RECENT_DAY = 1
        /**按上周*/
        const val COURSE_TIME_TYPE_RECENT_WEEK = 2
        /**按上个月*/
        const val COURSE_TIME_TYPE_RECENT_MONTH = 3
        /** 自定义 */
        const val COURSE_TIME_TYPE_RECENT_CUSTOM = 10

        @JvmField
        val CREATOR: Parcelable.Creator<ContactFilter> = Creator()
    }
}

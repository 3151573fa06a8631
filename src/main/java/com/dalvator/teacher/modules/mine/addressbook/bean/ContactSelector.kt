/*
 * Holds the address-book query that filters and sorts an organisation's contacts, and turns it
 * into short display texts. Being a @Parcelize data class, it can travel in a Bundle or Intent.
 * The sort methods read only sortType. The filter methods read the course time and status fields,
 * using the companion constants as codes.
 */
package com.dalvator.teacher.modules.mine.addressbook.bean

import android.os.Parcelable
import com.dalvator.common.utils.TimeUtils
import kotlinx.android.parcel.Parcelize

/**
 * 通讯录选择器
 */
@Parcelize
data class ContactSelector(
  var orgId: String,//机构ID
  var courseStatusType: Int? = null,//1.只上过正式课 2.只上过旁听课，3.上过课，4.未上过课
  var courseTimeType: Int? = null,//时间类型1.最近1天，2.最近1周，3.最近1个月,10.自定义时间
  var courseStartTime: String? = null,//自定义开始时间
  var courseEndTime: String? = null,//自定义结束时间
  var sortType: Int? = null//排序类型 0.默认，2.上课次数从多到少 4.时间降序
) : Parcelable {


  companion object {
    const val SORT_TYPE_DEFAULT = 0
    const val SORT_TYPE_DEFAULT_STR = "默认（按首字母）"
    const val SORT_TYPE_COUNT_DOWN = 2
    const val SORT_TYPE_COUNT_DOWN_STR = "上课次数从多到少"
    const val SORT_TYPE_TIME_DOWN = 4
    const val SORT_TYPE_TIME_DOWN_STR = "最近上课时间"

    const val COURSE_TIME_TYPE_RECENT_DAY = 1
    const val COURSE_TIME_TYPE_RECENT_WEEK = 2
    const val COURSE_TIME_TYPE_RECENT_MONTH = 3
    const val COURSE_TIME_TYPE_RECENT_CUSTOM = 10

    const val COURSE_STATUS_TYPE_ONLY_FORMAL = 1
    const val COURSE_STATUS_TYPE_ONLY_BYSTAND = 2
    const val COURSE_STATUS_TYPE_HAS_ATTEND = 3
    const val COURSE_STATUS_TYPE_NEVER_ATTEND = 4

    const val FILTER_TYPE_DEFAULT_STR = "筛选"
  }

  /**
   * Null and 0 both count as the default sort, just as getSortText falls back to the default label
   * for null or any unknown code.
   */
  fun isDefaultSort() = sortType == null || sortType == SORT_TYPE_DEFAULT

  fun getSortText() = when (sortType) {
    SORT_TYPE_DEFAULT -> "$SORT_TYPE_DEFAULT_STR"
    SORT_TYPE_COUNT_DOWN -> SORT_TYPE_COUNT_DOWN_STR
    SORT_TYPE_TIME_DOWN -> SORT_TYPE_TIME_DOWN_STR
    else -> "$SORT_TYPE_DEFAULT_STR"
  }

  /**
   * Builds up to two lines, time range first and course status second, so courseTimeType 2 with
   * courseStatusType 4 gives "最近一周\n未上过课"; an unknown time code adds nothing.
   */
  fun getFilterText(): String {
    val buffer = StringBuffer()
    when (courseTimeType) {
      COURSE_TIME_TYPE_RECENT_DAY -> {
        buffer.append("最近一天")
      }
      COURSE_TIME_TYPE_RECENT_WEEK -> {
        buffer.append("最近一周")
      }
      COURSE_TIME_TYPE_RECENT_MONTH -> {
        buffer.append(
          "最近一月"
        )
      }

      COURSE_TIME_TYPE_RECENT_CUSTOM -> {
        buffer.append(TimeUtils.getShortMDStr(courseStartTime))
        buffer.append("-")
        buffer.append(TimeUtils.getShortMDStr(courseEndTime))
      }
    }
    // The newline only separates two parts; with no time text, the status starts the string.
    if (courseStatusType != null && buffer.isNotEmpty()) {
      buffer.append("\n")
    }

    when (courseStatusType) {
      COURSE_STATUS_TYPE_ONLY_FORMAL -> {
        buffer.append("只上过正式课")
      }
      COURSE_STATUS_TYPE_ONLY_BYSTAND -> {
        buffer.append("只上过旁听课")
      }
      COURSE_STATUS_TYPE_HAS_ATTEND -> {
        buffer.append("已上过课")
      }
      COURSE_STATUS_TYPE_NEVER_ATTEND -> {
        buffer.append("未上过课")
      }

    }
    // With neither part set, the result is the plain "筛选" label.
    if (buffer.isEmpty()) {
      buffer.append(FILTER_TYPE_DEFAULT_STR)
    }
    return buffer.toString()
  }

  /**
   * Unlike isFindAllStudent, this also needs both custom dates to be null, so leftover dates keep
   * the filter non-default.
   */
  fun isDefaultFilter() =
    courseTimeType == null && courseStatusType == null && courseStartTime == null && courseEndTime == null


  /**
   * Only the count-descending sort (code 2) reports true.
   */
  fun isShowCourseCount() = sortType != null && sortType == SORT_TYPE_COUNT_DOWN
  fun isFindAllStudent() = this.courseStatusType ==null && this.courseTimeType ==null

}

/*
 * Holds one course entry from a feed as Gson deserializes it, and turns its raw fields into
 * display text. Student counts arrive as strings and are parsed leniently to integers. The
 * student-count line combines those counts with the schedule items. The price appears only when
 * priceSetted is positive. The title builder styles each tag's text with a size span and a
 * background span, then appends the course content.
 */
package com.dalvator.teacher.modules.material.feed

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import com.google.gson.annotations.SerializedName
import com.dalvator.common.font.MyFontBackGroundSpan
import com.dalvator.common.utils.ColorUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.modules.coach.bean.CourseTitleTagBean
import com.dalvator.teacher.modules.teacher.LectureTeacher

data class FeedCourseBean(

        @SerializedName("course_id") var courseId: String = "",
        @SerializedName("course_schedule_id") var courseScheduleId: String = "",
        @SerializedName("state_info") var stateInfo: String? = "", // 课程时间/状态文案
        @SerializedName("lecture_teacher") var lectureTeacher: LectureTeacher? = null,   // 主讲老师
        @SerializedName("course_duration") var courseDuration: Int? = -1,  // 课程时长
        @SerializedName("course_content") var courseContent: String? = "",   // 标题
        @SerializedName("current_size") var currentSize: String? = "",        // 课程正式学生数量
        @SerializedName("bystander_size") var bystanderSize: String? = "",   // 课程旁听学生数量

        // 课程状态
        @SerializedName("course_schedule_status") var courseScheduleStatus: String? = "",
        @SerializedName("allow_bystander") var allowBystander: String? = "",   // 当前班级是否允许旁听

        @SerializedName("price") var price: Int? = null,   // 这里 是报价，要设置 “¥41.04”这种格式

        @SerializedName("price_setted") var priceSetted: Int? = -1,   // 报价设置

        // 课程标签
        @SerializedName("tag_list") var taglist: MutableList<CourseTitleTagBean>? = null,

        // 课程安排信息，显示在学生数量前
        @SerializedName("course_schedule_info_list") var courseScheduleInfoList: MutableList<String>? = null


) {

    /**
     * 显示报价
     * */
    fun getShowPrice(): String {

        // The price is divided by 100 and shown with two decimals: priceSetted 1 and price 4104
        // give "￥41.04", and a null price gives "￥0.00". A priceSetted of null, zero or the
        // default -1 gives an empty string.
        return if (isPriceSetted()) {
            "￥" + String.format("%.2f", (price ?: 0) / 100F)
        } else {
            ""
        }
    }

    fun getNormalStudentCount(): Int {
        var count = 0
        try {
            // For "12" this gives 12 and for null it gives 0. A non-numeric string such as "abc"
            // throws NumberFormatException, which is caught and logged, so the method returns 0.
            count = (currentSize)?.toInt() ?: (0)
        } catch (e: Exception) {
            Logger.e("toInt  error !")
        }
        return count
    }

    fun getBystandStudentCount(): Int {
        var count = 0
        try {
            // This is parsed the same way as currentSize. Blank or non-numeric text falls back to
            // 0 after logging the exception message.
            count = (bystanderSize)?.toInt() ?: (0)
        } catch (e: Exception) {
            Logger.e(e.message)
        }
        return count
    }

    fun isPriceSetted(): Boolean {
        return (priceSetted ?: 0) > 0
    }

    /**
     * 获取课程 title 信息,
     * 格式：标签 + 空格 + 课程标题
     */
    fun getDetailTitleStr(context: Context): SpannableString {
        // With no tags the plain content is returned unstyled.
        if (taglist == null || taglist!!.isEmpty()) {
            return SpannableString(courseContent)
        }
        val tempStr = StringBuffer()
        // Each tag text is followed by a space, so tags "新" and "热" with content "数学" build "新 热
        // 数学".
        taglist?.forEach {
            tempStr.append(it.text)
            tempStr.append(" ")
        }
        tempStr.append(courseContent)

        val builder = SpannableString(tempStr)
        taglist?.forEach {
            if (!it.text.isNullOrEmpty()) {
                // indexOf finds only the first match. A duplicated tag text, or one that also
                // occurs earlier in the string, styles that first occurrence again.
                val findIndex = tempStr.indexOf(it.text!!)
                if (findIndex >= 0) {
                    // 设置标签字号
                    builder.setSpan(AbsoluteSizeSpan(10, true), findIndex, findIndex + it.text!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                    //设置背景
                    val bgColor = it.colour?.substring(it.colour!!.length - 2)
                    // The tag colour, or the literal fallback when it is null, is passed to
                    // ColorUtils.parseFromServer.
                    builder.setSpan(MyFontBackGroundSpan(DalvaTorApplication.appContext, bgColor = ColorUtils.parseFromServer(it.colour
                            ?: "#0FBC84")), findIndex, findIndex + it.text!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                }
            }

        }
        return builder
    }


    fun getCourseTimeText(): String {
        return stateInfo ?: ""
    }

    fun getStudentCountText(): String {
        val tempStr = StringBuffer()
        // Every schedule item is followed by "·", so ["周一", "10:00"] with 3 regular and 0 auditing
        // students gives "周一·10:00·正式生 3".
        courseScheduleInfoList?.forEach {
            tempStr.append(it)
            tempStr.append("·")
        }
        // The counts are re-parsed on each call. Only this first branch covers both being zero or
        // negative.
        if (getNormalStudentCount() <= 0 && getBystandStudentCount() <= 0) {
            tempStr.append("没有添加任何学生")
        } else if (getNormalStudentCount() > 0 && getBystandStudentCount() > 0) {
            tempStr.append("正式生 ${getNormalStudentCount()}· 旁听生 ${getBystandStudentCount()}")

        } else if (getNormalStudentCount() > 0) {
            tempStr.append("正式生 ${getNormalStudentCount()}")
        } else if (getBystandStudentCount() > 0) {
            tempStr.append("旁听生 ${getBystandStudentCount()}")
        }

        return tempStr.toString()

    }


    // 状态 1、2、3 视为未结课，其余均视为已结课
    fun isFinishCourse(): Boolean {
        // Any other value, including null or an empty string, counts as finished.
        if (courseScheduleStatus == "1" || courseScheduleStatus == "2" || courseScheduleStatus == "3") {

            return false
        } else if (courseScheduleStatus == "16" || courseScheduleStatus == "4" || courseScheduleStatus == "20") {
        }
        return true
    }

}

/*
 * Holds one scheduled course session as parsed from server JSON through the @SerializedName keys,
 * and turns its raw string and integer fields into display text, flags and a styled title for the
 * teacher screens. Most helpers read courseTime by character position, in a form like 2010-03-04
 * 09:30, so their results depend on that layout. Two derived values are cached in private fields
 * on their first successful use, and getCourseStartTimeShowStr writes back into courseTimeStr. The
 * class is Parcelable: writeToParcel and CREATOR must handle the constructor fields in the same
 * order, while the cached fields and the local UI flags are not carried across.
 */
package com.dalvator.teacher.modules.coach.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.LinearLayout
import android.widget.TextView
import cn.infir.android.ktx.core.view.setPaddingHorizontal
import cn.infir.android.ktx.core.view.setPaddingVertical
import com.dalvator.teacher.modules.coach.AllowBystand
import com.google.gson.annotations.SerializedName
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.setTextSizeDp
import com.dalvator.common.font.MyFontBackGroundSpan
import com.dalvator.common.utils.ColorUtils
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.RecordBean
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.org.OrgUserBean

/**
 * Every parameter has a default, so a bean built with no arguments has empty strings, -1 for most
 * integers and null for lists, nested beans and the later plain-named fields; several helpers
 * treat the -1 defaults as real values.
 */
open class CourseBean(
        @SerializedName("course_id")
        var courseId: String = "",

        @SerializedName("course_schedule_id")
        var courseScheduleId: String = "",

        @SerializedName("course_time")
        var courseTime: String? = "",

        @SerializedName("course_time_str")
        var courseTimeStr: String? = "",

        @SerializedName("course_duration")
        var courseDuration: Int? = -1,

        @SerializedName("course_content")
        var courseContent: String? = "",

        @SerializedName("current_size")
        var currentSize: String? = "",

        /**
         * 旁听生数量
         */
        @SerializedName("bystander_size")
        var bystanderSize: String? = "",

        @SerializedName("course_schedule_status")
        var courseScheduleStatus: String? = "",

        @SerializedName("course_schedule_todo")
        var courseScheduleTodo: Int? = -1,

        @SerializedName("has_record_video")
        var hasRecordVideo: Int? = -1,

        /**
         * 是否允许旁听生
         */
        @SerializedName("allow_bystander")
        var allowBystander: String? = "",

        /**
         * 课件数量
         */
        @SerializedName("material_count")
        var materialCount: Int? = -1,

        /**
         * 课程费用 单位为分
         */
        @SerializedName("price")
        var price: Int? = null,

        /**
         * 是否设置了费用  0 为免费
         */
        @SerializedName("price_setted")
        var priceSetted: Int? = -1,

        /**
         * 学生材料数量
         */
        @SerializedName("student_material_count")
        var studentMaterialCount: Int? = -1,
        @SerializedName("student_material_viewed_size")
        var studentMaterialViewedSize: Int? = -1,
        @SerializedName("student_material_answered_size")
        var studentMaterialAnsweredSize: Int? = -1,
        /**
         * 学生材料 需要批阅的个数
         */
        @SerializedName("student_material_need_correction_size")
        var studentMaterialNeedCorrectionSize: Int? = -1,

        /**
         * 当前课程信息是否显示进入直播,仅在未开课前候课时有效
         */
        @SerializedName("live_valid")
        var liveValid: Int? = -1,

        @SerializedName("applicants_count")
        var applicantsCount: Int? = -1,

        /**
         * 已支付的报名数量
         */
        @SerializedName("paid_applicants_count")
        var paidApplicantsCount: Int? = -1,

        /**
         * （tag_type 1重点；2线上；3派单卡）  （list<tag_type,text,color>）
         * 标题tag
         */
        @SerializedName("tag_list")
        var taglist: List<CourseTitleTagBean>? = null,

        /**
         * 老的高低价
         */
        @SerializedName("tags")
        var tags: List<String>? = null,

        @SerializedName("course_schedule_info_list")
        var courseScheduleInfoList: List<String>? = null,

        /**
         * 1: 老师被冲突    2：老师冲突别人
         */
        @SerializedName("conflict_value")
        var conflictValue: Int? = -1,

        @SerializedName("record_video")
        var recordVideo: RecordBean? = null,


        /**
         * 是否可编辑：1是  0否
         */
        @SerializedName("editable")
        var editable: Int? = null,

        /**
         * 当前授课教师
         */
        @SerializedName("lecture_teacher")
        var lectureTeacher: OrgUserBean? = null,

        @SerializedName("royalty_of_teaching_msg")
        var royaltyOfTeachingMsg: String? = null,

        /**
         * 是否为系列课:1 系列课  0 非系列课
         */
        @SerializedName("is_series")
        var isSeries: String? = null,

        /**
         * 系列课进度
         */
        @SerializedName("course_schedule_progress")
        var courseScheduleProgress: String? = null,

        /**
         * 是否付费沟通
         */
        @SerializedName("pay_for_communication")
        var payForCommunication: String? = null,

        /**
         * 机构Id
         */
        @SerializedName("org_id")
        var orgId: String? = null,

        /**
         * 课程类型	   =	1 rtmp课程   一对多-1对1-1对多-..-小班  从0开始递增
         */
        var type: String? = null,

        /**
         * 价位	string   类型  	1：「1元体验课」2：「9.9课程」 3:大于9.9的课程  4:网页录课
         */
        var price_type: String? = null,

        /**
         * 高价	int  是否是高联系价格 当price_type是3 时有效值 1 高价展示
         */
        var high_price: String? = null,

        /**
         * 1:老师上门  2:老师到上课  3:线下自定义,
         */
        var teaching_method: String? = null,
        var grade_name: String? = null,
        var subject_name: String? = null,

//        ['checked':已考勤;'checking':考勤中;'not_started':未开始;'wait_finish': 待考勤],考勤状态
        var attendance_check_state: String? = null,

        //            	  	课程已签到的学生数
        var attendance_checked_num: String? = null,
        var course_end_time: String? = null,

//        课程已上课的学生数
    var attended_num: String? = null
) : Parcelable {

    //计算大小的属性
    private var courseDateNumber = -1

    // Local UI state outside the constructor and not written by writeToParcel, so a copy restored
    // from a Parcel starts with both flags false.
    var isLocalSelect = false
    var isShowWave = false

    // Cache for getCourseShortDataStr, where null means not yet built; it is not parcelled, so a
    // restored copy rebuilds it from courseTime.
    private var courseShortDataStr: String? = null

    private var courseScheduleInfoStr: String? = null

    // Date of the course as an eight-digit integer, so sessions can be compared by day.
    val courseNumber: Int
        get() {
            // Only a positive cached value is reused; while courseTime is null or empty the field
            // stays -1 and the check repeats on each read, and once set, later changes to
            // courseTime are not picked up.
            if (courseDateNumber <= 0) {
                if (!courseTime.isNullOrEmpty()) {
                    val dateDigits = courseTime?.replace("-", "") ?: ""

                    // Takes the first eight characters after removing dashes, e.g. 2010-03-04
                    // 09:30 becomes 20100304 09:30 and then 20100304; fewer than eight characters
                    // left makes substring throw.
                    courseDateNumber = dateDigits.substring(0, 8).toInt()
                }
            }

            return courseDateNumber
        }

    fun getCourseYMD(): String {
        if (!courseTime.isNullOrEmpty()) {
            // Requires more than ten characters, so a bare date of exactly ten such as 2010-03-04
            // returns an empty string, while 2010-03-04 09:30 returns 2010-03-04.
            if (courseTime!!.length > 10) {
                return courseTime!!.substring(0, 10)
            }
        }
        return ""
    }

    fun getCourseDay(): Int {
        // Reads characters 8 to 10 by position, e.g. 04 from 2010-03-04 09:30, giving 4; a null
        // courseTime or a non-numeric pair gives 0, but a string shorter than ten characters makes
        // substring throw.
        val day = courseTime?.substring(8, 10) ?: ""

        return day.toIntOrNull() ?: 0
    }

    // Nulls count as 0 but the -1 defaults do not, so a bean where neither count was set sums to
    // -2; isShowApplyView only needs the total to be positive.
    val allApplicantsCount: Int
        get() = (applicantsCount ?: 0) + (paidApplicantsCount
                ?: 0)

    fun isCanEdit() = editable == 1

    // The series flag is compared as the string 1; null and any other text give false.
    fun isSeries_2() = isSeries == "1"

    fun getSeriesNumber() = courseScheduleProgress

    fun isRTMPCourse() = type == "1"

    // Joins subject then grade with a single space only when both are present; either one alone
    // gives just that value, and neither gives an empty string.
    fun getGradeAndSubject(): String {
        val buffer = StringBuffer()
        if (!subject_name.isNullOrEmpty()) {
            buffer.append(subject_name)
        }

        if (!grade_name.isNullOrEmpty()) {
            if (buffer.isNotEmpty()) {
                buffer.append(" ")
            }
            buffer.append(grade_name)
        }

        return buffer.toString()
    }

    // The price tier checks compare price_type as strings, so any other value, including 3 and
    // null, makes all three false.
    fun isLowPriceCourse() = price_type == "1"   //1元体验课

    fun isSpecialBigCourse() = price_type == "2"   // 9.9课程

    fun isWebCourse() = price_type == "4"   // 网页录课

    fun isHighContactPrice() = high_price == "1"

    /**
     * 是否是当前上课老师
     */
    fun isClassTeacherSelf(): Boolean {
        // Matches when the lecture teacher's id equals the logged-in user's id.
        if (LoginManager.userId == lectureTeacher?.userID) {
            return true
        } else if (lectureTeacher?.userID.isNullOrEmpty()) {  //为空默认为自己
            return true
        }

        return false
    }

    fun getShowPrice(): String {
        // A price is shown only when priceSetted is positive and price is a positive number of
        // cents, e.g. 1990 becomes 19.90 after the prefix character; otherwise the result is
        // empty.
        return if (isPriceSetted() && price != null && (price ?: 0) > 0) {
            "\uFFE5" + String.format("%.2f", (price ?: 0) / 100F)

        } else {
            ""
        }
    }


    fun isShowMoneyView(): Boolean {
        // True whenever the server sent any royalty message text.
        return !royaltyOfTeachingMsg.isNullOrEmpty()
    }

    // True when there is no courseware, which includes null and the -1 default.
    fun isShowMaterialView() = (materialCount ?: 0) <= 0

    fun isShowApplyView() = allApplicantsCount > 0 && isCanEdit()

    fun isOrg(): Boolean {
        // Any positive numeric org id counts as an organization; null, zero or non-numeric ids
        // give false.
        return (orgId?.toIntOrNull() ?: 0) > 0
    }

    fun getCourseShortDataStr(): String {
        // Built once and cached; while courseTime is null or empty nothing is stored and an empty
        // string is returned, so the next call tries again.
        if (courseShortDataStr == null) {
            if (!courseTime.isNullOrEmpty()) {
                // eg. 2010-03-04 09:30
                val dateDigits = courseTime?.replace("-", "") ?: ""
                val data = dateDigits.substring(0, 8)
                if (data.isNotEmpty() && data.length == 8) {
                    // Month and day go through toInt to drop leading zeros, e.g. 20100304 gives
                    // month 3 and day 4, each followed by its unit character, as 3月4日.
                    courseShortDataStr = StringBuffer().append(data.substring(4, 6).toInt()).append("月").append(data.substring(6, 8).toInt()).append("日").toString()
                }
            }
        }

        return courseShortDataStr ?: ""
    }

    // Only an explicit 1 allows entering the live room; null and the -1 default do not.
    fun isCanEnterLive() = liveValid == 1

    fun getCourseScheduleInfoStr(): String {
        // Concatenates every entry of courseScheduleInfoList in order with nothing between them,
        // and returns an empty string when the list is null.
        val buffer = StringBuffer()
        if (courseScheduleInfoStr == null) {
            if (courseScheduleInfoList != null) {
                courseScheduleInfoList?.apply {
                    for (i in 0 until size) {
                        buffer.append(this[i])
                        if (i < this.size - 1) {
                            buffer.append("")

                        }
                    }
                }
            }
        }
        return buffer.toString()
    }

    fun getMaxTwoCourseScheduleInfoList(): List<String>? {
        // Returns null for a null list, a new list with only the first two entries when there are
        // more than two, and otherwise the bean's own list.
        if (courseScheduleInfoList == null) {
            return courseScheduleInfoList
        } else if (courseScheduleInfoList!!.size > 2) {
            val arrays: MutableList<String> = ArrayList()
            arrays.add(0, courseScheduleInfoList!![0])
            arrays.add(1, courseScheduleInfoList!![1])
            return arrays
        }
        return courseScheduleInfoList
    }

    fun getNormalStudentCount(): Int {
        // Parses currentSize as an integer; null gives 0, and text that is not an integer is
        // logged and also gives 0.
        return try {
            (currentSize?.toInt() ?: 0)
        } catch (e: Exception) {
            Logger.e("toInt  error !")
            0
        }
    }

    fun getBystandStudentCount(): Int {
        // Same parsing as getNormalStudentCount applied to bystanderSize, logging the exception
        // message on failure.
        return try {
            (bystanderSize?.toInt() ?: 0)
        } catch (e: Exception) {
            Logger.e(e.message)
            0
        }
    }

    fun isCourseFree(): Boolean {
        // Free when either field is null or 0; since price defaults to null, a bean without a
        // price key counts as free even if priceSetted is positive.
        return (priceSetted ?: 0) == 0 || (price ?: 0) == 0
    }

    fun isPriceSetted(): Boolean {
        // Only a positive flag counts, so the -1 default and null both mean no price was set.
        return (priceSetted ?: 0) > 0
    }

    // Builds the course title with each tag from taglist shown in front as a small coloured label.
    fun getDetailTitleStr(context: Context): SpannableString {
        if (taglist.isNullOrEmpty()) {
            // Without tags, the course content is returned unstyled.
            return SpannableString(courseContent)
        }
        // The text is every tag followed by a space, then the content, e.g. tags A and B with
        // content C give A B C.
        val buffer = StringBuffer()
        for (item in taglist!!) {
            buffer.append(item.text)
            buffer.append(" ")
        }
        buffer.append(courseContent)

        val spannableString = SpannableString(buffer)
        for (item in taglist!!) {
            val txt = item.text
            if (!txt.isNullOrEmpty()) {
                // indexOf finds the first occurrence in the combined text, so two tags with the
                // same text both style the first one, and a tag whose text also appears inside an
                // earlier tag is styled there.
                val index = buffer.indexOf(txt)
                if (index >= 0) {
                    // Each tag is drawn at size 10 in density-independent units, over its own
                    // characters only.
                    val spanFontSize = AbsoluteSizeSpan(10, true)
                    spannableString.setSpan(spanFontSize, index, index + txt.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    val c = item.colour?.substring(item.colour!!.length - 2)
                    // The background colour comes from the tag's colour through
                    // ColorUtils.parseFromServer, falling back to #0FBC84 when the tag has none.
                    val bg = MyFontBackGroundSpan(
                            DalvaTorApplication.getAppContext(),
                            bgColor = ColorUtils.parseFromServer(item.colour ?: "#0FBC84"))
                    spannableString.setSpan(bg, index, index + txt.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
            }
        }
        return spannableString
    }

    fun getDurationStr(): String {
        val buffer = StringBuffer()
        // A null duration gives an empty string.
        if (courseDuration != null) {
            val duration = courseDuration!!
            // Sixty minutes or more is shown in hours with one decimal; Locale.US keeps a dot as
            // the separator, so the comparison below matches whatever the device locale is.
            if (duration >= 60) {
                val hours = duration / 60
                val hoursStr = String.format(java.util.Locale.US, "%.1f", duration.toFloat() / 60).toString()
                // Drops a trailing .0, e.g. 120 gives 2 with the hours unit, while 90 gives 1.5
                // and 100 gives 1.7 after rounding.
                if (hoursStr == hours.toString() + ".0") {
                    buffer.append(hours)
                    buffer.append("小时")
                } else {
                    buffer.append(hoursStr)
                    buffer.append("小时")
                }
            } else {
                // Under sixty is shown as whole minutes, e.g. 45 with the minutes unit; negative
                // values also land here.
                buffer.append(duration)
                buffer.append("分钟")
            }
            return buffer.toString()
        }
        return ""
    }

    fun isPayForCommunication(): Boolean {
        // Only the string 1 counts as paid communication.
        return payForCommunication == "1"
    }

    fun isPublicViewShow(): Boolean {
        // Compares with the literal 2, while isOpenBystanderSwitch compares with AllowBystand.YES.
        return allowBystander == "2"
    }

    fun isOpenBystanderSwitch(): Boolean {
        return allowBystander == AllowBystand.YES
    }

    fun isFinishCourse(): Boolean {
        // Statuses 1, 2 and 3 are the only ones treated as not finished; every other value,
        // including null, returns true.
        if (courseScheduleStatus == "1" || courseScheduleStatus == "2" || courseScheduleStatus == "3") {
            return false
        } else if (courseScheduleStatus == COURSE_SCHEDULE_STATUS_MISS || courseScheduleStatus == COURSE_SCHEDULE_STATUS_FINISH || courseScheduleStatus == "20") {
            return true
        }
        return true
    }

    fun getCourseTimeText(): String {
        // Joins the month-day text from TimeUtils, two spaces, courseTimeStr, a middle dot and the
        // duration text.
        return TimeUtils.getMDSlashStr(courseTime) + "  " + courseTimeStr + "·" + getDurationStr()
    }

    fun getCourseTimeTextForAttendance(): String {
        var getDurationStr = ""
        // The duration comes from TimeUtils.getTimeDuration only when both start and end times are
        // present; otherwise the text ends after the start time and a space.
        if (!courseTime.isNullOrEmpty() && !course_end_time.isNullOrEmpty()) {
            getDurationStr = TimeUtils.getTimeDuration(courseTime!!, course_end_time!!)
        }
        return TimeUtils.getMDSlashStr(courseTime) + "  " + TimeUtils.getMStr(courseTime) + " " + getDurationStr
    }

    fun getCourseStartTimeShowStr(): String {
        // Fills courseTimeStr from courseTime when it is empty and keeps it, so this call changes
        // the bean and later parcelling carries the derived value.
        if (courseTimeStr.isNullOrEmpty()) {
            courseTimeStr = TimeUtils.getMStr(courseTime)
        }
        // Spaces are removed from the month-day part before it is joined to the start time with a
        // middle dot.
        return StringBuilder().append(TimeUtils.getMDStr(courseTime)?.replace(" ", "")).append(" · ").append(courseTimeStr).toString()
    }

    fun getCourseStartTimeDateAndWeek(): String {
        return TimeUtils.getMDAndWeekStr(courseTime)
    }

    fun getStudentCountText(): String {
        val buffer = StringBuffer()
        // Zero and negative counts, including parse failures, are shown as 0.
        if (getNormalStudentCount() <= 0) {
            buffer.append("正式生 0    ")
        } else {
            buffer.append("正式生 " + getNormalStudentCount() + "   ")
        }

        if (getBystandStudentCount() <= 0) {
            buffer.append("旁听生 0    ")
        } else {
            buffer.append("旁听生 " + getBystandStudentCount() + "   ")
        }
        return buffer.toString()
    }

    fun getCourseDurationShowStr(): String {
        return " · " + getDurationStr()
    }

    // Shown only when a record video exists with a non-empty file URL.
    fun isRecordViewShow() = !recordVideo?.fileUrl.isNullOrEmpty()

    fun getRecordShowText(): String {
        val durationList = recordVideo?.attribute?.duration_info_list ?: null
        // Needs at least two duration entries and shows only the first, after the video length
        // label.
        if (durationList != null && durationList.size > 1) {
            return StringBuilder().append("视频时长：").append(durationList[0]).toString()


        }
        return ""
    }

    // Builds a wrap-content tag label with an 8dp end margin, 5dp horizontal and 3dp vertical
    // padding; backgroundRes is a drawable resource and textColor a colour resource id, both
    // resolved by the view.
    fun createTagView(context: Context, text: String, backgroundRes: Int, textColor: Int): TextView {
        val tagView = TextView(context)

        val tagLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val rightPadding = DisplayUtils.dp2px(context, 8F)
        tagLp.marginEnd = rightPadding
        tagView.layoutParams = tagLp



        tagView.setPaddingHorizontal(DisplayUtils.dp2px(context, 5F))
        tagView.setPaddingVertical(DisplayUtils.dp2px(context, 3F))



        tagView.text = text
        tagView.setTextSizeDp(R.dimen.text_size_11)
        tagView.setBackgroundResource(backgroundRes)
        tagView.setTextColorRes(textColor)
        return tagView
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so the content flags are 0.
        return 0
    }

    fun isCanShare(): Boolean {
        // Returns true whatever the bean holds.
        return true
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields are written in constructor order, which CREATOR reads back by position, so a
        // change on one side must be mirrored on the other; each nullable integer is written as a
        // 1 flag followed by the value, or as a single 0 for null.
        parcel.writeString(courseId)
        parcel.writeString(courseScheduleId)
        parcel.writeString(courseTime)
        parcel.writeString(courseTimeStr)
        courseDuration?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(courseContent)
        parcel.writeString(currentSize)
        parcel.writeString(bystanderSize)
        parcel.writeString(courseScheduleStatus)
        courseScheduleTodo?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        hasRecordVideo?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(allowBystander)
        materialCount?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        price?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        priceSetted?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        studentMaterialCount?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        studentMaterialViewedSize?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        studentMaterialAnsweredSize?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        studentMaterialNeedCorrectionSize?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        liveValid?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        applicantsCount?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        paidApplicantsCount?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // The tag list is written as a flag, its size, then each tag's own parcel data, matching
        // the repeat loop in CREATOR.
        taglist?.apply {
            parcel.writeInt(1)
            parcel.writeInt(this.size)
            this.forEach { it.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)
        // String lists use writeStringList and are read back with createStringArrayList.
        parcel.writeStringList(tags)
        parcel.writeStringList(courseScheduleInfoList)
        conflictValue?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // Nested beans write a presence flag before their own data, so the reader knows whether to
        // call their creator.
        recordVideo?.apply {
            parcel.writeInt(1)
            this.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        editable?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        lectureTeacher?.apply {
            parcel.writeInt(1)
            this.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(royaltyOfTeachingMsg)
        parcel.writeString(isSeries)
        parcel.writeString(courseScheduleProgress)
        parcel.writeString(payForCommunication)
        parcel.writeString(orgId)
        parcel.writeString(type)
        parcel.writeString(price_type)
        parcel.writeString(high_price)
        parcel.writeString(teaching_method)
        parcel.writeString(grade_name)
        parcel.writeString(subject_name)
        parcel.writeString(attendance_check_state)
        parcel.writeString(attendance_checked_num)
        parcel.writeString(course_end_time)
        parcel.writeString(attended_num)
    }

    companion object {
        /**
         * Status codes, kept as strings, that isFinishCourse compares against
         * courseScheduleStatus.
         */
        const val COURSE_SCHEDULE_STATUS_FINISH = "4"
        const val COURSE_SCHEDULE_STATUS_MISS = "16"

        /**
         * JvmField exposes CREATOR as the static field that Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CourseBean> = object : Parcelable.Creator<CourseBean> {
            override fun createFromParcel(parcel: Parcel): CourseBean {
                // Arguments are positional and must line up with the constructor order; courseId
                // and courseScheduleId come from non-null fields in writeToParcel, which is why
                // they are read with a non-null assertion.
                return CourseBean(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) {
                            // Each nullable integer reads its flag first; the value follows only
                            // when the flag is non-zero.
                            parcel.readInt()
                        } else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else null,
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else null,
                        parcel.readString(),
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else null,
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else null,
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else null,
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else null,
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else null,
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else null,
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else null,
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else null,
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else null,
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else null,
                        if (parcel.readInt() != 0) {
                            // Reads the count, then exactly that many tags through
                            // CourseTitleTagBean.CREATOR.
                            parcel.readInt().let {
                                val array = ArrayList<CourseTitleTagBean>(it)
                                repeat(it) {
                                    array.add(CourseTitleTagBean.CREATOR.createFromParcel(parcel))
                                }
                                array
                            }
                        } else null,
                        parcel.createStringArrayList(),
                        parcel.createStringArrayList(),
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else null,
                        if (parcel.readInt() != 0) {
                            // @Parcelize keeps CREATOR out of Kotlin's sight, so it is read as the Java field.
                            @Suppress("UNCHECKED_CAST")
                            (RecordBean::class.java.getField("CREATOR").get(null) as Parcelable.Creator<RecordBean>).createFromParcel(parcel)
                        } else null,
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else null,
                        if (parcel.readInt() != 0) {
                            // The lecture teacher is rebuilt through OrgUserBean.CREATOR when its
                            // flag is set.
                            OrgUserBean.CREATOR.createFromParcel(parcel)
                        } else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<CourseBean?> {
                // Returns an array of the requested size filled with nulls.
                return arrayOfNulls(size)
            }
        }
    }
}

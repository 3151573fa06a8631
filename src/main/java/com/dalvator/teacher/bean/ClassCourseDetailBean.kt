/*
 * Holds one class course's detail and derives display strings and yes/no flags from its
 * string-coded fields, such as price_type, teaching_method and allow_bystander. The participants
 * list is split into formal and bystander lists by initStudent. The count getters run initStudent
 * on first use, when both lists are still empty. initStudent also stamps each participant with
 * phone-visibility and edit flags, based on the login role and on whether the last schedule is
 * finished. Date and time helpers cut fixed character positions out of time strings, and schedule
 * helpers look only at the first or last schedule entry.
 */
package com.dalvator.teacher.bean

import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.ClassCourseEditBean
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean

/**
 * 课程详情
 */
data class ClassCourseDetailBean(val assistant: Lecturer?,
                                 val assistant_user_id: String,
                                 val campus_id: String?,
                                 val campus_name: String?,
                                 val course_done_progress: String,    //已经上完的课程数
                                 val course_id: String,           //课程ID
                                 val course_name: String,         //课程名称
                                 val for_grade: String,       //年级ID
                                 val for_subject: String,     //科目ID
                                 val lecturer: Lecturer?,   //老师信息
                                 val number_of_course_schedules: String?, //总课时数量
                                 val schedules: List<ScheduleBean>?,     //课程详情列表
                                 val taught_by_user_id: String,   //老师的ID
                                 val grade_name: String?,  //年级名字
                                 val subject_name: String?,  //科目名字
                                 val course_start_time: String?,   //课程开始时间
                                 val course_end_time: String,     //课程结束时间
                                 val course_duration: Int?,      //上课时长
                                 val schedule_price: String?,    //课程价格
                                 val pay_for_communication: String?,    //是否按照交流报名，1按交流报名
                                 val allow_conflict: String?, //是否允许冲突
                                 val student_classes: List<ClassCourseDetailBean>?, //上课班级
                                 val price_type: String?, //价格类型
                                 val popup_id: String,  // 是否弹窗 1是
                                 val room_name: String?,  // 教室名称
                                 val teaching_method: String?,  // 上课方式
                                 val allow_bystander: String?,  // 是否公开课
                                 val main_course_id: String?,  // 主课程id
                                 val participants: List<OutClassParticipantBean>?,  // 学生信息
                                 val product: ProductBean?,  // 产品
) {

    // Null until initStudent runs; the formal and bystander count getters trigger that run when
    // needed.
    var formalStudentList: ArrayList<OutClassParticipantBean>? = null
    var bystanderStudentList: ArrayList<OutClassParticipantBean>? = null
    // Gets the participantUserId of every participant, including those whose bystander code is
    // neither "0" nor "1".
    var mListOfStudentId: ArrayList<String>? = null

    // Replaces all three lists with new ones on every call, so calling it again does not duplicate
    // entries. It changes the participant objects held in participants itself. A participant with
    // a bystander code other than "0" or "1" lands only in mListOfStudentId.
    fun initStudent() {
        formalStudentList = arrayListOf();
        bystanderStudentList = arrayListOf();
        mListOfStudentId = arrayListOf();
        val bShowPhone = !LoginManager.isOnlyOrgLecturer()
        // Same rule as canEdit(), worked out once for the whole loop.
        val bCanEdit = !isFinishCourse() && !LoginManager.isOnlyOrgLecturer()
        participants?.forEach {
            mListOfStudentId?.add(it.participantUserId)
            it.mIsFromClassCourse = true
            it.mIsShowPhone = bShowPhone
            it.mIsCanEdit = bCanEdit
            if (it.bystander == "0") {
                it.isBystand = false
                formalStudentList?.add(it)
            }
            if (it.bystander == "1") {
                it.isBystand = true
                bystanderStudentList?.add(it)
            }
        }
    }

    /**
     * 是否是双师课中第一个主课程
     */
    fun isMainCourseForDoubleTeacher(): Boolean {
        // main_course_id 主课程id
        return main_course_id == null || main_course_id == "0"
    }

    /**
     * 是否是口令课
     */
    fun isPasswordWebCourse(): Boolean {
        // price_type 价格类型,1极速课 2特别大班课 3口令课 4微信大班课
        return price_type == "3"
    }

    /**
     * 获取老师的名字
     */
    fun getTeacherName(): String {
        return lecturer?.user_nick_name ?: ""
    }

    /**
     * 是否是web
     */
    fun isWebCourse(): Boolean {
        // True for price codes 3 and 4 only.
        return price_type == "4" || price_type == "3"
    }

    /**
     * 查看班级页面是否添加视频和添加调课按钮
     */
    fun canAddSchedule(): Boolean {
        // Offline courses (code 1) qualify only for price types 0, 1 and 2. Any other teaching
        // method qualifies for codes 2 to 5 regardless of price, so method "1" with price "3"
        // gives false, and a null method gives false.
        val isOffline = teaching_method == "1" // 上课方式 1线下
        if (isOffline) {
            // price_type 0 视频课 1 极速课 2 特别大班课
            return price_type == "0" || price_type == "1" || price_type == "2"
        } else {
            return teaching_method == "2" || teaching_method == "3" || teaching_method == "4" || teaching_method == "5"
        }
    }

    // A null or unknown price code yields an empty string.
    fun getCourseTypeStr(): String {
        // price_type 价格类型,0视频课 1极速课 2特别大班课 3口令课 4微信大班课
        return when (price_type) {
            "0" -> "视频课"
            "1" -> "极速课"
            "2" -> "特别大班课"
            "3" -> "口令课"
            "4" -> "微信大班课"
            else -> ""
        }
    }

    /**
     * 初始化课程编辑对象
     */
    fun initClassCourseEditBean(classCourseEditBean: ClassCourseEditBean) {
        // Copies only the course id into the edit object.
        classCourseEditBean.courseID = course_id
    }

    /**
     * 是否可以编辑
     */
    fun canEdit(): Boolean {
        return !isFinishCourse() && !LoginManager.isOnlyOrgLecturer()
    }

    /**
     * 获取第一课的课程id
     */
    fun getFirstScheduleId(): String {
        // Returns an empty string when there are no schedules.
        return if (!schedules.isNullOrEmpty()) schedules[0].course_schedule_id else ""
    }

    /**
     * 是否是线下课程. 1线下
     */
    fun isLiveClassCourse() =
        teaching_method == "1"

    /**
     * 是否是双师课程
     */
    fun isDoubleTeacherCourse() =
        teaching_method == "2"

    /**
     * 是否已经完结
     */
    fun isFinishCourse(): Boolean {
        // A null or empty schedule list counts as finished, which makes canEdit false and makes
        // initStudent mark participants as not editable. Only the last schedule is checked.
        return if (schedules.isNullOrEmpty()) true else schedules.last().isFinishCourse()
    }

    /**
     * 第一个课是否是未开始
     */
    fun isFirstCourseNotStarted(): Boolean {
        // False when there are no schedules.
        return if (schedules.isNullOrEmpty()) false else schedules[0].isNotStarted()
    }

    /**
     * 第一个课程是否进行中
     */
    fun isFistCourseProcessing(): Boolean {
        // False when there are no schedules.
        return if (schedules.isNullOrEmpty()) false else schedules[0].isProcessing()
    }

    /**
     * 获取上课时间
     */
    fun getScheduleTime(): String {
        // The range runs from the first schedule's course_time to the last schedule's
        // course_end_time, so it relies on the list being in time order.
        if (schedules != null && schedules.size > 0) {
            val course_time = schedules[0].course_time
            val course_end_time = schedules[schedules.size - 1].course_end_time
            return "${TimeUtils.getMDSlashStr(course_time)}-${TimeUtils.getMDSlashStr(course_end_time)}"
        } else {
            return ""
        }
    }

    /**
     * 获取课程开始日期
     */
    fun getCourseStartDate(): String {
        // From a "yyyy-MM-dd HH:mm:ss" string, characters 5 to 6 become the month and 8 to 9 the
        // day, giving "MM/dd". Any string of 10 characters or fewer, even a bare "yyyy-MM-dd",
        // returns an empty string.
        if (course_start_time.isNullOrEmpty() || course_start_time.length <= 10) {
            return ""
        } else {
            val day = course_start_time.substring(8, 10)
            val month = course_start_time.substring(5, 7)
            return month + "/" + day
        }
    }

    /**
     * 正式学生的数量
     */
    fun getFormalStudentCount(): Int {
        // Initialises only when participants is non-empty and both lists are empty. If no
        // participant has code "0" or "1", initStudent runs again on every call.
        if (!participants.isNullOrEmpty()) {
            if (formalStudentList.isNullOrEmpty() && bystanderStudentList.isNullOrEmpty()) {
                initStudent()
            }
        }
        // Gives 0 when participants is null or empty, since initStudent never ran.
        return formalStudentList?.size ?: 0
    }

    /**
     * 有多少上课班级
     */
    fun getStudentClassCount(): Int {
        return student_classes?.size ?: 0
    }

    /**
     * 旁听学生数量
     */
    fun getBystanderStudentCount(): Int {
        // Same lazy-initialisation rule as getFormalStudentCount.
        if (!participants.isNullOrEmpty()) {
            if (formalStudentList.isNullOrEmpty() && bystanderStudentList.isNullOrEmpty()) {
                initStudent()
            }
        }
        return bystanderStudentList?.size ?: 0
    }

    /**
     * 是否是公开课
     */
    fun isPublicCourse(): Boolean {
        // Compares against a constant defined on CourseBaseDetailBean.
        return allow_bystander == CourseBaseDetailBean.PUBLIC_TYPE_YES_FORMAL
    }

    /**
     * 是否是按照交流报名
     */
    fun isPayForCommunication(): Boolean {
        return pay_for_communication == "1"
    }

    /**
     * 是否显示首次弹窗
     */
    fun isShowPopup(): Boolean {
        return popup_id == "1"
    }

    /**
     * 上课结束时间
     */
    fun getCourseEndDate(): String {
        // Same slicing as getCourseStartDate. course_end_time is non-null, so only its length is
        // checked.
        if (course_end_time.length <= 10) {
            return ""
        } else {
            val day = course_end_time.substring(8, 10)
            val month = course_end_time.substring(5, 7)
            return month + "/" + day
        }
    }

    /**
     * 获取课程开始时间，如14:00
     */
    fun getCourseTime(): String {
        // Takes the five characters that end three before the string's end, so "yyyy-MM-dd
        // HH:mm:ss" yields "HH:mm". Strings of 12 characters or fewer give an empty string.
        if (course_start_time.isNullOrEmpty() || course_start_time.length <= 12) {
            return ""
        } else {
            return course_start_time.substring(course_start_time.length - 8, course_start_time.length - 3)
        }
    }

    /**
     * 课程时长
     */
    fun getCourseDuration(): String? {
        val courseDuration = this.course_duration
        return if (courseDuration != null) {
            // Splits the minutes into hours and a remainder: 90 gives "1小时30分", 60 gives "1小时",
            // and 0 gives an empty string, not null.
            val hour = courseDuration / 60
            val min = courseDuration % 60
            var ret = ""
            if (hour > 0) {
                ret += hour
                ret += "小时"
            }
            if (min > 0) {
                ret += min
                ret += "分"
            }
            ret
        } else {
            null
        }
    }

    fun getCourseSubject(): String? {
        return subject_name
    }

    fun getCourseGrade(): String? {
        return grade_name
    }

    fun getCourseId(): String {
        return course_id
    }

    fun courseTimeInfo(): String {
        // Separators are always appended. With no start, end or time data the result is "-"
        // followed by spaces, and the duration is added only when non-empty.
        val sb = StringBuffer()
        sb.append(getCourseStartDate())
        sb.append("-")
        sb.append(getCourseEndDate());
        sb.append(" ")
        sb.append(getCourseTime())
        sb.append(" ")
        if (!getCourseDuration().isNullOrEmpty()) {
            sb.append(getCourseDuration())
        }
        return sb.toString()
    }

    /**
     * 一个总的课程描述
     * 年级科目课程信息
     */
    fun getCourseGradeAndSubjectStr(): String {
        // The space follows the grade whenever a grade exists, so a grade with no subject leaves a
        // trailing space.
        val sb = StringBuffer()
        if (!getCourseGrade().isNullOrEmpty()) {
            sb.append(getCourseGrade())
        }
        if (sb.isNotEmpty()) {
            sb.append(" ");
        }
        if (!getCourseSubject().isNullOrEmpty()) {
            sb.append(getCourseSubject())
        }
        return sb.toString()
    }

    /**
     * 科目、年级和课程编号信息
     */
    fun getCourseGradeAndSubjectCourseNumber(): String {
        // A space follows each non-empty part, and the course number label plus course_id is
        // always appended, so the result is never empty.
        val sb = StringBuffer()
        if (!getCourseSubject().isNullOrEmpty()) {
            sb.append(getCourseSubject())
        }
        if (sb.isNotEmpty()) {
            sb.append(" ")
        }
        if (!getCourseGrade().isNullOrEmpty()) {
            sb.append(getCourseGrade())
        }
        if (sb.isNotEmpty()) {
            sb.append(" ")
        }
        sb.append("编号：" + getCourseId())
        return sb.toString()
    }

    /**
     * 共几讲
     */
    fun getCourseNumber(): String {
        // A null schedule count gives "共讲".
        return "共" + (number_of_course_schedules ?: "") + "讲"
    }

    /**
     * 是否在售和停售
     */
    fun isOnSale(): Boolean {
        // False when there is no product.
        return product?.isOnSale() ?: false
    }

    fun getProductH5ShareUrl(): String? {
        // Returns null when there is no product or its product_id is null or empty. Otherwise it
        // fills the agency id from AppConfig, plus the product's org and product ids, into the
        // share link's query.
        if (product != null
            && !product.product_id.isNullOrEmpty()
        ) {
            return "https://www.edu-app.example/web/eduH5Service/product/productDetail?agencyID=${AppConfig.agencyId}&orgID=${product.org_id}&productID=${product.product_id}"
        }
        return null
    }
}

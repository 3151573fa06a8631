/*
 * Holds the pre-class detail of a course schedule as Gson deserializes it, extending
 * CourseBaseDetailBean. parseToScheduleBean copies the fetched fields (materials, lecturer,
 * participants, duration) into the inherited fields. getClassTeacherId, isLectureTeacherSelf and
 * getDurationStr read lectureTeacher and courseMoreDetail, which parseToScheduleBean fills, so it
 * has to run first. The remaining helpers turn string status and teaching-method codes into flags,
 * labels and a colored status text. The companion turns participants into ContactBean lists for
 * calling.
 */
package com.dalvator.teacher.modules.coach.bean

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import com.google.gson.annotations.SerializedName
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CourseBaseDetailBean
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.RecordBean
import com.dalvator.teacher.bean.StudentQuestionBean
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.org.OrgUserBean
import com.dalvator.teacher.modules.rtmp.CourseRTMPBean

/**
 * 课程详情-课前的课程详情
 */
data class CourseDetailOutClassBean(
    @SerializedName("course_materials")
    var courseMaterials: ArrayList<MaterialBriefBean>? = null,
    @SerializedName("student_materials")
    var studentMaterials: ArrayList<MaterialBriefBean>? = null,
    @SerializedName("student_questions")
    var studentQuestions: ArrayList<StudentQuestionBean>? = null,
    //参与成员列表（包括旁听）
    var participants: ArrayList<OutClassParticipantBean>? = null,
    //旁听者
    var bystanders: ArrayList<OutClassParticipantBean>? = null,
    //家长列表
    var parents: ArrayList<OutClassParticipantBean>? = null,
    var statistics: Statistics? = null,
    var type: String? = null,//课前获取详情、课中获取code 1:rtmp 2:腾讯课堂
    var stream: CourseRTMPBean? = null,
    @SerializedName("record_video")
    var recordVideo: RecordBean? = null,
    @SerializedName("course_screenshot_count")
    var courseScreenShotCount: Int = 0, // 课程截图数量
    var popup_id: Int?,//弹窗id
    var homework_id: String?,//作业id 0为没有作业
    var teaching_method: String,//  1.直播课 2.双师课 3.面授课 4.AI课 5.录播转直播
    var room_address: String?, //教室地址
    var live_valid: String?,//是否能进入直播教室(0:否，1:是）

    @SerializedName("materials")
    var materials: ArrayList<MaterialBriefBean>? = null, // 教材列表
    var video_material: MaterialBriefBean? = null,  //录播视频课当前资料是视频
    @SerializedName("lecturer")
    var lecturer: OrgUserBean? = null, //课程负责人

    ) : CourseBaseDetailBean() {

    /**
     * Code "5" is the recording-to-live type listed in the teaching_method comment.
     */
    fun isRecordCourse(): Boolean {
        return this.teaching_method.equals("5") //录播课
    }

    /**
     * Prepares this bean for the schedule screens by filling the inherited fields from the fetched
     * ones. The participants list is rebuilt here, so calling it twice moves entries already
     * sorted into bystanders out of both lists.
     */
    fun parseToScheduleBean() {
        courseMaterials = materials
        // A record course shows only its single video material, so if video_material is null the
        // list ends up empty.
        if (isRecordCourse()) {
            courseMaterials?.clear()
            if (video_material != null) {
                courseMaterials = arrayListOf()
                courseMaterials!!.add(video_material!!)
            }
        }
        lectureTeacher = lecturer
        // The old reference is kept because participants is replaced next. Entries with bystander
        // "1" go to bystanders and the rest back to participants, so earlier bystanders content is
        // dropped. Each entry also gets its phoneNumber copied into mobilePhone.
        val oldList = participants
        participants = arrayListOf()
        bystanders = arrayListOf()
        oldList?.forEach {
            it.mobilePhone = it.phoneNumber
            if (it.bystander == "1") {
                bystanders!!.add(it)
            } else {
                participants!!.add(it)
            }
        }

        courseMoreDetail = CourseMoreDetailBean()
        // The duration in minutes comes from the start and end times when both are present,
        // otherwise it defaults to "60".
        if (courseEndTime.isNullOrEmpty().not() && courseTime.isNullOrEmpty().not()) {
            courseMoreDetail!!.courseDuration =
                TimeUtils.minsBetween(courseTime ?: "", courseEndTime ?: "").toString()
        } else {
            courseMoreDetail!!.courseDuration = "60"
        }
    }

    /**
     * 是直播课
     */
    fun isLiveCourse(): Boolean {
        return this.teaching_method.equals("1")
    }

    /**
     * 是双师课
     */
    fun isDoubleTeacherCourse(): Boolean {
        return this.teaching_method.equals("2")
    }

    /**
     * Any code outside 1 to 5 gives the unknown-type label.
     */
    fun getTeachingMethod(): String {
        return when (this.teaching_method) {
            "1" -> "直播课"
            "2" -> "双师课"
            "3" -> "面授课"
            "4" -> "AI课程"
            "5" -> "录播转直播"
            else -> "未知课程类型"
        }
    }

    /**
     * Computed lazily. The first read keeps the first default bank material in courseMaterials.
     * While the result is null it is computed again on each read, and once set it no longer
     * follows changes to courseMaterials.
     */
    private var defauleBankMaterial: MaterialBriefBean? = null
        get() {
            if (field == null) {
                field = courseMaterials?.filter { it.isDefauleBankMaterial() }?.get(0)
            }
            return field
        }

    fun getRoomAddress(): String? = room_address
    /**
     * Falls back to the organization currently selected in LoginManager when orgId is null or
     * empty.
     */
    fun getCurrOrgId(): String {
        return if (orgId.isNullOrEmpty()) {
            LoginManager.selectOrgId
        } else {
            orgId!!
        }
    }
    fun isShowCourseMaterial(): Boolean {
        return !this.teaching_method.equals("3") // 非面授课
    }

    /**
     * Only statuses "1", "2" and "3" (not started, in progress, teacher entered) count as
     * unfinished. Every other value, including null and "0", counts as finished.
     */
    fun isFinishCourse() : Boolean {
        return if(this.courseScheduleStatus == "1" ||
            this.courseScheduleStatus == "2" ||
            this.courseScheduleStatus == "3"){
            false
        }else true
    }

    fun initEditBean(singleCourseEditBean: SingleCourseEditBean) {
        singleCourseEditBean.courseID = courseId
        singleCourseEditBean.courseScheduleID = courseScheduleId
    }

    /**
     * A series edit covers the whole course, so it gets the course name instead of a schedule id.
     */
    fun initEditBean(seriesCourseEditBean: SeriesCourseEditBean) {
        seriesCourseEditBean.courseID = courseId
        seriesCourseEditBean.courseName = courseContent
    }

    fun initClassCourseEditBean(classCourseEditBean: ClassCourseEditBean) {
        classCourseEditBean.courseID = courseId
        classCourseEditBean.courseScheduleID = courseScheduleId
    }

    //将view转为bitmap
    fun view2Bitmap(v: View, width: Int, height: Int): Bitmap {
        v.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.WHITE)
        v.draw(canvas)
        return bmp
    }


    companion object {
        /**
         * 转成实际的通话人员列表
         */
        fun toContactBeanList(
            list: List<OutClassParticipantBean>,
            exId: String? = null
        ): List<ContactBean> {
            // Skips the participant whose absolute id equals exId. With the default null, only
            // participants whose id is null are skipped.
            val ret = ArrayList<ContactBean>(list.size)
            list.forEach {
                if (it.getUserAbsoluteId() != exId) {
                    ret.add(createContactBean(it))
                }
            }
            return ret
        }

        fun createContactBean(bean: OutClassParticipantBean): ContactBean {
            val userBean = ContactBean()
            userBean.remarkName = bean.remarkName
            userBean.userNickName = bean.getUserRemarkName()
            // A null id becomes an empty string.
            userBean.contactUserId = bean.getUserAbsoluteId() ?: ""
            userBean.imageFileAddr = bean.imageFileAddr
            return userBean
        }

        /**分享图片的尺寸*/
        const val SHARE_IMAGE_WIDTH = 500 //单位：像素
        const val SHARE_IMAGE_HEIGHT = 1500 //单位：像素
    }

    fun getClassTeacherId(): String? {
        return lectureTeacher?.userID
    }

    fun isShowClassTeacherView(): Boolean {
        // An empty orgId or "0" means no organization, so the class-teacher view is hidden.
        return !orgId.isNullOrEmpty() && orgId != "0"
    }

    fun isLectureTeacherSelf(): Boolean {
        // True when the lecturer is the logged-in user, and also when no lecturer id is set or it
        // is "0".
        return lectureTeacher?.userID == LoginManager.userId || lectureTeacher?.userID.isNullOrEmpty() || lectureTeacher?.userID == "0"
    }

    fun isCanNotRTMPChangeTime(): Boolean {
        // Blocks time changes when entryClassState is 1 and the type is "1" (RTMP).
        return entryClassState == 1 && isRTMPCourse()
    }

    fun isCanEdit(): Boolean {
        // A null or empty status gives false. Statuses "2", "4" and "16" also block editing.
        return if (courseScheduleStatus.isNullOrEmpty()) false else
            !(courseScheduleStatus == "2" || courseScheduleStatus == "4" || courseScheduleStatus == "16")
    }

    fun isCourseStartOrFinish(): Boolean {
        // Compares the status as a number. For example, "2" gives true and "1" gives false, and
        // null or non-numeric text counts as 0, giving false.
        return (courseScheduleStatus?.toIntOrNull() ?: 0) > 1
    }

    fun canInLiveClass(): Boolean {
        return live_valid == "1"
    }

    fun isCanEnterLiveClass(): Boolean {
        return true
    }

    fun isCanShare(): Boolean {
        return true
    }

    fun getCourseScheduleStatusMsg(): SpannableString {
        // Several codes share a label. "0" and "16" give the not-held text, "2" and "3" give the
        // enter-class text, and any other value, including null, gives ended.
        val tips = when (courseScheduleStatus) {
            //排课状态 0=未上课 1=未开始 2=正在上 3=老师已进入 4=已结束 16=学生未签到 17=学生请假
            //18=学生缺勤 19=老师未签到 20=老师请假
            "0", "16" -> {
                "未上课"
            }
            "1" -> {
                "未开始"
            }
            "2", "3" -> {
                "进入课堂"
            }
            else -> {
                "已结束"
            }
        }
        // The color span covers the whole text. Not-held is red and ended uses the theme color,
        // while the other two labels stay uncolored.
        val builder = SpannableString(tips)
        if (tips == "未上课") {
            builder.setSpan(
                ForegroundColorSpan(DalvaTorApplication.appContext.getColorExt(R.color.color_red)),
                0,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else if (tips == "已结束") {
            builder.setSpan(
                ForegroundColorSpan(DalvaTorApplication.appContext.getColorExt(R.color.color_theme)),
                0,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return builder
    }

    /**
     * 是否有录制视频
     */
    fun isRecordVideoExist():Boolean {
        return !recordVideo?.fileUrl.isNullOrEmpty()
    }

    /**
     * allowBystander "2" marks a public course.
     */
    fun isPublicCourse() = allowBystander == "2"

    /**
     * 系列课中未结束的排课id
     */
    fun getUnFinishSeriesCourseIdList(): List<String> = arrayListOf<String>().apply {
        // Collects the ids of the schedules in this series whose own isFinishCourse is false, and
        // gives an empty list when schedulesInCourse is null.
        schedulesInCourse?.forEach {
            if (it.isFinishCourse().not()) {
                add(it.courseScheduleId)
            }
        }
    }

    fun getSeriesCourseIdList(): List<String> = arrayListOf<String>().apply {
        schedulesInCourse?.forEach {
            add(it.courseScheduleId)
        }
    }

    /**
     * Returns an empty string when courseMoreDetail or its duration is null. Under 60 it shows
     * minutes, for example "45" gives 45分钟. Text that is not a whole number parses as 0, so "75.5"
     * gives 75.5分钟.
     */
    fun getDurationStr(): String {
        val sb = StringBuffer()
        val courseDuration = courseMoreDetail?.courseDuration
        if (courseDuration != null) {
            val durationMin = courseDuration.toIntOrNull() ?: 0
            if (durationMin >= 60) {
                val hour =  durationMin / 60
                // Locale.US keeps the decimal point a dot for the check below. For example, "90"
                // gives hour 1 and "1.5", so 1.5小时, while "120" gives "2.0", which matches, so
                // 2小时.
                val hourStr = String.format(java.util.Locale.US, "%.1f", courseDuration.toFloat() / 60)
                if(hourStr == "$hour.0") {
                    sb.append(hour)
                    sb.append("小时")
                }else {
                    sb.append(hourStr)
                    sb.append("小时")
                }

            } else {
                sb.append(courseDuration)
                sb.append("分钟")
            }
            return sb.toString()
        }
        return ""
    }

    /**
     * 是否是rtmp课程
     */
    fun isRTMPCourse() = type == "1"
}

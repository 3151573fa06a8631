/*
 * Holds one course schedule's detail as parsed from JSON by Gson. Each constructor parameter maps
 * to a JSON key and has a default, and the member functions turn the raw string and integer codes
 * into flags, counts and display text. Most checks compare against fixed codes such as "1", so a
 * null or missing field makes them return false rather than throw. Prices are stored as integers
 * and shown after dividing by 100, and the entry check passes the server's own state and message
 * back to the caller.
 */
package com.dalvator.teacher.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.common.extensions.myToDouble
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.bean.CourseMoreDetailBean
import com.dalvator.teacher.modules.org.OrgUserBean

/**
 * Every parameter has a default, so Kotlin also generates a no-arg constructor. Gson can use it,
 * which means keys absent from the JSON keep these defaults (-1, "" or null) rather than Java zero
 * values.
 */
open class CourseBaseDetailBean(
    @SerializedName("course_id")
    var courseId: String = "",
    @SerializedName("course_schedule_id")
    var courseScheduleId: String = "",
    @SerializedName("course_content")
    var courseContent: String? = "",
    @SerializedName("course_prototype_id")
    var coursePrototypeId: String? = "",

    @SerializedName("lecture_teacher")
    var lectureTeacher: OrgUserBean? = null,
    @SerializedName("substitute_teacher_id")
    var substituteTeacherId: String? = "",
    @SerializedName("is_prepared")
    var isPrepared: Int? = -1,
    @SerializedName("current_size")
    var currentSize: String? = "",
    @SerializedName("course_time")
    var courseTime: String? = "",
    @SerializedName("max_video_index")
    var maxVideoIndex: Int? = -1,
    @SerializedName("bystander_size")
    var bystanderSize: String? = "",
    @SerializedName("bystander_entered")
    var bystanderEntered: String? = "",
    @SerializedName("lecturer_invalid")
    var lecturerInvalid: String? = "",
    @SerializedName("course_end_time")
    var courseEndTime: String? = "",
    @SerializedName("course_progress")
    var courseProgress: String? = "",
    @SerializedName("pay_for_communication")
    var payForCommunication: Int? = null,
    @SerializedName("course_schedule_progress")
    var courseScheduleProgress: String? = "",
    @SerializedName("course_schedule_status")
    var courseScheduleStatus: String? = "",
    @SerializedName("course_time_length")
    var courseTimeLength: String? = "",
    @SerializedName("course_category_type")
    var courseCategoryType: String? = "",

    @SerializedName("course_knowledge")
    var courseKnowledge: String? = "",
    @SerializedName("record_video_status")
    var recordVideoStatus: String? = "",
    @SerializedName("record_video_file_id")
    var recordVideoFileId: String? = "",
    @SerializedName("price")
    var price: Int? = null,
    @SerializedName("price_setted")
    var priceSetted: Int? = -1,
    @SerializedName("applicants_count")
    var applicantsCount: Int? = -1,
    @SerializedName("paid_applicants_count")
    var paidApplicantsCount: Int? = -1,
    @SerializedName("allow_bystander")
    var allowBystander: String? = "",

    @SerializedName("course")
    var courseMoreDetail: CourseMoreDetailBean? = null,
    @SerializedName("entry_class_state")
    var entryClassState: Int? = -1,
    @SerializedName("entry_class_state_info")
    var entryClassStateInfo: String? = "",
    @SerializedName("agora_app_id")
    var agoraAppId: String? = "",


    var app_id: String? = "",
    @SerializedName("dynamic_key")
    var dynamicKey: String = "",
    @SerializedName("rtm_token")
    var rtmToken: String = "",
    @SerializedName("signaling_token")
    var signalingToken: String = "",

    @SerializedName("org_id")
    var orgId: String? = null,
    @SerializedName("price_type")
    var priceType: String? = null, //0:视频课 1:极速课 2：特别大班课 3:口令课
    var rtm: String? = null,
    @SerializedName("l_balance")
    var lBalance: String? = null,
    @SerializedName("schedules_in_course")
    var schedulesInCourse: List<CourseBean>? = null,
    @SerializedName("high_price")
    var highPrice: Int? = null,
    @SerializedName("price_per_hour")
    var pricePerHour: String? = null,

    @SerializedName("url")
    var webCourseShareUrl: String? = null,
    @SerializedName("data_channel")
    var dataChannel: String? = null,

    var closed: String = "1"

) {
    // app_id has no @SerializedName, so Gson matches the key "app_id" literally. A null value is
    // returned as "".
    fun getAppId(): String {
        return app_id ?: ""
    }

    // The PUBLIC_TYPE_* values are the codes that allowBystander is compared against below.
    companion object {
        //是否公开直播间
        const val PUBLIC_TYPE_NO = "0"//否
        const val PUBLIC_TYPE_YES_BYSTAND = "1"//是(旁听)
        const val PUBLIC_TYPE_YES_FORMAL = "2"//是(去听评)

        //是否全员发送消息
        const val RTM_TYPE_ALL = "1"

        /**
         * This is one of the non-1 states that checkCanEntryLiveClass returns unchanged in the
         * second slot of its Triple.
         */
        const val ENTRY_CLASS_STATE_COMM_TIME_LOW = 4 //交流时间不足

        /**课程时长*/
        const val DURATION_1_HOUR = 60
        const val DURATION_2_HOUR = 120
        const val DURATION_30_MIN = 30
    }

    //是否是系列课
    fun isSeries(): Boolean {
        // If courseMoreDetail is null, or isSeries is anything but "1", the result is false.
        return courseMoreDetail?.isSeries == "1"

    }

    /**
     * 判断用户是否能并入直播间
     *
     * @return Triple第一个值代表能否进入   Triple第三个值代表不能进入时的错误信息
     */
    fun checkCanEntryLiveClass(): Triple<Boolean, Int?, String?> {
        // Only state 1 admits the user. Null, the default -1, 4 and any other value are refused,
        // and the raw state and the server's message are passed back so the caller can choose how
        // to react.
        return if (entryClassState == 1) {
            Triple(true, entryClassState, null)
        } else {
            Triple(false, entryClassState, entryClassStateInfo)
        }

    }


    //是否是临时课程
    fun isTemporaryCourse(): Boolean {
        return courseMoreDetail?.isTemporary == "1"
    }

    /**
     * @return 获取总的报名人数
     */
    fun getAllApplicantsCount(): Int {
        // Null counts as zero, so 3 applicants and 2 paid applicants give 5.
        return (applicantsCount ?: 0) + (paidApplicantsCount ?: 0)
    }

    fun isClosed(): Boolean {
        // closed defaults to "1", so the course counts as closed unless the JSON sends another
        // value.
        return closed == "1"
    }

    fun isCourseFree():Boolean{
        // The course is free when either field is 0 or null. For example, priceSetted=1 with
        // price=0 is free. With the default priceSetted=-1 and price=500 it is not free.
        return  if((priceSetted ?: 0)== 0 || (price ?:0) == 0){
            true
        }else{
            false
        }
    }

    //获取课时时长(分钟)
    fun getSchedlueDuration(): Int {
        // The !! assertions hold because isNullOrEmpty has already excluded null. A missing start
        // or end time gives 0 minutes.
        return if (courseEndTime.isNullOrEmpty() || courseTime.isNullOrEmpty()) {
            0
        } else {
            TimeUtils.minsBetween(courseTime!!, courseEndTime!!)
        }
    }


    /**
     * 获取显示单价
     */
    fun getShowPriceStr(): String {
        // The price is divided by 100 and shown with two decimals, so 1999 becomes "19.99".
        // String.format uses the default locale, so the decimal separator can vary.
        return if (isPriceSetted()) {
            String.format("%.2f", (price ?: 0) / 100f)
        } else {
            ""
        }
    }

    /**
     * 根据单价配置判断是否是已定价
     */
    fun isPriceSetted(): Boolean {
        // Only exactly 1 counts as priced. Null and the default -1 do not.
        return priceSetted == 1
    }

    /**
     * 是否公开听课
     */
    fun isPublicViewShow(): Boolean {
        // Value "2" means open for formal listening. isOpenBystanderSwitch checks "1" instead.
        return allowBystander == PUBLIC_TYPE_YES_FORMAL
    }

    fun isOpenBystanderSwitch(): Boolean {
        return allowBystander == PUBLIC_TYPE_YES_BYSTAND
    }

    /**
     * 课程是否需要购买社区功能
     */
    fun isPayForCommuniaction(): Boolean {
        // Null or any non-positive value means no purchase is needed.
        return (payForCommunication ?: 0) > 0
    }

    //是否机构能编辑
    fun isOrgCanEdit(): Boolean {
        // This depends only on the logged-in user's role in LoginManager, not on any field of this
        // course.
        return !LoginManager.isOnlyOrgLecturer()
    }

    //是否是机构课程
    fun isOrgCourse(): Boolean {
        // Null, empty and "0" all mean the course has no organisation.
        return !orgId.isNullOrEmpty() && orgId != "0"
    }


    /**获取SeriesNumber*/
    fun getSeriesNumber(): String? {
        return courseScheduleProgress
    }


    fun isLowPriceCourse(): Boolean {
        return priceType == "1"
    }

    fun isSpecialBigCourse(): Boolean {
        return priceType == "2"

    }

    // priceType "0" with rtm "1" is excluded here and is handled by isStudentRtmHeadImageCourse
    // instead.
    fun isVideoCourse(): Boolean {
        return priceType == "0" && rtm != "1"
    }

    //网课
    fun isWebCourse(): Boolean {
        // Types "3" and "4" both count as web courses.
        return priceType == "4" || priceType == "3"
    }

    /**
     * 聊天发消息的时候 需要使用userid做为唯一ID时
     *
     * 特殊大课  大班课
     */
    fun isUserHeadImageCourse(): Boolean {
        // This is true exactly when isStudentRtmHeadImageCourse or isOnlyTeacherRtmHeadImageCourse
        // is true.
        return priceType == "2" ||
                (priceType == "0" && rtm == "1")
    }

    /**
     * 学生信令下课到达头像需要使用userId做唯一ID，不是用studentId
     */
    fun isStudentRtmHeadImageCourse(): Boolean {
        return priceType == "0" && rtm == "1"
    }

    /**
     * 只有老师信令下课到达头像需要使用userId做唯一ID，不是用studentId
     */
    fun isOnlyTeacherRtmHeadImageCourse(): Boolean {
        return priceType == "2"
    }


    fun isHighContactPrice(): Boolean {
        // Both conditions are needed: the flag must be 1 and pricePerHour must be non-empty.
        return highPrice == 1 && !pricePerHour.isNullOrEmpty()
    }

    fun getHighContactPrice(): Float {
        // The string is parsed with 0.0 passed as the default and then divided by 100, so "5000"
        // gives 50.0.
        return (pricePerHour.myToDouble(0.0) / 100f).toFloat()
    }


    fun getCourseTypeStr(): String {
        // Unknown or null types return "". Only this method names type "4".
        return when (priceType) {
            "0" -> "视频课"
            "1" -> "极速课"
            "2" -> "特别大班课"
            "3" -> "口令课"
            "4" -> "微信大班课"
            else -> {
                ""
            }
        }
    }

    //获取网课的文字详情
    fun getWebCourseDescText(): String? {
        // Returns the text of the first description entry whose type is "0". Null detail, null
        // description or no match all give null.
        return courseMoreDetail?.description?.find {
            it.type == "0"
        }?.text
    }

    //获取网课的文件详情
    fun getWebCourseDescUrl(): String? {
        // Returns the file URL of the first description entry whose type is "1".
        return courseMoreDetail?.description?.find {
            it.type == "1"
        }?.file?.fileUrl
    }

    fun getCourseGradeAndSubjectName():String{
        // Missing names become empty strings, so with both absent the result is a single space.
        return "${courseMoreDetail?.gradeName ?: ""} ${courseMoreDetail?.subjectName ?: ""}"
    }

}

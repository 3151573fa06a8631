/*
 * Declares the Retrofit service for a teacher's course, lesson, material, student, live-stream and
 * attendance endpoints, plus a companion object of builders that turn plain arguments into the
 * form fields or multipart bodies those endpoints take. A caller first builds the fields with a
 * companion function, then passes the result to a suspend endpoint, where @FieldMap encodes them
 * as a form-urlencoded POST body and @Body sends a multipart body as is. Every map builder starts
 * from the shared fields of TeacherBaseApi.createBaseParams, and each multipart builder starts
 * from TeacherBaseApi.createBaseBuilder; only the live-config builder also reads the login token
 * from LoginManager. Optional arguments are dropped when null, or when null or empty, so the check
 * a builder uses decides whether an empty string reaches the server. Each reply arrives as a
 * Retrofit Response around HttpEntity, so the caller reads the HTTP status and the wrapped data
 * itself.
 */
package com.dalvator.teacher.modules.coach.dao

import com.dalvator.common.extensions.toJson
import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.NoData
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.bean.AttendanceScheduleListBean
import com.dalvator.teacher.bean.AttendanceTableBean
import com.dalvator.teacher.bean.ClassCourseDetailBean
import com.dalvator.teacher.bean.CourseForLecturerBean
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.bean.RoomResultBean
import com.dalvator.teacher.bean.ScheduleAttendanceBean
import com.dalvator.teacher.core.di.TeacherBaseApi
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.ClassCourseEditBean
import com.dalvator.teacher.modules.coach.bean.CourseApplicantListBean
import com.dalvator.teacher.modules.coach.bean.CourseCreateBean
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.CourseListBean
import com.dalvator.teacher.modules.coach.bean.CourseScheduleBean
import com.dalvator.teacher.modules.coach.bean.CreateCourseBackBean
import com.dalvator.teacher.modules.coach.bean.ScheduleUserStateBean
import com.dalvator.teacher.modules.coach.bean.SeriesCourseCollectionBean
import com.dalvator.teacher.modules.coach.bean.SingleCourseEditBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.news.evaluation.UserScheduleReportBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCInClassMessage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCPushLiveStaticBean
import com.dalvator.teacher.modules.live.networkbean.CourseDetailBean
import com.dalvator.teacher.modules.live.networkbean.CourseScheduleFeedbackBean
import com.dalvator.teacher.modules.live.networkbean.SendCourseSchedulePicBackBean
import com.dalvator.teacher.modules.live.networkbean.SendCourseSchedulePictureBean
import com.dalvator.teacher.modules.live.networkbean.WebCourseOnlineUser
import com.dalvator.teacher.modules.org.OrgUserBean
import com.dalvator.teacher.modules.rtmp.CourseRTMPBean

import java.io.File
import kotlin.math.roundToInt

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Retrofit generates the implementation at runtime, and each suspend function sends one POST and
 * resumes once the reply is read. Response keeps non-2xx replies as values instead of throwing,
 * while transport failures surface as exceptions from the call. Paths that begin with a slash
 * resolve from the host root of the base URL; the rest resolve relative to its path. Two pairs of
 * functions share a path: one pair is identical apart from its name, and the other differs only in
 * the type the body is parsed into.
 */
interface CourseApi {
    companion object {
        //获取基础param
        private fun createBaseParams() = TeacherBaseApi.createBaseParams()

        /**
         * Used only by createSendCourseSchedulePictureParams and createUpLoadLogParams, which add
         * their parts to the builder before calling build().
         */
        private fun createBaseBuilder() = TeacherBaseApi.createBaseBuilder()

        //教练课程
        fun createGetCoursesForLecturerParams(
            periodStart: String,
            periodEnd: String,
            unfinished: String?=null,
            finished: String?=null,
            lectureTeacherID: String?=null
        ): Map<String, String> {
            // periodStart and periodEnd are always sent exactly as given; each optional filter is
            // added only when it is not null.
            val params = createBaseParams()
            params["periodStart"] = periodStart
            params["periodEnd"] = periodEnd
            // This block writes unfinished only when it holds text, but the null check just below
            // writes it again, so an empty string also reaches the server and only null leaves the
            // key out.
            if (unfinished.isNullOrEmpty().not()) {
                params["unfinished"] = unfinished!!
            }
            if (null != unfinished) {
                params["unfinished"] = unfinished
            }
            // Unlike the isNullOrEmpty checks in other builders, finished and lectureTeacherID are
            // sent even when empty; only null omits them.
            if (null != finished) {
               params["finished"] = finished
            }
            if (null != lectureTeacherID) {
               params["lectureTeacherID"] = lectureTeacherID
            }
            return params
        }

        //教练课程
        fun createGetMoreCoursesForLecturerParams(
            unfinished: String?=null,
            finished: String?=null,
            page: Int,
            pageSize:String,
            lectureTeacherID: String? = null
        ): Map<String, String> {
            // Paging variant of the lecturer course query. It carries no period range, turns page
            // into a decimal string and passes pageSize through unchanged, so pageSize must
            // already be text the server can parse. Filters follow the same null-only rule as
            // above, so unfinished = "" is still sent.
            val params = createBaseParams()
            if (null != unfinished) {
                params["unfinished"] = unfinished
            }
            if (null != finished) {
               params["finished"] = finished
            }
            if (null != lectureTeacherID) {
               params["lectureTeacherID"] = lectureTeacherID
            }
            params["page"] = page.toString()
            params["pageSize"] = pageSize
            return params
        }

        //查找课程
        fun createSearchCourseParams(key: String): Map<String, String> {
            // The search key goes out unchanged under "key", even when empty; no trimming or
            // validation happens here.
            val params = createBaseParams()
            params["key"] = key
            return params
        }

        //课程详情
        fun createCourseDetailParams(key: String): Map<String, String> {
            // The argument named key is sent under "courseID", so callers must pass a course id
            // here, not a search term.
            val params = createBaseParams()
            params["courseID"] = key
            return params
        }

        //获取课程列表
        fun createGetCourseListParams(
            page: Int?,
            //"课程排序 asc 1 正序 2 倒序",
            sortOrder: Int,
            //课程状态 0 不筛选 1 未开始  2 进行中  4 已结束  3 暂停上课（已结束未结束）
            courseScheduleStatus: Int,
            //"老师的Id 课程所属教师id，可不送，此时为登录用户",
            lectureTeacherID: String?=null,
            //所属机构 id,批量","隔开
            orgID: String?=null,
            //开始时间
            periodStart: String?=null,
            //结束时间
            periodEnd: String?=null
        ): Map<String, String> {
            // courseScheduleStatus and sortOrder are always sent as decimal strings, while page is
            // sent only when not null and the four text filters only when non-empty. For example,
            // page = null, sortOrder = 2, status = 0 and no other filters yields the base fields
            // plus courseScheduleStatus "0" and sortOrder "2".
            val params = createBaseParams()
            params["courseScheduleStatus"] = courseScheduleStatus.toString()
            if (orgID.isNullOrEmpty().not()) {
                params["orgID"] = orgID!!
            }
            // run receives the non-null Int here, so this.toString() is the page number; 3 becomes
            // "3".
            page?.run {
                params["page"] = this.toString()
            }
            params["sortOrder"] = sortOrder.toString()
            if (lectureTeacherID.isNullOrEmpty().not()) {
                params["lectureTeacherID"] = lectureTeacherID!!
            }
            if (periodStart.isNullOrEmpty().not()) {
                params["periodStart"] = periodStart!!
            }
            if (periodEnd.isNullOrEmpty().not()) {
                params["periodEnd"] = periodEnd!!
            }
            return params
        }

        /**
         * startData goes out unchanged as periodStart and is also the input from which periodEnd
         * is computed below, so it must be in a format TimeUtils.addOneMonth can read.
         */
        fun createGetCourseListByMonthParams(
            startData: String,
            //"课程排序 asc 1 正序 2 倒序",
            sortOrder: Int,
            //课程状态 0 不筛选 1 未开始  2 进行中  4 已结束  3 暂停上课（已结束未结束）
            courseScheduleStatus: Int
        ): Map<String, String> {
            val params = createBaseParams()
            params["periodStart"] = startData
            // periodEnd is derived, not passed in. It is whatever TimeUtils.addOneMonth returns
            // for startData, converted with toString(). sortOrder is sent; courseScheduleStatus is
            // not, as the calendar's month shows every lesson, not only finished ones.
            params["periodEnd"] = TimeUtils.addOneMonth(startData).toString()
            params["sortOrder"] = sortOrder.toString()
            return params
        }

        //编辑单次课程
        /**
         * The series course's fields; ints left at SeriesCourseEditBean.DEFAULT_INT and null
         * texts are not sent.
         */
        fun createEditSeriesCourseParams(editBean: com.dalvator.teacher.modules.coach.bean.SeriesCourseEditBean): Map<String, String> {
            // courseID is always present and falls back to an empty string when the bean holds
            // null. courseName, like the two teaching-target fields, is skipped only when null, so
            // an empty name is still sent.
            val baseParams = createBaseParams()
            baseParams["courseID"] = editBean.courseID ?: ""
            editBean.courseName?.let { baseParams["courseName"] = it }
            // Each numeric field is compared with DEFAULT_INT before it is written; subject =
            // DEFAULT_INT and grade = 3 adds only grade = "3". A real value that happens to equal
            // DEFAULT_INT cannot be sent through this builder.
            mapOf(
                "subject" to editBean.subject,
                "grade" to editBean.grade,
                "courseCategoryType" to editBean.courseCategoryType,
                "courseTerm" to editBean.courseTerm,
                "teachingMaterial" to editBean.teachingMaterial,
                "difficultIndex" to editBean.difficultIndex,
                "provinceID" to editBean.provinceID,
                "cityID" to editBean.cityID
            ).forEach { (key, value) ->
                if (value != com.dalvator.teacher.modules.coach.bean.SeriesCourseEditBean.DEFAULT_INT) {
                    baseParams[key] = value.toString()
                }
            }
            editBean.teachingTargetComments?.let { baseParams["teachingTargetComments"] = it }
            // The image list is serialized with the toJson extension, so the field holds one JSON
            // text rather than repeated form fields.
            editBean.teachingTargetImages?.let { baseParams["teachingTargetImages"] = it.toJson() }
            return baseParams
        }

        fun createEditSingleCourseParams(
            editBean: SingleCourseEditBean,
        ): Map<String, String> {
            // courseID and courseScheduleID are always sent, empty when null, and the four
            // optional texts are skipped when null or empty. Two keys are renamed: startTime goes
            // out as beginTime and lectureTeacherID as teacherID.
            val baseParams = createBaseParams()
            baseParams["courseID"] = editBean.courseID ?: ""
            baseParams["courseScheduleID"] = editBean.courseScheduleID ?: ""
            if (editBean.scheduleName.isNullOrEmpty().not()) {
                baseParams["scheduleName"] = editBean.scheduleName!!
            }
            if (editBean.startTime.isNullOrEmpty().not()) {
                baseParams["beginTime"] = editBean.startTime!!
            }
            if (editBean.endTime.isNullOrEmpty().not()) {
                baseParams["endTime"] = editBean.endTime!!
            }
            if (editBean.lectureTeacherID.isNullOrEmpty().not()) {
                baseParams["teacherID"] = editBean.lectureTeacherID!!
            }

            // A null price sends nothing, a negative price sends an empty value, and a
            // non-negative price is rounded to two decimals and scaled to hundredths: 12.5 becomes
            // "12.50", then 1250, then "1250". toInt() truncates any float remainder left after
            // the multiply.
            editBean.schedulePrice?.let {
                if (it >= 0) {
                    baseParams["schedulePrice"] = (String.format(
                        "%.2f",
                        editBean.schedulePrice!!
                    ).toFloat() * 100.0f).toInt().toString()
                } else {
                    baseParams["schedulePrice"] = ""
                }
            }

           // The nullable Boolean maps to "1" or "0", and null leaves payForCommunication out.
           editBean.payForCommunication?.let {
                if (it) {
                    baseParams["payForCommunication"] = "1"
                } else {
                    baseParams["payForCommunication"] = "0"
                }
            }

            editBean.priceType?.let {
                baseParams["priceType"] = it
            }

            editBean.pricePerHour?.let {
                // Unlike schedulePrice, this skips the "%.2f" step and scales the value directly;
                // roundToInt() rounds to the nearest unit. For example, 35 becomes "3500".
                baseParams["pricePerHour"] = (it * 100).roundToInt().toString()
            }

            // descText is always sent, empty when null. descTempUrl is sent only when
            // isDescTempUrlChange is set, so an unchanged template URL is not sent again.
            baseParams["descText"] = editBean.descText ?: ""
            if (editBean.isDescTempUrlChange) baseParams["descTempUrl"] = editBean.descTempUrl ?: ""

            return baseParams
        }

        //删除班级课程
        fun deleteClassCourseParams(courseId: String): Map<String, String> {
            val baseParams = createBaseParams()
            baseParams["courseID"] = courseId
            return baseParams
        }

        //删除班级课程中的学生
        fun deleteStudentFromClassCourseParams(
            courseId: String,
            studentIds: List<CourseDetailViewModel.DeleteStudentBean>
        ): Map<String, String> {
            // The whole student list is serialized with toJson into the single students field; an
            // empty list is still sent, not omitted.
            val baseParams = createBaseParams()
            baseParams["courseID"] = courseId
            baseParams["students"] = studentIds.toJson()
            return baseParams
        }

        //编辑班课
        fun editClassCourse(editBean: ClassCourseEditBean): Map<String, String> {
            // courseID is always sent, empty when null, and every other field is added only when
            // not null. mPopupId goes out as popupID and className as courseName, and the numeric
            // ids are turned into strings with toString. Empty strings in teacherID, className or
            // roomID still go out.
            val baseParams = createBaseParams()
            baseParams["courseID"] = editBean.courseID ?: ""
            editBean.mPopupId?.let {
                baseParams["popupID"] = it.toString()
            }
            editBean.gradeID?.let {
                baseParams["gradeID"] = it.toString()
            }
            editBean.subjectID?.let {
                baseParams["subjectID"] = it.toString()
            }
            editBean.teacherID?.let {
                baseParams["teacherID"] = it
            }
            editBean.className?.let {
                baseParams["courseName"] = it
            }
            editBean.roomID?.let {
                baseParams["roomID"] = it
            }
            return baseParams
        }

        //获取课程单节详情
        fun createGetCourseDetailParams(courseScheduleId: String): Map<String, String> {
            // withStatistics is always sent as "1", and callers have no argument to change it.
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleId
            baseParams["withStatistics"] = 1.toString()
            return baseParams
        }

        //获取课程rtmp流
        fun createRequestStreamInfoParams(courseScheduleId: String): Map<String, String> {
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleId
            return baseParams
        }

        //删除课程
        fun createDeleteCourseSchedulesParams(courseScheduleID: String): Map<String, String> {
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleID
            return baseParams
        }

        //删除课程预课材料(新)
        //删除额外的课件
        fun createDeleteCourseMaterialNewParams(
            courseScheduleId: String,
            prepareData: String
        ): Map<String, String> {
            // prepareData is passed through as a single preformatted value; this builder neither
            // serializes nor checks it.
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleId
            baseParams["prepareData"] = prepareData
            return baseParams
        }

        //删除课程预课材料--视频材料
        fun editSchedule(scheduleId: String, videoMaterialID: String): Map<String, String> {
            // Only builds fields and sends nothing: the lesson id goes under courseScheduleID and
            // videoMaterialID is passed as given.
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = scheduleId
            baseParams["videoMaterialID"] = videoMaterialID
            return baseParams
        }

        //预课材料删除公共参数
        fun createDeleteCourseMaterialParams(
            courseId: String,
            courseScheduleId: String,
            prepareIds: String,
            assignType: Int
        ): Map<String, String> {
            // Shared by the two delete builders below. The lesson id goes out as scheduleID, not
            // as courseScheduleID as in most builders here. needAnswer is fixed at "0" and undo at
            // "1", while the add builder further down sends undo "0" and no needAnswer, so undo
            // and the prepareID versus prepareData key tell a delete from an add.
            val baseParams = createBaseParams()
            baseParams["courseID"] = courseId
            baseParams["scheduleID"] = courseScheduleId
            baseParams["assignType"] = assignType.toString()
            baseParams["needAnswer"] = 0.toString()
            baseParams["prepareID"] = prepareIds
            baseParams["undo"] = 1.toString()
            return baseParams
        }

        //删除课程预课材料--直送材料
        fun createDelCourseSendMaterialParams(
            courseId: String,
            courseScheduleId: String,
            prepareId: String
        ): Map<String, String> {
            // Uses assignType 2, the same value createAddCourseSendMaterial uses, so adding and
            // removing this kind of material stay paired; the normal variants use 1 on both sides.
            return createDeleteCourseMaterialParams(courseId, courseScheduleId, prepareId, 2)
        }

        //删除课程预课材料--非直送材料
        fun createDelCourseNormalMaterialParams(
            courseId: String,
            courseScheduleId: String,
            prepareId: String
        ): Map<String, String> {
            return createDeleteCourseMaterialParams(courseId, courseScheduleId, prepareId, 1)
        }

        //预课材料添加公共参数
        fun createAddCourseMaterialParams(
            courseId: String,
            courseScheduleId: String,
            prepareData: String,
            assignType: Int
        ): Map<String, String> {
            // Mirrors the delete builder with the same courseID, scheduleID and assignType keys,
            // but the material goes under prepareData and undo is "0".
            val baseParams = createBaseParams()
            baseParams["courseID"] = courseId
            baseParams["scheduleID"] = courseScheduleId
            baseParams["assignType"] = assignType.toString()
            baseParams["prepareData"] = prepareData
            baseParams["undo"] = 0.toString()
            return baseParams
        }

        //添加课程预课材料--非直送材料
        fun createAddCourseNormalMaterial(
            courseId: String,
            courseScheduleId: String,
            prepareIds: String
        ): Map<String, String> {
            // The argument named prepareIds ends up in prepareData, not in a prepareID field.
            return createAddCourseMaterialParams(courseId, courseScheduleId, prepareIds, 1)
        }

        //添加课程预课材料--直送材料
        fun createAddCourseSendMaterial(
            courseId: String,
            courseScheduleId: String,
            prepareIds: String
        ): Map<String, String> {
            return createAddCourseMaterialParams(courseId, courseScheduleId, prepareIds, 2)
        }

        /**
         * 删除课程学生
         */
        fun createCourseDeleteStudentParams(
            userId: String,
            courseScheduleId: String,
            isByStand: Boolean
        ): Map<String, String> {
            // Both JSON texts are built by hand. The lesson id sits inside brackets without quotes
            // and userId is inserted unquoted, so the result is valid JSON only for numeric ids.
            // For userId "42" and lesson "7" it sends courseScheduleIDs = [7] and participants =
            // [{"userID":42,"delete":1}].
            val baseParams = createBaseParams()
            //参与者
            baseParams["courseScheduleIDs"] = "[$courseScheduleId]"
            baseParams["participants"] = "[{\"userID\":$userId,\"delete\":1}]"
            return baseParams
        }

        //免费和收费
        fun createEditCourseStudentPayStatusParams(
            userIds: String,
            courseScheduleId: String,
            isFree: Boolean
        ): Map<String, String> {
            // Builds one participant object in which userIds is a quoted string, so a comma-joined
            // list stays a single userID value. isFree = true with userIds "42" yields
            // [{"userID":"42","free":"1"}], and false gives "free":"0".
            val baseParams = createBaseParams()
            //参与者
            if (isFree) {
                baseParams["participants"] = "[{\"userID\":\"$userIds\",\"free\":\"1\"}]"
            } else {
                baseParams["participants"] = "[{\"userID\":\"$userIds\",\"free\":\"0\"}]"
            }
            // Unlike userID, the lesson id is not quoted, so courseScheduleIDs reads as a
            // one-element numeric array when the id is numeric.
            baseParams["courseScheduleIDs"] = "[$courseScheduleId]"
            return baseParams
        }

        /**
         * 围观，单次编辑课程学生
         */
        fun createEditSingleCourseStudentParams(
            userIds: String,
            courseScheduleId: String,
            isByStand: Boolean,
            isFree: Boolean
        ): Map<String, String> {
            // isByStand takes precedence. When it is true, isFree is ignored and only bystander
            // "1" is sent; otherwise bystander "0" is sent together with free "1" or "0". For
            // userIds "42", isByStand = false and isFree = true, the field is
            // [{"userID":"42","bystander":"0","free":"1"}].
            val baseParams = createBaseParams()
            //参与者
            if (isByStand) {
                baseParams["participants"] = "[{\"userID\":\"$userIds\",\"bystander\":\"1\"}]"
            } else if (isFree) {
                baseParams["participants"] =
                    "[{\"userID\":\"$userIds\",\"bystander\":\"0\",\"free\":\"1\"}]"
            } else {
                baseParams["participants"] =
                    "[{\"userID\":\"$userIds\",\"bystander\":\"0\",\"free\":\"0\"}]"
            }
            baseParams["courseScheduleIDs"] = "[$courseScheduleId]"
            return baseParams
        }

        /**
         * 创建课程
         */
        fun createCreateCourseParams(createBean: CourseCreateBean): Map<String, String> {
            // createdFor, courseName and courseStartTime are forced with !!, so a bean missing any
            // of them throws NullPointerException before any request is made. createdFor is sent
            // under the key teacherID.
            val baseParams = createBaseParams()
            //创建给谁
            baseParams["teacherID"] = createBean.createdFor!!
            //创建的课程名字
            baseParams["courseName"] = createBean.courseName!!
            // subject is sent only when positive, so 0 or less leaves subjectID out; grade follows
            // the same rule for gradeID.
            createBean.subject?.let {
                if (it > 0) baseParams["subjectID"] = it.toString()
            }
            createBean.grade?.let {
                if (it > 0) baseParams["gradeID"] = it.toString()
            }
            //班型
            baseParams["teachingMethod"] = 1.toString()
            createBean.priceType?.let {
                baseParams["priceType"] = it
            }

            // allowBystander is sent via toString, and the same string is compared with "2"
            // further down to decide whether isOnSale = "1" is added.
            baseParams["allowBystander"] = createBean.allowBystander.toString()
            if (createBean.payForCommunication) baseParams["payForCommunication"] = "1"
            else baseParams["payForCommunication"] = "0"

            createBean.pricePerHour?.let {
                // pricePerHour is sent only when isSetPricePreHour is true and the price is at
                // least 4.00. For example, 3.5 gives 350 and is dropped, while 5.5 passes and
                // becomes "5.50", then 550, then "550".
                if (createBean.isSetPricePreHour.and(it * 100 >= 400)) {
                    baseParams["pricePerHour"] =
                        (String.format("%.2f", it).toFloat() * 100.0f).toInt().toString()
                }
            }

            // Uses the same rounding and scaling as schedulePrice in createEditSingleCourseParams
            // but sends the result as productPrice. A negative price sends an empty value and null
            // sends nothing.
            createBean.schedulePrice?.let {
                if (it >= 0) {
                    baseParams["productPrice"] = (String.format(
                        "%.2f",
                        createBean.schedulePrice!!
                    ).toFloat() * 100.0f).toInt().toString()
                } else {
                    baseParams["productPrice"] = ""
                }
            }

            //课程分区
            baseParams["popupID"] = createBean.popupId.toString()
            //每节的课程时长
            baseParams["courseDuration"] = createBean.courseDuration.toString()
            //创建的课程开始时间
            baseParams["courseStartTime"] = createBean.courseStartTime!!
            //是否允许课程售卖（不是精品课程就不主动传）
            if (createBean.allowBystander.toString() == "2") baseParams["isOnSale"] =
                1.toString()
            //课程
            if (createBean.courseSchedules.isNotEmpty()) {
                // schedules and students are serialized with toJson and added only when non-empty,
                // so a course with no preset lessons or students omits those keys instead of
                // sending empty arrays.
                baseParams["schedules"] = createBean.courseSchedules.toJson()
            }
            //学生
            val students = createBean.getStudents()
            // getStudents() is called once, and its result serves both the emptiness check and the
            // serialization.
            if (students.isNotEmpty()) {
                baseParams["students"] = students.toJson()
            }
            return baseParams
        }

        //获取课程单节详情中，单个学生的详情
        fun createReqCourseScheduleParticipantParams(
            courseScheduleId: String,
            studentId: String
        ): Map<String, String> {
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleId
            baseParams["studentID"] = studentId
            return baseParams
        }


        //发送反馈
        fun createSendFeedbackToServerParams(feedback: CourseScheduleFeedbackBean): Map<String, String> {
            val baseParams = createBaseParams()
            baseParams["courseID"] = feedback.courseID
            baseParams["courseScheduleID"] = feedback.courseScheduleID
            baseParams["materialID"] = feedback.materialID
            baseParams["feedbackStr"] = feedback.feedbackStr
            // Except for feedbackType, each field is copied straight from the bean, so those bean
            // fields are already strings and go out without conversion or null checks; only
            // feedbackType passes through toString.
            baseParams["maxVideoIndex"] = feedback.maxVideoIndex
            baseParams["pageNum"] = feedback.pageNum
            baseParams["targetUserID"] = feedback.targetUserID
            baseParams["timeIntervalSinceClassStart"] = feedback.timeIntervalSinceClassStart
            baseParams["feedbackType"] = feedback.feedbackType.toString()//1静默走,播放问题上报，2弹窗/提示, 3引导语，4提问反馈
            return baseParams
        }

        //发送反馈时，要缓存图片
        fun createSendCourseSchedulePictureParams(bean: SendCourseSchedulePictureBean): MultipartBody {
            // The image part is attached only when the file exists; otherwise the body carries
            // just the text fields. The part's file name is the file's own name plus ".jpg", so
            // "page3" becomes "page3.jpg" and "shot.png" becomes "shot.png.jpg", and the content
            // type is image/jpeg whatever the file holds.
            val multipartBodyBuilder = createBaseBuilder()
            //上传的文件
            if (bean.binaryFile.exists()) {
                multipartBodyBuilder.addFormDataPart(
                    "binary_file",
                    bean.binaryFile.name + ".jpg",
                    bean.binaryFile.asRequestBody("image/jpeg".toMediaType())
                )
            }
            // courseID, courseScheduleID, materialID and pageNum are always added; homeworkID and
            // targetUserID are added only when non-empty.
            multipartBodyBuilder.addFormDataPart("courseID", bean.courseID)
            multipartBodyBuilder.addFormDataPart("courseScheduleID", bean.courseScheduleID)
            multipartBodyBuilder.addFormDataPart("materialID", bean.materialID)
            multipartBodyBuilder.addFormDataPart("pageNum", bean.pageNum)
            if (bean.homeworkID.isNullOrEmpty().not()) multipartBodyBuilder.addFormDataPart(
                "homeworkID",
                bean.homeworkID!!
            )
            if (bean.targetUserID.isNullOrEmpty().not()) multipartBodyBuilder.addFormDataPart("targetUserID", bean.targetUserID!!)
            // OkHttp's multipart builder defaults to multipart/mixed; FORM switches the body to
            // multipart/form-data, so each part carries its form name.
            multipartBodyBuilder.setType(MultipartBody.FORM)
            return multipartBodyBuilder.build()
        }

        /**
         * tokenPassed	是	string	授权token
        liveProfileURL	string	否	直播流地址
        profileFilter	string	否	美颜参数
        功能: 设置直播流地址

        功能：设置摄像头开关0关1开

        cameraOn=0
        注：目前第一、二个参数不传，只传一个就可以，直播流地址不传就不会更新，传递了直播流地址后会覆盖之前的，美艳参数和摄像头同前
         */
        fun createLiveConfigParams(
            cameraOn: Int?,
            liveProfileUrl: String?,
            profileFilter: String?
        ): Map<String, String> {
            // Each of the three settings is optional and checked differently. liveProfileURL needs
            // non-empty text, profileFilter is sent whenever it is not null (even when empty), and
            // cameraOn is sent whenever it is not null, as a decimal string.
            val baseParams = createBaseParams()

            // The token is read from LoginManager when the params are built, so params built
            // before a re-login carry the old token.
            baseParams["tokenPassed"] = LoginManager.getUserToken()
            if (liveProfileUrl.isNullOrEmpty().not()) baseParams["liveProfileURL"] =
                liveProfileUrl!!
            profileFilter?.let {
                baseParams["profileFilter"] = it
            }
            if (null != cameraOn) baseParams["cameraOn"] = cameraOn.toString()
            return baseParams
        }

        /**
         * 日志
         */
        fun createUpLoadLogParams(
            userID: String,
            userToken: String,
            course_log: File
        ): MultipartBody {
            // The log archive is the only part added here, and only when the file exists. It is
            // sent under its own file name as application/zip; if the file is missing, the body
            // holds only what createBaseBuilder supplied.
            val multipartBodyBuilder = createBaseBuilder()
            //上传的文件
            if (course_log.exists()) {
                multipartBodyBuilder.addFormDataPart(
                    "course_log",
                    course_log.name,
                    course_log.asRequestBody("application/zip".toMediaType())
                )
            }
            multipartBodyBuilder.setType(MultipartBody.FORM)

            return multipartBodyBuilder.build()
        }

        //--------------------------------申请联系老师
        //获取课程单节申请名单信息
        fun createRequestCourseScheduleApplicantsParams(scheduleId: String): Map<String, String> {
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = scheduleId
            return baseParams
        }

        /**
         * Shares its name with a suspend endpoint below.
         * CourseApi.requestProAppForJoinCourseSchedule(...) resolves to this builder, while a call
         * on a service instance resolves to the endpoint. isAgree becomes pass "1" or "0", and
         * paidApplicant is sent as a decimal string.
         */
        fun requestProAppForJoinCourseSchedule(
            scheduleId: String,
            paidApplicant: Int,
            applicantId: String,
            isAgree: Boolean
        ): Map<String, String> {
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = scheduleId
            baseParams["paidApplicant"] = paidApplicant.toString()
            baseParams["applicantID"] = applicantId
            if (isAgree) baseParams["pass"] = 1.toString()
            else baseParams["pass"] = 0.toString()
            return baseParams
        }


        fun createEditCourseStudentParams(
            courseScheduleIds: String,
            studentStr: String
        ): Map<String, String> {
            // Both values pass through untouched, so the caller must supply the lesson-id array
            // and the participant JSON already formatted, as the hand-built single-user variants
            // above do.
            val baseParams = createBaseParams()
            //参与者
            baseParams["courseScheduleIDs"] = courseScheduleIds
            baseParams["participants"] = studentStr
            return baseParams
        }

        fun createReplaceParticipateStudentsInCourseParams(
            courseScheduleId: String,
            newParticipants: String? = null,
            newBystanders: String? = null,
            students: String? = null,
        ): Map<String, String> {
            // All three lists are always present, because a null or empty argument becomes the
            // text "[]". For example, newParticipants = ["5"] with the rest null sends
            // normalStudentIDs = ["5"], bystanderStudentIDs = [] and students = [].
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleId
            if (newParticipants.isNullOrEmpty().not()) {
                baseParams["normalStudentIDs"] = newParticipants!!
            } else {
                baseParams["normalStudentIDs"] = "[]"
            }

            if (newBystanders.isNullOrEmpty().not()) {
                baseParams["bystanderStudentIDs"] = newBystanders!!
            } else {
                baseParams["bystanderStudentIDs"] = "[]"
            }

            if (students.isNullOrEmpty().not()) {
                baseParams["students"] = students!!
            } else {
                baseParams["students"] = "[]"
            }
            return baseParams
        }

        /**
         * 上报学生的直播时长
         */
        fun createSendToServerStudentsDurationParams(
            courseScheduleID: String,
            data: List<String>,
            arrayOfLecturerData: ArrayList<String>
        ): Map<String, String> {
            // Both lists are serialized with toJson into the single fields data and lecturerData,
            // so each goes out as one JSON text rather than as repeated fields.
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleID
            baseParams["data"] = data.toJson()
            baseParams["lecturerData"] = arrayOfLecturerData.toJson()
            return baseParams
        }

        /**
         * 上报这节课的相关数据支持
         */
        fun createSendToServerScheduleStatisticsParams(
            courseScheduleID: String,
            type: Int,
            data: String
        ): Map<String, String> {
            // type is sent as a decimal string and data unchanged, so the caller serializes data
            // beforehand.
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleID
            //1视频画质数据  2GPU的统计数据
            baseParams["data"] = data
            baseParams["type"] = type.toString()
            return baseParams
        }


        //获取机构成员：助教
        fun createRequestOrganizationMembersParams(orgID: String?=null, orgMemberTypes: String?=null, targetUserID: String?=null): Map<String, String> {
            // All three filters are optional and sent only when non-empty, so a call with no
            // arguments sends the base fields alone.
            val baseParams = createBaseParams()
            if (orgID.isNullOrEmpty().not()) {
                baseParams["orgID"] = orgID!!
            }
            if (orgMemberTypes.isNullOrEmpty().not()) {
                baseParams["orgMemberTypes"] = orgMemberTypes!!
            }
            if (targetUserID.isNullOrEmpty().not()) {
                baseParams["targetUserID"] = targetUserID!!
            }
            return baseParams
        }

        //评价学生
        fun createEvaluateStudentParams(
            courseScheduleId: String,
            targetUserID: String,
            score: Int?=null,
            voices: String?=null//语音列表
        ): Map<String, String> {
            // Inside score?.run the receiver is the Int, so toString() converts the score, not the
            // map. voices is skipped only when null, so an empty voices text is still sent.
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleId
            baseParams["targetUserID"] = targetUserID
            score?.run {
                baseParams["score"] = toString()
            }
            voices?.run {
                baseParams["voices"] = this
            }
            return baseParams
        }

        /**
         * Like requestProAppForJoinCourseSchedule, this name is shared with an endpoint; the
         * companion version only returns fields.
         */
        fun getUserScheduleReport(
            courseScheduleId: String,
            targetUserID: String,
        ): Map<String, String> {
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleId
            baseParams["targetUserID"] = targetUserID
            return baseParams
        }

        //获取课程单节状态(是否同意，助教是否有权限等)
        fun getScheduleUserStateParams(courseScheduleId: String): Map<String, String> {
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleId
            return baseParams
        }

        fun createAddClassScheduleParams(courseId: String, schedules: List<CourseScheduleBean>): Map<String, String> {
            // schedules is always serialized with toJson, even when empty, unlike
            // createCreateCourseParams, which omits an empty list.
            val baseParams = createBaseParams()
            baseParams["courseID"] = courseId
            baseParams["schedules"] = schedules.toJson()
            return baseParams
        }


        //房间列表
        fun createGetRoomListParams(
                pageSize:String,
                page: String,
                campusID:String,
                usedFor: String
        ): Map<String, String> {
            // All four values are strings passed through unchanged, so page and pageSize must
            // already be text.
            val baseParams = createBaseParams()
            baseParams["pageSize"] = pageSize
            baseParams["page"] = page
            baseParams["campusID"] = campusID
            baseParams["usedFor"] = usedFor
            return baseParams
        }

        //系列课程接口
        fun createSeriesScheduleParams(page: Int,orgID: String?=null): Map<String, String> {
            // Page size is fixed at 20 and isSeries at "1". orgID is added only when non-empty,
            // and page goes out as a decimal string.
            val baseParams = createBaseParams()
            if(orgID.isNullOrEmpty().not()){
                baseParams["orgID"] = orgID!!
            }
            baseParams["page"] = page.toString()
            baseParams["pageSize"] = 20.toString()
            baseParams["isSeries"] = 1.toString()
            return baseParams
        }

        //查看系列课程排期
        fun createGetSeriesCourseListParams(courseID:String): Map<String, String> {
            // sortOrder is fixed at "2" here, so callers cannot choose the order.
            val baseParams = createBaseParams()
            baseParams["courseID"] = courseID
            baseParams["sortOrder"] = 2.toString()
            return baseParams
        }

        //获取互动课的公共消息
        fun requestWebCoursePublicMsgParams(courseScheduleId: String,offset:Long): Map<String, String> {
            // Page size is fixed at 300, and offset is sent as the decimal text of the Long the
            // caller passes.
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleId
            baseParams["pageSize"] = 300.toString()
            baseParams["offset"] = offset.toString()
            return baseParams
        }

        //互动课发消息
        fun sendWebMsgParams(
            courseScheduleId: String,
            body: String
        ): Map<String, String> {
            // body is sent exactly as given, with no length or emptiness check here.
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleId
            baseParams["body"] = body
            return baseParams
        }

        //获取webc课程在线人数
        fun requestWebOnlineUserNumParams(
            courseScheduleId: String,
        ): Map<String, String> {
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleId
            return baseParams
        }

        //获取教师学生的教学统计
        fun requestAttendanceParams(
            periodStart: String,
            periodEnd: String,
        ): Map<String, String> {
            // Builds the same two fields as requestListScheduleAttendanceParams below, both passed
            // through unchanged.
            val baseParams = createBaseParams()
            baseParams["periodStart"] = periodStart
            baseParams["periodEnd"] = periodEnd
            return baseParams
        }

        //班次日程考勤列表
        fun requestListScheduleAttendanceParams(
            periodStart: String,
            periodEnd: String,
        ): Map<String, String> {
            val baseParams = createBaseParams()
            baseParams["periodStart"] = periodStart
            baseParams["periodEnd"] = periodEnd
            return baseParams
        }

        //获取班次考勤底部按钮
        fun requestScheduleAttendanceParams(
            courseScheduleID: String,
            withScheduleAttendance:String,//是否展示 升范团这种按钮 0不展示系统默认 1展示团队
            page: Int,
            pageSize:Int
        ): Map<String, String> {
            // page and pageSize are converted from Int to decimal strings, while
            // withScheduleAttendance must already be text.
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleID
            baseParams["withScheduleAttendance"] = withScheduleAttendance//是否展示 升范团这种按钮 0不展示系统默认 1展示团队
            baseParams["page"] = page.toString()
            baseParams["pageSize"] = pageSize.toString()
            return baseParams
        }



        /*
        参数说明

参数	必选	类型	说明
courseScheduleID	是	string	单节课程ID
lecturerAttendance	否	string	主教师签到状态
0 待确认
1 已签到
assistantAttendance	否	string	助教签到状态  json数组
0 待确认
1 已签到
studentAttendances	否	string	学生签到状态  二维数组，
第一维为学生id，第二维为key,分别为

function {
1、“studentID”：学生id
2、“attendanceType”:学生签到枚举值，0 待确认，1 已签到 2 未签到 3 审批已完成 4 迟到 5 早退 6 事假 7病假 8其他
}
[
{
"studentID":"",
"attendanceType":'0'
}
]
tmpImageUrl	否	string	临时课件图片  多张的话逗号分隔  或述一个json文件
         */
        fun editAttendanceParams(
            courseScheduleID: String,
            lecturerAttendance:String?,
            assistantAttendance:String?,
            studentAttendances:String?,
            tmpImageUrl:String?,
        ): Map<String, String> {
            // The three attendance texts are sent only when non-empty, while tmpImageUrl is sent
            // whenever it is not null, even when empty. Each passes through unchanged, so the JSON
            // arrays described in the block comment above must already be serialized by the
            // caller.
            val baseParams = createBaseParams()
            baseParams["courseScheduleID"] = courseScheduleID
            if (lecturerAttendance.isNullOrEmpty().not()){
                baseParams["lecturerAttendance"] = lecturerAttendance!!
            }
            if (assistantAttendance.isNullOrEmpty().not()){
                baseParams["assistantAttendance"] = assistantAttendance!!
            }
            if (studentAttendances.isNullOrEmpty().not()){
                baseParams["studentAttendances"] = studentAttendances!!
            }
            tmpImageUrl?.run {
                // Inside run, tmpImageUrl names the parameter, which is smart-cast to non-null
                // here, so it equals this.
                baseParams["tmpImageUrl"] = tmpImageUrl
            }
            return baseParams
        }
    }

    //获取课程列表
    @FormUrlEncoded
    @POST("biz_hq/edu/v3/courses/getCourseSchedulesForLecturer")
    suspend fun getCourseList(@FieldMap params: Map<String, String>): Response<HttpEntity<CourseListBean>>

    //获取课程列表 by month
    @FormUrlEncoded
    @POST("biz_hq/edu/v3/courses/getCourseSchedulesForLecturer")
    suspend fun getCourseListNew(@FieldMap params: Map<String, String>): Response<HttpEntity<CourseListBean>>


    //课程详情
    @FormUrlEncoded
    @POST("/biz_hq/edu/courses/scheduleDetail")
    suspend fun getCourseDetailOutClass(@FieldMap params: Map<String, String>): Response<HttpEntity<CourseDetailOutClassBean>>


    //课程详情
    @FormUrlEncoded
    @POST("biz_hq/edu/v2/courses/getCourseScheduleDetailForLecturer")
    suspend fun getCourseDetail(@FieldMap params: Map<String, String>): Response<HttpEntity<CourseDetailBean>>

    //课程详情_直播流 规避存储空间大
    @FormUrlEncoded
    @POST("biz_hq/edu/v2/courses/getCourseScheduleDetailForLecturer")
    suspend fun getCourseDetailWithStreamClass(@FieldMap params: Map<String, String>): Response<HttpEntity<CourseDetailOutClassBean>>

    //获取课程互动课rtmp地址
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/getScheduleLiveStream")
    suspend fun requestStreamInfo(@FieldMap params: Map<String, String>): Response<HttpEntity<CourseRTMPBean>>

    //创建课程
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/createClassCourse")
    suspend fun createCourse(@FieldMap params: Map<String, String>): Response<HttpEntity<CreateCourseBackBean>>

    //班课详情
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/classCourseDetail")
    suspend fun getClassCourseDetail(@FieldMap params: Map<String, String>): Response<HttpEntity<ClassCourseDetailBean>>

    //根据那天添加获取到的链接
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/addClassSchedule")
    suspend fun getAddClassScheduleUrl(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>


    //删除课程
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/deleteClassSchedule")
    suspend fun deleteCourseSchedules(@FieldMap params: Map<String, String>): Response<HttpEntity<String>>

    /**
     * Form-encoded like the others; the data inside HttpEntity is parsed as a String.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/prepareClassSchedule")
    suspend fun changeCourseMateril(@FieldMap params: Map<String, String>): Response<HttpEntity<String>>

    /**
     * Differs from changeCourseMateril in its path and in parsing the wrapped data as Any, so
     * callers get an untyped value back.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/prepareCourseSchedule")
    suspend fun changeCourseMateril2(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>


    /**
     * The wrapped data is typed Any, so without a cast a caller can use only the status and
     * success of the reply.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/editClassStudents")
    suspend fun deleteStudentFromClassCourse(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>

    /**
     * The wrapped data is typed Any here as well, so only the reply status and success are usable
     * without a cast.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/deleteClassCourse")
    suspend fun deleteClassCourse(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>

    //教练课程
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/courses/getCoursesForLecturer")
    suspend fun getCoursesForLecturer(@FieldMap params: Map<String, String>): Response<HttpEntity<CourseForLecturerBean>>

    //更新RTMP登陆状态
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/user/liveConfig")
    suspend fun updateLiveConfig(@FieldMap params: Map<String, String>): Response<HttpEntity<String>>

    //发送图片
    @Headers("ignoreBody:true")
    @POST("biz_hq/edu/courses/pushParticipantCourseScheduleBinaryRecord")
    suspend fun sendCourseSchedulePicture(@Body params: MultipartBody): Response<HttpEntity<SendCourseSchedulePicBackBean>>

    //根据条件筛选课程
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/search")
    suspend fun searchClassCourse(@FieldMap params: Map<String, String>): Response<HttpEntity<CourseForLecturerBean>>

    //提交反馈
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/pushCourseScheduleFeedback")
    suspend fun sendFeedbackToServer(@FieldMap params: Map<String, String>): Response<HttpEntity<NoData>>

    //上传日志
    @Headers("ignoreBody:true")
    @POST("biz_hq/edu/courses/pushCourseScheduleStudentLog")
    suspend fun pushCourseLog(@Body multipartBody: MultipartBody): Response<HttpEntity<UpLoadLogEntity>>

    //编辑单节课程
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/editSchedule")
    suspend fun editSingleCourse(@FieldMap params: Map<String, String>): Response<HttpEntity<String>>

    //编辑班课(老版本)
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/editClassCourse")
    suspend fun editSingleClassCourse(@FieldMap params: Map<String, String>): Response<HttpEntity<String>>

    //编辑系列课程
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/courses/editCourse")
    suspend fun editSeriesCourse(@FieldMap params: Map<String, String>): Response<HttpEntity<String>>

    //编辑课程学生
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/courses/editCourseParticipants")
    suspend fun editCourseParticipants(@FieldMap params: Map<String, String>): Response<HttpEntity<String>>

    //获取课程单节申请名单信息
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/courses/getCourseScheduleApplicantList")
    suspend fun requestCourseScheduleApplicants(@FieldMap params: Map<String, String>): Response<HttpEntity<CourseApplicantListBean>>

    //修改申请加入课程状态(同意或者拒绝)
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/courses/processApplicantsForJoinCourseSchedule")
    suspend fun requestProAppForJoinCourseSchedule(@FieldMap params: Map<String, String>): Response<HttpEntity<String>>

    //获取课程单节详情
    @FormUrlEncoded
    @POST("/biz_hq/edu/v2/courses/getCourseScheduleParticipant")
    suspend fun requestCourseScheduleParticipant(@FieldMap params: Map<String, String>): Response<HttpEntity<ParticipantBean>>

    //替换学生。
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/replaceParticipateStudentsInCourse")
    suspend fun replaceParticipateStudentsInCourse(@FieldMap params: Map<String, String>): Response<HttpEntity<String>>

    //上报学生直播时长
    @FormUrlEncoded
    @POST("biz_hq/edu/trade/pushLiveStatistics")
    suspend fun pushStudentsDuration(@FieldMap params: Map<String, String>): Response<HttpEntity<SCPushLiveStaticBean>>

    //上报这节课的相关数据支持
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/pushScheduleStatistics")
    suspend fun pushScheduleStatistics(@FieldMap params: Map<String, String>): Response<HttpEntity<String>>


    //获取机构成员：助教
    @FormUrlEncoded
    @POST("biz_hq/edu/organization/getOrganizationMembers")
    suspend fun requestOrganizationMembers(@FieldMap params: Map<String, String>): Response<HttpEntity<List<OrgUserBean>>>


    //添加课程评价
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/evaluateScheduleStudent")
    suspend fun evaluateScheduleStudent(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>

    //获取学生单节课报告
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/getUserScheduleReport")
    suspend fun getUserScheduleReport(@FieldMap params: Map<String, String>): Response<HttpEntity<UserScheduleReportBean>>


    //获取课程单节学生状态
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/getScheduleUserState")
    suspend fun getScheduleUserState(@FieldMap params: Map<String, String>): Response<HttpEntity<ScheduleUserStateBean>>

    //获取房间列表
    @FormUrlEncoded
    @POST("biz_hq/edu/room/listRoom")
    suspend fun getRoomList(@FieldMap params: Map<String, String>): Response<HttpEntity<RoomResultBean>>

    //系列课程接口
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/getCoursesForLecturer")
    suspend fun getSeriesCourseList(@FieldMap params: Map<String, String>): Response<HttpEntity<List<SeriesCourseCollectionBean>>>


    //获取互动课的公共消息
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/getScheduleMessages")
    suspend fun requestWebCoursePublicMsg(@FieldMap params: Map<String, String>): Response<HttpEntity<List<SCInClassMessage>>>

    //互动课发消息
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/pubScheduleMessage")
    suspend fun sendWebMsg(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>

    //获取互动课在线人数
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/getScheduleStreamUserNum")
    suspend fun requestWebOnlineUserNum(@FieldMap params: Map<String, String>): Response<HttpEntity<WebCourseOnlineUser>>

    //获取教师学生的教学统计
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/getAttendanceTable")
    /**
     * 出勤率统计
     */
    suspend fun getAttendanceTable(@FieldMap params: Map<String, String>): Response<HttpEntity<List<AttendanceTableBean>>>

    //班次日程考勤列表
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/listScheduleAttendance")
    /**
     *出勤率统计列表
     */
    suspend fun getListScheduleAttendance(@FieldMap params: Map<String, String>): Response<HttpEntity<AttendanceScheduleListBean>>

    //班次日程考勤设置
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/getScheduleAttendance")
    suspend fun getScheduleAttendance(@FieldMap params: Map<String, String>): Response<HttpEntity<ScheduleAttendanceBean>>

    //编辑签到
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/checkAttendance")
    suspend fun editAttendance(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>

}

/*
 * Gives the teacher app one place to call the course back end: listing, creating, editing and
 * deleting courses and schedules; managing students, materials and attendance; and the live-class
 * and web-class calls. Almost every method follows the same path. It checks its nullable arguments
 * with !!, hands them to a matching CourseApi builder that shapes the request parameters or body,
 * then sends that through a single lazily created CourseApi proxy. The proxy's Response wrapped in
 * HttpEntity is returned unchanged, so callers must inspect it themselves. The only state held is
 * that proxy; pushCourseLog also reads the current login from LoginManager.
 */
package com.dalvator.teacher.modules.coach.dao

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.NoData
import com.dalvator.teacher.bean.AttendanceScheduleListBean
import com.dalvator.teacher.bean.AttendanceTableBean
import com.dalvator.teacher.bean.ClassCourseDetailBean
import com.dalvator.teacher.bean.CourseForLecturerBean
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.bean.RoomResultBean
import com.dalvator.teacher.bean.ScheduleAttendanceBean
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

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.Retrofit

/**
 * Stateless apart from the injected Retrofit and the proxy built from it, so one instance can
 * serve many callers. Every public method is suspend and must be called from a coroutine.
 */
class CourseService(private val retrofit: Retrofit) {

    /**
     * Built on the first request rather than in the constructor. Kotlin's default lazy is
     * synchronized, so concurrent first calls still share one proxy.
     */
    private val courseApi: CourseApi by lazy {
        // Retrofit generates an implementation of the CourseApi interface. Its suspend methods
        // return Response without throwing on HTTP error codes, but failures such as network
        // errors are still thrown to the caller.
        retrofit.create(CourseApi::class.java)
    }

    /**
     * 说明：获取课程列表
     */
    suspend fun getCourseList(page: Int?,
                              sortOrder: Int,
                              courseScheduleStatus: Int,
                              lectureTeacherID: String? = null,
                              orgID: String? = null,
                              periodStart: String? = null,
                              periodEnd: String? = null): Response<HttpEntity<CourseListBean>> {
        // All seven values reach the builder as given, nulls included. getMorePastCourseListByPage
        // and getMoreScheduleCourseListByPage reuse this method with fixed sortOrder and
        // courseScheduleStatus values.
        val map = CourseApi.createGetCourseListParams(
                page,
                sortOrder,
                courseScheduleStatus,
                lectureTeacherID,
                orgID,
                periodStart,
                periodEnd)
        // Shares this endpoint with getCourseListByMonth and getSeriesCourseByCourseId; only the
        // parameter map differs between them.
        return courseApi.getCourseList(map)
    }

    /**
     * 说明：获取课程列表
     */
    suspend fun getCourseScheduleForLecturer(courseScheduleStatus: Int,
                                             periodStart: String? = null,
                                             periodEnd: String? = null,
                                             lectureTeacherID: String?): Response<HttpEntity<CourseListBean>> {
        // A null page and a null orgID are passed, and sortOrder is fixed at 2. Unlike
        // getCourseList, this path calls getCourseListNew.
        // Because lectureTeacherID has no default and follows defaulted parameters, callers must
        // name it or pass every argument.
        val map = CourseApi.createGetCourseListParams(
                null,
                2,
                courseScheduleStatus,
                lectureTeacherID,
                null,
                periodStart,
                periodEnd)
        return courseApi.getCourseListNew(map)
    }


    /**
     * Returns the same CourseListBean type as getCourseList, but the query comes from the
     * month-specific builder.
     */
    suspend fun getCourseListByMonth(startData: String?, sortOrder: Int,
                                     courseScheduleStatus: Int): Response<HttpEntity<CourseListBean>> {
        // startData is declared nullable but is forced with !!. Null throws a NullPointerException
        // here, before any request is built.
        val map = CourseApi.createGetCourseListByMonthParams(
                startData!!,
                sortOrder,
                courseScheduleStatus)
        return courseApi.getCourseList(map)
    }


    /**
     * 获取更多的以往课程
     */
    suspend fun getMorePastCourseListByPage(page: Int?,
                                            lectureTeacherID: String? = null,
                                            orgID: String? = null): Response<HttpEntity<CourseListBean>> {
        // Fixes sortOrder at 3 and courseScheduleStatus at 20, and leaves periodStart and
        // periodEnd null. For example, page 2 with orgID "A" becomes getCourseList(2, 3, 20,
        // lectureTeacherID, "A", null, null).
        return getCourseList(page, 3, 20, lectureTeacherID, orgID)
    }

    /**
     * 获取最新的以往课程
     */
    suspend fun getNewPastCourseList(lectureTeacherID: String? = null): Response<HttpEntity<CourseListBean>> {
        // Always requests page 1 and leaves orgID at its null default. The full chain is
        // getCourseList(1, 3, 20, lectureTeacherID, null, null, null).
        return getMorePastCourseListByPage(1, lectureTeacherID)
    }

    /**
     * 获取下一页可用课程
     */
    suspend fun getMoreScheduleCourseListByPage(page: Int, lectureTeacherID: String? = null): Response<HttpEntity<CourseListBean>> {
        // Fixes sortOrder at 2 and courseScheduleStatus at 3; orgID and both period bounds take
        // their null defaults.
        return getCourseList(page, 2, 3, lectureTeacherID)
    }

    /**
     * 获取第一页课程
     */
    suspend fun getNewScheduleCourseList(lectureTeacherID: String? = null): Response<HttpEntity<CourseListBean>> {
        // Always page 1, giving getCourseList(1, 2, 3, lectureTeacherID) with the remaining
        // arguments null.
        return getMoreScheduleCourseListByPage(1, lectureTeacherID)
    }


    /**
     * 说明：编辑系列课
     */
    suspend fun editSeriesCourse(editBean: com.dalvator.teacher.modules.coach.bean.SeriesCourseEditBean): Response<HttpEntity<String>> {
        // Unlike the other edit methods, the bean parameter is non-nullable, so no !! check is
        // needed. The bean is referenced by its fully qualified name because it is not imported.
        return courseApi.editSeriesCourse(CourseApi.createEditSeriesCourseParams(editBean))
    }

    /**
     * 说明：编辑单节课
     */
    suspend fun editSingleCourse(editBean: SingleCourseEditBean?): Response<HttpEntity<String>> {
        // A null editBean throws here. editSchedule also reaches the editSingleCourse endpoint,
        // but with a different map.
        val map = CourseApi.createEditSingleCourseParams(editBean!!)
        return courseApi.editSingleCourse(map)
    }

    /**
     * 说明：编辑班课
     */
    suspend fun editClassCourse(editBean: ClassCourseEditBean?): Response<HttpEntity<String>> {
        // The builder is CourseApi.editClassCourse, yet the endpoint called is
        // editSingleClassCourse.
        val map = CourseApi.editClassCourse(editBean!!)
        return courseApi.editSingleClassCourse(map)
    }

    /**
     * 说明：删除班课
     */
    suspend fun deleteClassCourse(courseId: String?): Response<HttpEntity<Any>> {
        // Both builder and endpoint are named for class courses, and the result type is
        // HttpEntity<Any>, so the body is left untyped.
        val map = CourseApi.deleteClassCourseParams(courseId!!)
        return courseApi.deleteClassCourse(map)
    }

    /**
     * 说明：从班课中删除学生
     */
    suspend fun deleteStudentFromClassCourse(studentList: ArrayList<CourseDetailViewModel.DeleteStudentBean>?, courseId: String?)
            : Response<HttpEntity<Any>> {
        // The builder takes courseId first even though this method's signature lists studentList
        // first. Either value being null throws before the request.
        val map = CourseApi.deleteStudentFromClassCourseParams(courseId!!, studentList!!)
        return courseApi.deleteStudentFromClassCourse(map)
    }

    /**
     * 说明：获取课程详情
     */
    suspend fun getCourseDetail(courseScheduleId: String?): Response<HttpEntity<CourseDetailBean>> {
        // getCourseDetailOutClass and getCourseDetailWithStreamClass build the same map from the
        // same id. The three differ only in the endpoint and in the bean the response is parsed
        // into.
        val map = CourseApi.createGetCourseDetailParams(courseScheduleId!!)
        return courseApi.getCourseDetail(map)
    }

    /**
     * 说明：请求推流信息
     */
    suspend fun requestStreamInfo(courseScheduleId: String?): Response<HttpEntity<CourseRTMPBean>> {
        // Only the schedule id is sent. The reply is parsed into CourseRTMPBean.
        val map = CourseApi.createRequestStreamInfoParams(courseScheduleId!!)
        return courseApi.requestStreamInfo(map)
    }

    /**
     * 说明：获取课程详情（课外）
     */
    suspend fun getCourseDetailOutClass(courseScheduleId: String?): Response<HttpEntity<CourseDetailOutClassBean>> {
        // Same parameters as getCourseDetail, but the response is parsed into
        // CourseDetailOutClassBean.
        val map = CourseApi.createGetCourseDetailParams(courseScheduleId!!)
        return courseApi.getCourseDetailOutClass(map)
    }

    /**
     * 请求上课课程调用这个方法
     */
    suspend fun getCourseDetailWithStreamClass(courseScheduleId: String?): Response<HttpEntity<CourseDetailOutClassBean>> {
        // Same map and same result type as getCourseDetailOutClass; only the endpoint differs.
        val map = CourseApi.createGetCourseDetailParams(courseScheduleId!!)
        return courseApi.getCourseDetailWithStreamClass(map)
    }

    // -------------------------- 课程列表 ---------------------------

    /**
     * 说明：删除某一节课
     */
    suspend fun deleteCourseSchedules(scheduleId: String?): Response<HttpEntity<String>> {
        // Removes a single schedule, identified by scheduleId; a null id throws before sending.
        val map = CourseApi.createDeleteCourseSchedulesParams(scheduleId!!)
        return courseApi.deleteCourseSchedules(map)
    }

    /**
     * 说明：创建课程
     */
    suspend fun createCourse(createBean: CourseCreateBean?): Response<HttpEntity<CreateCourseBackBean>> {
        // The reply is parsed into CreateCourseBackBean rather than a plain string.
        val map = CourseApi.createCreateCourseParams(createBean!!)
        return courseApi.createCourse(map)
    }


    /**
     * 说明：从一对一课程中添加或删除
     */
    suspend fun deleteCourseStudent(userId: String?,
                                    courseScheduleId: String?,
                                    isByStand: Boolean): Response<HttpEntity<String>> {
        // Both ids are forced non-null. isByStand goes to the builder unchanged.
        val map = CourseApi.createCourseDeleteStudentParams(
                userId!!,
                courseScheduleId!!,
                isByStand)
        // editSingleCourseStudent and requestEditCourseStudent use this same participant endpoint.
        // Each builds its own parameter shape.
        return courseApi.editCourseParticipants(map)
    }

    /**
     * 说明：编辑单节课的学生
     */
    suspend fun editSingleCourseStudent(userIds: String?,
                                        courseScheduleId: String?,
                                        isBystand: Boolean,
                                        isFree: Boolean): Response<HttpEntity<String>> {
        // userIds is a single String and is passed through unchanged, so any joining of several
        // ids is left to the caller.
        val map = CourseApi.createEditSingleCourseStudentParams(
                userIds!!,
                courseScheduleId!!,
                isBystand,
                isFree)
        return courseApi.editCourseParticipants(map)
    }

    /**
     * 说明：更新课程资料
     */
    suspend fun deleteCourseMaterialNew(courseScheduleId: String?, materialIds: String?): Response<HttpEntity<String>> {
        // Both values are required, and materialIds is passed as one String.
        val map = CourseApi.createDeleteCourseMaterialNewParams(
                courseScheduleId!!,
                materialIds!!)
        // addCourseMaterialNew also ends here, with an identical map for the same inputs.
        return courseApi.changeCourseMateril(map)
    }

    /**
     * 说明：添加课程资料
     */
    suspend fun addCourseMaterialNew(courseScheduleId: String?, materialIds: String?): Response<HttpEntity<String>> {
        // Delegates outright, so adding and updating send exactly the same request. The server
        // receives only the schedule id and materialIds string.
        return deleteCourseMaterialNew(courseScheduleId, materialIds)
    }


    /**
     * 说明： 编辑课程接口，只能编辑一些字段，目前可编辑字段只有videoMaterialID
     */
    suspend fun editSchedule(courseScheduleId: String?, videoMaterialID: String?): Response<HttpEntity<String>> {
        // Both ids are forced non-null, so this call cannot be used to send a null
        // videoMaterialID.
        val map = CourseApi.editSchedule(courseScheduleId!!, videoMaterialID!!)
        // Shares the editSingleCourse endpoint with editSingleCourse; only the map built above
        // differs.
        return courseApi.editSingleCourse(map)
    }

    /**
     * 说明：添加课程资料
     */
    suspend fun addCourseMaterial2(courseId: String?,
                                   courseScheduleId: String?,
                                   materialIds: String?,
                                   isSendMaterial: Boolean): Response<HttpEntity<Any>> {
        // isSendMaterial only chooses the builder; the endpoint is the same either way. For
        // example, true uses createAddCourseSendMaterial and false uses
        // createAddCourseNormalMaterial.
        val map = if (isSendMaterial) {
            // The !! checks run only inside the chosen branch. Both branches check the same three
            // values, so a null in any of them throws whichever flag is passed.
            CourseApi.createAddCourseSendMaterial(courseId!!, courseScheduleId!!, materialIds!!)
        } else {
            CourseApi.createAddCourseNormalMaterial(courseId!!, courseScheduleId!!, materialIds!!)
        }
        // Both branches reach changeCourseMateril2, which is a different endpoint from
        // changeCourseMateril used by deleteCourseMaterialNew.
        return courseApi.changeCourseMateril2(map)

    }


    // -------------------------- 上课 ---------------------------

    /**
     * 说明：获取课程参与者信息
     */
    suspend fun requestCourseScheduleParticipant(courseScheduleId: String?, studentId: String?)
            : Response<HttpEntity<ParticipantBean>> {
        // The query is keyed by both the schedule id and one student's id; either being null
        // throws.
        val map = CourseApi.createReqCourseScheduleParticipantParams(courseScheduleId!!, studentId!!)
        return courseApi.requestCourseScheduleParticipant(map)
    }

    /**
     * 说明：给服务器 下课评论
     */
    suspend fun sendFeedbackToServer(feedback: CourseScheduleFeedbackBean?): Response<HttpEntity<NoData>> {
        // The whole feedback bean is converted by the builder. The response carries NoData, so
        // only the status is meaningful.
        val map = CourseApi.createSendFeedbackToServerParams(feedback!!)
        return courseApi.sendFeedbackToServer(map)

    }

    /**
     * 说明：上传上课中的图片
     */
    suspend fun sendCourseSchedulePicture(bean: SendCourseSchedulePictureBean?): Response<HttpEntity<SendCourseSchedulePicBackBean>> {
        // The builder returns a body rather than a map, and it is passed straight to the upload
        // endpoint.
        val body = CourseApi.createSendCourseSchedulePictureParams(bean!!)
        return courseApi.sendCourseSchedulePicture(body)
    }

    /**
     * 说明：更新课中摄像头状态，保存截图
     */
    suspend fun updateLiveConfig(cameraOn: Int?, liveProfileUrl: String?, profileFilter: String?)
            : Response<HttpEntity<String>> {
        // No argument is forced non-null, so nulls reach the builder as they are.
        val map = CourseApi.createLiveConfigParams(cameraOn, liveProfileUrl,
                profileFilter)
        return courseApi.updateLiveConfig(map)
    }

    /**
     * 说明：日志文件上传
     */
    suspend fun pushCourseLog(logFile: File?): Response<HttpEntity<UpLoadLogEntity>> {
        // The user id and token are read from LoginManager at call time, so this uploads under
        // whichever login is current. A null logFile throws before the body is built.
        val body = CourseApi.createUpLoadLogParams(LoginManager.userId, LoginManager.userToken, logFile!!)
        return courseApi.pushCourseLog(body)
    }

    /**
     * 说明：获取报名学生列表
     */
    suspend fun requestCourseScheduleApplicants(scheduleId: String?)
            : Response<HttpEntity<CourseApplicantListBean>> {
        // Fetches applicants for one schedule; the result is a CourseApplicantListBean.
        val map = CourseApi.createRequestCourseScheduleApplicantsParams(scheduleId!!)
        return courseApi.requestCourseScheduleApplicants(map)
    }

    /**
     * 说明：处理学生的报名申请
     */
    suspend fun requestProAppForJoinCourseSchedule(scheculeId: String?,
                                                   paidApplicant: Int,
                                                   applicantId: String?,
                                                   isAgree: Boolean): Response<HttpEntity<String>> {
        // The schedule id and the applicant id are required. paidApplicant and isAgree are passed
        // through unchanged.
        val map = CourseApi.requestProAppForJoinCourseSchedule(scheculeId!!,
                paidApplicant,
                applicantId!!, isAgree)
        return courseApi.requestProAppForJoinCourseSchedule(map)
    }


    /**
     * 说明：替换课程中的参与学生
     */
    suspend fun replaceParticipateStudentsInCourse(courseScheduleId: String?,
                                                   newParticipants: String? = null,
                                                   newBystands: String? = null,
                                                   students: String? = null): Response<HttpEntity<String>> {
        // Only the schedule id is required. The three student strings default to null and are
        // handed to the builder as they are.
        val map = CourseApi.createReplaceParticipateStudentsInCourseParams(
                courseScheduleId!!,
                newParticipants,
                newBystands,
                students)
        return courseApi.replaceParticipateStudentsInCourse(map)
    }

    /**
     * 说明：编辑课程学生
     */
    suspend fun requestEditCourseStudent(courseScheduleIds: String?, studentsStr: String?): Response<HttpEntity<String>> {
        // Goes through the shared participant endpoint, like deleteCourseStudent and
        // editSingleCourseStudent.
        val map = CourseApi.createEditCourseStudentParams(courseScheduleIds!!, studentsStr!!)
        return courseApi.editCourseParticipants(map)
    }

    /**
     * 说明：将课程过程中的学生状态数据 推送给服务端
     */
    suspend fun sendStudentsDurationToServer(courseScheduleID: String?,
                                             data: List<String>?,
                                             arrayOfLecturerData: ArrayList<String>?): Response<HttpEntity<SCPushLiveStaticBean>> {
        // All three inputs are required. The reply is parsed into SCPushLiveStaticBean.
        val map = CourseApi.createSendToServerStudentsDurationParams(courseScheduleID!!, data!!, arrayOfLecturerData!!)
        return courseApi.pushStudentsDuration(map)
    }

    /**
     * 说明：将课程过程中的老师状态，声音，视频，帧时长等 状态数据 推送给服务端
     */
    suspend fun sendScheduleStatisticsToServer(courseScheduleID: String?, type: Int, data: String?): Response<HttpEntity<String>> {
        // type is a plain Int passed through; the schedule id and data must be non-null.
        val map = CourseApi.createSendToServerScheduleStatisticsParams(courseScheduleID!!, type, data!!)
        return courseApi.pushScheduleStatistics(map)
    }

    /**
     * 说明：获取组织内可以与目标学生私聊的成员 ，获取辅导老师
     */
    suspend fun requestOrganizationMembers(orgID: String? = null,
                                           orgMemberTypes: String? = null,
                                           targetUserID: String? = null)
            : Response<HttpEntity<List<OrgUserBean>>> {
        // Every argument defaults to null, so this can be called with none at all. The result is a
        // list of OrgUserBean.
        val map = CourseApi.createRequestOrganizationMembersParams(orgID, orgMemberTypes, targetUserID)
        return courseApi.requestOrganizationMembers(map)
    }

    /**
     * 说明：评价课程中的学生
     */
    suspend fun evaluateScheduleStudent(courseScheduleId: String?,
                                        targetUserID: String?,
                                        score: Int? = null,
                                        voices: String?)
            : Response<HttpEntity<Any>> {
        // Only the schedule id and the target user are forced. score defaults to null, and voices
        // may also be null.
        val map = CourseApi.createEvaluateStudentParams(courseScheduleId!!, targetUserID!!, score, voices)
        return courseApi.evaluateScheduleStudent(map)
    }

    /**
     * 说明：：老师获取评价 和课堂评级
     **/
    suspend fun getUserScheduleReport(courseScheduleId: String?,
                                      targetUserID: String?)
            : Response<HttpEntity<UserScheduleReportBean>> {
        // Needs both the schedule id and the target user id, and is built by
        // CourseApi.getUserScheduleReport.
        val userScheduleReport = CourseApi.getUserScheduleReport(courseScheduleId!!, targetUserID!!)
        return courseApi.getUserScheduleReport(userScheduleReport)
    }

    // --------------------------- 系列课程 --------------------------

    /**
     * 说明：获取系列课程
     */
    suspend fun getSeriesSchedule(page: Int, orgID: String? = null):
            Response<HttpEntity<List<SeriesCourseCollectionBean>>> {
        // page is a non-null Int and orgID is optional. The result is a list of
        // SeriesCourseCollectionBean.
        val map = CourseApi.createSeriesScheduleParams(page, orgID)
        return courseApi.getSeriesCourseList(map)
    }


    /**
     * Unlike getSeriesSchedule, this returns a CourseListBean because it reuses the general
     * course-list endpoint.
     */
    suspend fun getSeriesCourseByCourseId(courseID: String?):
            Response<HttpEntity<CourseListBean>> {
        // A null courseID throws here before the request.
        val map = CourseApi.createGetSeriesCourseListParams(courseID!!)
        // Same endpoint as getCourseList, so the response has the same shape.
        return courseApi.getCourseList(map)
    }

    // --------------------------- web课程 --------------------------

    /**
     * 说明：获取web课程过程中的用户状态
     **/
    suspend fun getScheduleUserState(courseScheduleId: String?)
            : Response<HttpEntity<ScheduleUserStateBean>> {
        // Requires the schedule id and returns the per-user state as a ScheduleUserStateBean.
        val scheduleUserStateParams = CourseApi.getScheduleUserStateParams(courseScheduleId!!)
        return courseApi.getScheduleUserState(scheduleUserStateParams)
    }

    /**
     * 说明：获取web课程 聊天消息
     **/
    suspend fun requestWebCoursePublicMsg(courseScheduleId: String?, offset: Long)
            : Response<HttpEntity<List<SCInClassMessage>>> {
        // offset is a Long passed through unchanged to the message query.
        val map = CourseApi.requestWebCoursePublicMsgParams(courseScheduleId!!, offset)
        return courseApi.requestWebCoursePublicMsg(map)
    }

    /**
     * 说明：web课程消息发送
     */
    suspend fun sendWebMsg(courseScheduleId: String?, body: String?): Response<HttpEntity<Any>> {
        // Both the schedule id and the message body must be non-null.
        val map = CourseApi.sendWebMsgParams(courseScheduleId!!, body!!)
        return courseApi.sendWebMsg(map)
    }

    /**
     * 说明：获取web课程 在线人数
     **/
    suspend fun requestWebOnlineUserNum(courseScheduleId: String?)
            : Response<HttpEntity<WebCourseOnlineUser>> {
        // Only the schedule id is sent; the count arrives in WebCourseOnlineUser.
        val map = CourseApi.requestWebOnlineUserNumParams(courseScheduleId!!)
        return courseApi.requestWebOnlineUserNum(map)
    }

    /**
     * 说明：老师获取对应课程 包括班课，私教，监课 (1v1)
     */
    suspend fun getCoursesForLecturer(periodStart: String?,
                                      periodEnd: String?,
                                      unfinished: String? = null,
                                      finished: String? = null,
                                      lectureTeacherID: String? = null)
            : Response<HttpEntity<CourseForLecturerBean>> {
        // Both period bounds are forced non-null. unfinished, finished and lectureTeacherID are
        // optional and may stay null.
        val map = CourseApi.createGetCoursesForLecturerParams(
                periodStart!!,
                periodEnd!!,
                unfinished,
                finished,
                lectureTeacherID)
        return courseApi.getCoursesForLecturer(map)
    }


    /**
     * 说明：分页获取老师的班课
     */
    suspend fun getClassCoursesForLecturer(unfinished: String? = null,
                                           finished: String? = null,
                                           lectureTeacherID: String? = null,
                                           page: Int,
                                           pageSize: String?)
            : Response<HttpEntity<CourseForLecturerBean>> {
        // The builder takes lectureTeacherID last, not in the order of this method's signature.
        // page and pageSize follow defaulted parameters, so callers must pass them by name or
        // supply every argument.
        val map = CourseApi.createGetMoreCoursesForLecturerParams(
                unfinished,
                finished,
                page,
                pageSize!!,
                lectureTeacherID)
        // Shares the endpoint and result type with getCoursesForLecturer; the paged builder gives
        // the different query.
        return courseApi.getCoursesForLecturer(map)
    }

    /**
     * 说明：搜索
     */

    suspend fun getSearchCourse(key: String?): Response<HttpEntity<CourseForLecturerBean>> {
        // A null key throws; the builder and the searchClassCourse endpoint receive the non-null
        // string.
        val map = CourseApi.createSearchCourseParams(key!!)
        return courseApi.searchClassCourse(map)
    }

    /**
     * Uses createCourseDetailParams, not createGetCourseDetailParams, and the reply is parsed into
     * ClassCourseDetailBean.
     */
    suspend fun getClassCourseDetail(courseID: String?): Response<HttpEntity<ClassCourseDetailBean>> {
        val map = CourseApi.createCourseDetailParams(courseID!!)
        return courseApi.getClassCourseDetail(map)
    }

    /**
     * The id and the schedule list are both required. The endpoint method is named
     * getAddClassScheduleUrl.
     */
    suspend fun addClassSchedule(courseId: String?, list: List<CourseScheduleBean>?): Response<HttpEntity<Any>> {
        val map = CourseApi.createAddClassScheduleParams(courseId!!, list!!)
        return courseApi.getAddClassScheduleUrl(map)
    }

    /**
     * All four values, including page, are Strings and are passed as such to the builder.
     */
    suspend fun getRoomList(pageSize: String?,
                            page: String?,
                            campusID: String?,
                            usedFor: String?): Response<HttpEntity<RoomResultBean>> {
        // Any of the four being null throws before the map is built.
        val map = CourseApi.createGetRoomListParams(pageSize!!, page!!, campusID!!, usedFor!!)
        return courseApi.getRoomList(map)
    }


    // ----------------------- 课程考勤 -------------------

    /**
     * 说明：请求老师考勤结果
     */
    suspend fun getAttendanceTable(periodStart: String?, periodEnd: String?)
            : Response<HttpEntity<List<AttendanceTableBean>>> {
        // Both period bounds are required. The result is a list of AttendanceTableBean.
        val map = CourseApi.requestAttendanceParams(periodStart!!, periodEnd!!)
        return courseApi.getAttendanceTable(map)
    }

    /**
     * 说明：请求未注销 且未结束的课程列表
     */
    suspend fun getListScheduleAttendance(periodStart: String?, periodEnd: String?)
            : Response<HttpEntity<AttendanceScheduleListBean>> {
        // Takes the same two bounds as getAttendanceTable but uses a different builder and
        // endpoint.
        val map = CourseApi.requestListScheduleAttendanceParams(periodStart!!, periodEnd!!)
        return courseApi.getListScheduleAttendance(map)
    }

    /**
     * 说明：请求某一具体课程的考勤结果
     */
    suspend fun getScheduleAttendance(courseScheduleId: String?,
                                      withScheduleAttendance: String?,
                                      page: Int, pageSize: Int)
            : Response<HttpEntity<ScheduleAttendanceBean>> {
        // The schedule id and withScheduleAttendance are required. page and pageSize are Ints and
        // are passed as they are.
        val map = CourseApi.requestScheduleAttendanceParams(
                courseScheduleId!!,
                withScheduleAttendance!!,
                page,
                pageSize
        )
        return courseApi.getScheduleAttendance(map)
    }


    /**
     * 说明：编辑课程考勤
     */
    suspend fun editAttendance(
            courseScheduleID:String?,
            lecturerAttendance:String?,
            assistantAttendance:String?, studentAttendances:String?,
            tmpImageUrl:String?
    ):Response<HttpEntity<Any>>{
        // Only courseScheduleID is forced non-null. The attendance strings and tmpImageUrl may be
        // null and are passed through unchanged.
        val map = CourseApi.editAttendanceParams(courseScheduleID!!,
                lecturerAttendance,assistantAttendance, studentAttendances,
                tmpImageUrl)
        return courseApi.editAttendance(map)
    }



}

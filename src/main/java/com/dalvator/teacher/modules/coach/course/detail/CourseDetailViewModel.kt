/*
 * Backs the course detail screens. Each public method sends one request through httpRequest to
 * CourseService or MaterialService, and reports the result by writing one of the MutableLiveData
 * fields below or by calling an optional callback. Some failures go to BaseViewModel's
 * handleFailure, and others are written to a matching failure LiveData. Several methods build
 * JSON-style strings by hand before sending, such as id arrays and per-student change lists. Some
 * methods write to the same LiveData, so an observer cannot tell which call produced a value.
 */
package com.dalvator.teacher.modules.coach.course.detail

import android.util.SparseArray

import androidx.lifecycle.MutableLiveData

import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.toJson
import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.JsonUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.bean.RoomResultBean
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.dalvator.teacher.modules.coach.bean.ClassCourseEditBean
import com.dalvator.teacher.modules.coach.bean.CourseApplicantListTitleBean
import com.dalvator.teacher.modules.coach.bean.CourseCreateBean
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.CourseScheduleBean
import com.dalvator.teacher.modules.coach.bean.CreateCourseBackBean
import com.dalvator.teacher.modules.coach.bean.ScheduleUserStateBean
import com.dalvator.teacher.modules.coach.bean.SeriesCourseEditBean
import com.dalvator.teacher.modules.coach.bean.SingleCourseEditBean
import com.dalvator.teacher.modules.coach.course.edit.news.evaluation.UserScheduleReportBean
import com.dalvator.teacher.modules.coach.dao.CourseService
import com.dalvator.teacher.modules.live.networkbean.MaterialListWithDetailBean
import com.dalvator.teacher.modules.material.MaterialService
import com.dalvator.teacher.modules.material.bean.MaterialBriefListBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import retrofit2.Response

class CourseDetailViewModel(val courseService: CourseService, private val mMaterialService: MaterialService) :
    BaseViewModel() {

    companion object {
        const val SORT_DEFAULT: String = "SORT_DEFAULT"
        const val SORT_PING_YIN: String = "SORT_PING_YIN"
    }

    /**
     * Each field receives the outcome of one or more request methods. Boolean "Success" fields are
     * only ever set to true, so observers react to the event of the write rather than to its
     * value.
     */
    var getDataSuccess = MutableLiveData<CourseDetailOutClassBean>()
    var requestForStudentCourseDetialOutClassSuccess = MutableLiveData<CourseDetailOutClassBean>()
    var deleteCourseSuccess = MutableLiveData<Boolean>()
    var createCourseSuccess = MutableLiveData<CreateCourseBackBean>()
    var createCourseFailure = MutableLiveData<Failure>()
    var editCourseSuccess = MutableLiveData<Boolean>()
    var editCourseFailure = MutableLiveData<Failure>()
    var editCourseStudentSuccess = MutableLiveData<Boolean>()
    var addCourseMaterialSuccess = MutableLiveData<Boolean>()
    var editCourseMaterialSuccess = MutableLiveData<Boolean>()
    var deleteCourseMaterialSuccess = MutableLiveData<Boolean>()
    /**
     * Holds a flat, mixed list for one adapter: each heading bean is followed by the applicants it
     * heads.
     */
    var reuqestCourseScheduleApplicantsSuccess = MutableLiveData<List<Any>>()
    var requestProAppForJoinCourseScheduleSuccess = MutableLiveData<Boolean>()
    var replaceParticipateStudentsInCourseSuccess = MutableLiveData<Boolean>()
    var editSingleCourseStudentPayStatusSuccess = MutableLiveData<Boolean>()
    var editSingleCourseStudentSuccess = MutableLiveData<Boolean>()
    /**
     * Set to null, without any request, when requestMaterials is given an empty SparseArray.
     * Observers must treat null as "no materials" and not as a failure.
     */
    var requestMaterialsSuccess = MutableLiveData<MaterialBriefListBean?>()
    var requestMaterialsFailure = MutableLiveData<Failure>()
    var requestMaterialsWithDetailSuccess = MutableLiveData<MaterialListWithDetailBean?>()
    var evaluateScheduleStudentSuccess = MutableLiveData<EvaluateResultBean>()
    var mUserScheduleReportSuccess = MutableLiveData<UserScheduleReportBean?>()
    var mUserScheduleReportFailure = MutableLiveData<Failure>()
    val mGetScheduleUserStateSuccess = MutableLiveData<ScheduleUserStateBean?>()
    val mGetScheduleUserStateFailure = MutableLiveData<Failure>()
    var deleteClassCourseSuccess = MutableLiveData<Boolean>()
    var deleteClassCourseFailure = MutableLiveData<Failure>()
    var deleteStudentFromClassCourseSuccess = MutableLiveData<Boolean>()
    var deleteStudentFromClassCourseFailure = MutableLiveData<Failure>()
    var addClassScheduleSuccess = MutableLiveData<Boolean>()
    var addClassScheduleFailure = MutableLiveData<Failure>()
    var getRoomListSuccess = MutableLiveData<RoomResultBean?>()
    var getRoomListFailure = MutableLiveData<Failure>()

    /**
     * Loads a schedule for the teacher's view. The response is converted with parseToScheduleBean,
     * then each participant is adjusted for pay status and linked to a parent before
     * getDataSuccess is set. The method throws if courseScheduleId is null.
     */
    fun getNewCourseDetialOutClass(courseScheduleId: String?) {
        httpRequest(
            { courseService.getCourseDetailOutClass(courseScheduleId!!) },
            success = {
                it?.parseToScheduleBean()
                it?.participants?.forEach { participant ->
                    if (participant.payStatus != CourseStudnetPayStatus.STATUS_PAYED && participant.payStatus != CourseStudnetPayStatus.STATUS_FREE) {
                        // In this lambda `it` is the whole response, not the participant. A
                        // participant who is neither paid nor free becomes NO_NEED_PAY only when
                        // the course itself is free. Otherwise the status is left as it is.
                        if (it?.isCourseFree() == true) {
                            participant.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY
                        }
                    }
                    // 子女关联与父母关联
                    it?.parents?.forEach { parent ->
                        parent.children_ids?.forEach { childId ->
                            if (participant.participantUserId == childId) {
                                // A participant is linked to every parent whose children_ids
                                // contains their id. If several parents match, the last one in the
                                // parents list wins.
                                participant.parentData = parent
                            }
                        }
                    }
                }
                getDataSuccess.value = it
            },
            failure = {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * On failure this only logs. requestMaterialsWithDetailSuccess is not written, so observers
     * receive nothing.
     */
    fun requestCourseMaterialWithDetail(scheduleId: String) {
        httpRequest(
            { mMaterialService.requestMaterialsWithDetail(scheduleId) },
            success = {
                requestMaterialsWithDetailSuccess.value = it
            },
            failure = {
                Logger.d(it)
            }
        )
    }

    /**
     * Only the SparseArray keys, treated as material ids, are sent. For keys 3 and 7 the ids
     * string becomes "[3,7]".
     */
    fun requestMaterials(materials: SparseArray<MaterialBriefBean>) {
        // An empty array has no trailing comma to remove. Returning here also avoids sending a
        // request with an empty id list.
        if (materials.size() == 0) {
            requestMaterialsSuccess.value = null
            return
        }
        val ids = StringBuffer()
        ids.append("[")
        for (index in 0 until materials.size()) {
            val key: Int = materials.keyAt(index)
            val material: MaterialBriefBean = materials.valueAt(index)
            ids.append(key).append(",")
        }
        // The array is non-empty at this point, so the last character is always the trailing
        // comma. Removing it and adding "]" gives "[3,7]" from "[3,7,".
        ids.deleteCharAt(ids.length - 1)
            .append("]")

        // The request is scoped to the logged-in user. The null and 0 arguments are passed as
        // fixed values.
        httpRequest(
            { mMaterialService.requestMaterials(LoginManager.getUserId(), null, 0, ids.toString()) },
            success = {
                requestMaterialsSuccess.value = it
            },
            failure = {
                Logger.d(it)
                requestMaterialsFailure.value = it
            }
        )
    }

    /**
     * Uses the same endpoint as getNewCourseDetialOutClass but skips the pay-status and parent
     * linking. The result goes to its own LiveData, so the two views do not trigger each other.
     */
    fun requestForStudentCourseDetialOutClass(courseScheduleId: String?) {
        httpRequest(
            { courseService.getCourseDetailOutClass(courseScheduleId!!) },
            success = {
                it?.parseToScheduleBean()
                requestForStudentCourseDetialOutClassSuccess.value = it
            },
            failure = {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }


    /**
     * Callers can use the callbacks, the LiveData, or both. On success the callback runs before
     * deleteCourseMaterialSuccess is set. On failure the callback runs before handleFailure.
     */
    fun deleteCourseMaterial(
        courseScheduleId: String,
        materialIds: String,
        handleDeleteSuccess: ((Boolean) -> Unit)? = null,
        handleDeleteFailure: ((Failure) -> Unit)? = null
    ) {

        // The body is a one-element list. Its undo is "1", which per the bean's field comment
        // marks a deletion; the list is serialized with toJson.
        val body = ArrayList<AddOrDeleteMaterialFromCourseScheduleBean>()
        body.add(AddOrDeleteMaterialFromCourseScheduleBean(materialIds, "1"))
        httpRequest(
            { courseService.deleteCourseMaterialNew(courseScheduleId, body.toJson()) },
            success = {
                handleDeleteSuccess?.invoke(true)
                deleteCourseMaterialSuccess.value = true
            },
            failure = {
                Logger.d(it)
                handleDeleteFailure?.invoke(it)
                handleFailure(it)
            }
        )
    }

    /**
     * Adds the materials to the schedule, their ids joined by commas; isSendMaterial sends them as
     * material handed to the students rather than as preparation material.
     */
    fun addCourseMaterials(courseId: String, courseScheduleId: String, materials: ArrayList<MaterialBriefBean>, isSendMaterial: Boolean) =
        requestThenSetTrue(editCourseMaterialSuccess) {
            // A material with a null id adds an empty slot. For ids m1, null and m3 the string is
            // "m1,,m3".
            courseService.addCourseMaterial2(courseId, courseScheduleId,
                materials.joinToString(",") { it.materialId ?: "" }, isSendMaterial)
        }

    /**
     * Removes one student (a bystander when isByStand) from the schedule.
     */
    fun deleteSingleCourseStudent(userId: String, courseScheduleId: String, isByStand: Boolean) =
        requestThenSetTrue(editCourseStudentSuccess) { courseService.deleteCourseStudent(userId, courseScheduleId, isByStand) }

    /**
     * Sets whether a formal student of the schedule studies free (isFree) or pays tuition.
     */
    fun editSingleCourseStudentPayStatus(userId: String, courseScheduleId: String, isFree: Boolean) =
        requestThenSetTrue(editSingleCourseStudentPayStatusSuccess) {
            // The third argument is fixed to false here, and only the free flag varies.
            courseService.editSingleCourseStudent(userId, courseScheduleId, false, isFree)
        }

    /**
     * Edits the course's series-wide fields (grade, subject, ...).
     */
    fun editSeriesCourse(editBean: SeriesCourseEditBean) =
        requestThenSetTrue(editCourseSuccess) { courseService.editSeriesCourse(editBean) }

    /** Sends [request]; its success sets [done] to true, its failure goes to handleFailure. */
    private fun <W> requestThenSetTrue(done: MutableLiveData<Boolean>, request: suspend () -> Response<HttpEntity<W>>) {
        // The generic W lets any response body type through. The body is ignored, and only success
        // or failure matters.
        httpRequest(
            request,
            success = {
                done.value = true
            },
            failure = {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * Success is reported on deleteCourseSuccess. Failures go only to handleFailure.
     */
    fun deleteCourseSchedules(scheduleId: String) {
        httpRequest(
            { courseService.deleteCourseSchedules(scheduleId) },
            success = {
                deleteCourseSuccess.value = true
            },
            failure = {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * Unlike the edit methods, the server's CreateCourseBackBean is passed on. A failure goes to
     * createCourseFailure, not handleFailure.
     */
    fun createCourse(createBean: CourseCreateBean) {
        httpRequest(
            { courseService.createCourse(createBean) },
            success = {
                createCourseSuccess.value = it
            },
            failure = {
                Logger.d(it)
                createCourseFailure.value = it
            }
        )
    }

    /**
     * 老师编辑课程表单接口
     */
    fun requestEditSingleCourse(singleBean: SingleCourseEditBean) {

        // After setting editCourseSuccess, it notifies ObservableManager under
        // "key_refresh_class_course" with 0. editClassCourse and editSeriesCourse do not send this
        // notification, although they set the same LiveData.
        httpRequest(
            { courseService.editSingleCourse(singleBean) },
            success = {
                editCourseSuccess.value = true

                ObservableManager.get().notify("key_refresh_class_course", 0)
            },
            failure = {
                Logger.d(it)
                editCourseFailure.value = it
            }
        )
    }

    /**
     * 老师编辑班级课接口
     */
    fun editClassCourse(singleBean: ClassCourseEditBean) {

        // Shares editCourseSuccess and editCourseFailure with requestEditSingleCourse. Observers
        // of those fields get the same signals from both edits.
        httpRequest(
            { courseService.editClassCourse(singleBean) },
            success = {
                editCourseSuccess.value = true
            },
            failure = {
                Logger.d(it)
                editCourseFailure.value = it
            }
        )
    }


    /**
     * 删除班级排课接口
     */
    fun deleteClassCourse(courseID: String) {
        // Errors go only to deleteClassCourseFailure. handleFailure is not called.
        httpRequest(
            { courseService.deleteClassCourse(courseID) },
            success = {
                deleteClassCourseSuccess.value = true
            },
            failure = {
                Logger.d(it)
                deleteClassCourseFailure.value = it
            }
        )
    }

    /**
     * 批量编辑/删除学生
     */
    fun editStudentFromClassCourse(studentList: ArrayList<DeleteStudentBean>, courseId: String) {
        // The list is passed to the service as is. Each DeleteStudentBean's undo and bystander
        // flags decide what happens to that student. Failures are not logged; they go straight to
        // deleteStudentFromClassCourseFailure.
        httpRequest(
            { courseService.deleteStudentFromClassCourse(studentList, courseId) },
            success = {
                deleteStudentFromClassCourseSuccess.value = true
            },
            failure = {
                deleteStudentFromClassCourseFailure.value = it
            }
        )
    }

    /**
     * Builds the list: a paid heading followed by paid applicants, then a bystander heading
     * followed by bystanders. An empty group gets no heading. With 2 paid applicants and no
     * bystanders the result is [heading(count 2, type 1), a, b].
     */
    fun reuqestCourseScheduleApplicants(scheculeId: String) {
        httpRequest(
            { courseService.requestCourseScheduleApplicants(scheculeId) },
            success = {
                val data = ArrayList<Any>()
                if (!it?.paidApplicants.isNullOrEmpty()) {
                    // Marks each paid applicant with type 1, the same type as its heading. Inside
                    // this forEach, `it` is the applicant.
                    it!!.paidApplicants!!.forEach {
                        it.applicantType = 1
                    }
                    // The count shown in the heading text is the size of the group added just
                    // below it.
                    data.add(
                        CourseApplicantListTitleBean(
                            "申请付费上课(${it?.paidApplicants?.size ?: 0}人)",
                            1
                        )
                    )
                    data.addAll(it!!.paidApplicants!!)
                }
                if (!it?.bystanderApplicants.isNullOrEmpty()) {
                    // Bystanders get type 0, which matches their heading's type.
                    it!!.bystanderApplicants!!.forEach {
                        it.applicantType = 0
                    }
                    data.add(
                        CourseApplicantListTitleBean(
                            "申请免费旁听(${it?.bystanderApplicants?.size ?: 0}人)",
                            0
                        )
                    )
                    data.addAll(it!!.bystanderApplicants!!)
                }
                reuqestCourseScheduleApplicantsSuccess.value = data
            },
            failure = {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * paidApplicant and isAgree are sent to the server unchanged. Any success only sets the
     * Boolean LiveData.
     */
    fun requestProcessApplicantsForJoinCourseSchedule(
        scheculeId: String,
        paidApplicant: Int,
        applicantId: String,
        isAgree: Boolean
    ) {
        httpRequest(
            {
                courseService.requestProAppForJoinCourseSchedule(
                    scheculeId,
                    paidApplicant,
                    applicantId,
                    isAgree
                )
            },
            success = {
                requestProAppForJoinCourseScheduleSuccess.value = true
            },
            failure = {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * Replaces the schedule's whole participant and bystander lists. Any element that is neither a
     * ParticipantBean nor a ContactBean maps to "" in the id lists.
     */
    fun replaceParticipateStudentsInCourse(
        courseScheduleId: String,
        participants: ArrayList<out Any>?,
        byStands: ArrayList<out Any>?
    ) {
        // Each element is reduced to its absolute user id, or "" when that id is null, before
        // JsonUtils.toArrayStr2 builds the string.
        val newParticipants = JsonUtils.toArrayStr2(participants) { participant ->
            when (participant) {
                is ParticipantBean -> participant.getUserAbsoluteId() ?: ""
                is ContactBean -> participant.getUserAbsoluteId() ?: ""
                else -> ""
            }
        }
        val newBystands = JsonUtils.toArrayStr2(byStands) { bystander ->
            when (bystander) {
                is ParticipantBean -> bystander.getUserAbsoluteId() ?: ""
                is ContactBean -> bystander.getUserAbsoluteId() ?: ""
                else -> ""
            }
        }
        // Builds the pay list for formal participants only. Elements of other types are skipped
        // here, although they still add "" to newParticipants.
        val paidperson = StringBuffer()
        paidperson.append("[")
        participants?.forEach { participant ->
            when (participant) {
                is ParticipantBean -> {
                    paidperson.append("{")
                    // Both values are written inside quotes. A ParticipantBean with id u1 and
                    // isFreeInt() 1 gives {"userID":"u1","free":"1"}, and a null participants list
                    // gives "[]".
                    paidperson.append("\"userID\":\"").append(participant.getUserAbsoluteId())
                        .append("\",")
                    paidperson.append("\"free\":\"").append(participant.isFreeInt()).append("\"")
                    paidperson.append("},")
                }
                is ContactBean -> {
                    paidperson.append("{")
                    paidperson.append("\"userID\":\"").append(participant.getUserAbsoluteId())
                        .append("\",")
                    paidperson.append("\"free\":\"").append(participant.isFreeInt()).append("\"")
                    paidperson.append("},")
                }
            }
        }
        // drop the trailing comma only; an empty list keeps its "["
        if (paidperson[paidperson.length - 1] == ',') {
            paidperson.deleteCharAt(paidperson.length - 1)
        }
        paidperson.append("]")

        // The three strings are sent together, so the participant list and the pay list must
        // describe the same students.
        httpRequest(
            {
                courseService.replaceParticipateStudentsInCourse(
                    courseScheduleId,
                    newParticipants,
                    newBystands,
                    paidperson.toString()
                )
            },
            success = {
                replaceParticipateStudentsInCourseSuccess.value = true
            },
            failure = {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * Sends one change list for every schedule in courseScheduleIds. On success it sets
     * replaceParticipateStudentsInCourseSuccess, the same LiveData as
     * replaceParticipateStudentsInCourse, after the optional callback. On failure handleFailure
     * runs first, then the callback.
     */
    fun requestEditCourseStudent(
        courseScheduleIds: List<String>,
        needAddFormalStudent: List<Any>?,
        needDeleteFormalStudent: List<Any>?,
        needAddBystandStudent: List<Any>?,
        needDeleteBystandStudent: List<Any>?,
        handleSuccess: ((Boolean) -> Unit)? = null,
        handRequestFailure: ((Failure) -> Unit)? = null
    ) {
        // Ids are joined without quotes: schedules a and b become "[a,b]".
        val courseScheduleIdBuffer = StringBuffer()
        courseScheduleIdBuffer.append("[")
        courseScheduleIds.forEach {
            courseScheduleIdBuffer.append(it).append(",")
        }
        courseScheduleIdBuffer.deleteCharAt(courseScheduleIdBuffer.lastIndex)
            .append("]")

        // Entries are added in a fixed order: formal adds, formal deletes, bystander adds,
        // bystander deletes. Elements of any other type are skipped.
        val paidperson = StringBuffer()
        paidperson.append("[")
        needAddFormalStudent?.forEach { participant ->
            when (participant) {
                is ParticipantBean -> {
                    paidperson.append("{")
                    // Here userID is written without quotes. A ParticipantBean uses
                    // userBriefInfo's userId, while a ContactBean uses getUserAbsoluteId. Only
                    // formal adds carry a free flag: adding formal u1 with isFreeInt() 0 gives
                    // {"userID":u1,"delete":0,"bystander":0,"free":0}.
                    paidperson.append("\"userID\":")
                        .append(participant.userBriefInfo?.userId ?: "")
                        .append(",\"delete\":0,\"bystander\":0,\"free\":")
                        .append(participant.isFreeInt()).append("},")
                }
                is ContactBean -> {
                    paidperson.append("{")
                    paidperson.append("\"userID\":").append(participant.getUserAbsoluteId() ?: "")
                        .append(",\"delete\":0,\"bystander\":0,\"free\":")
                        .append(participant.isFreeInt()).append("},")
                }
            }
        }
        // A delete entry sets delete to 1 and carries no free flag.
        needDeleteFormalStudent?.forEach { participant ->
            when (participant) {
                is ParticipantBean -> {
                    paidperson.append("{")
                    paidperson.append("\"userID\":")
                        .append(participant.userBriefInfo?.userId ?: "")
                        .append(",\"delete\":1,\"bystander\":0},")
                }
                is ContactBean -> {
                    paidperson.append("{")
                    paidperson.append("\"userID\":").append(participant.getUserAbsoluteId() ?: "")
                        .append(",\"delete\":1,\"bystander\":0},")
                }
            }
        }
        // A bystander add sets bystander to 1 and delete to 0, and carries no free flag.
        needAddBystandStudent?.forEach { participant ->
            when (participant) {
                is ParticipantBean -> {
                    paidperson.append("{")
                    paidperson.append("\"userID\":")
                        .append(participant.userBriefInfo?.userId ?: "")
                        .append(",\"delete\":0,\"bystander\":1},")
                }
                is ContactBean -> {
                    paidperson.append("{")
                    paidperson.append("\"userID\":").append(participant.getUserAbsoluteId() ?: "")
                        .append(",\"delete\":0,\"bystander\":1},")
                }
            }
        }
        // A bystander delete sets both flags to 1. Deleting bystander u2 gives
        // {"userID":u2,"delete":1,"bystander":1}.
        needDeleteBystandStudent?.forEach { participant ->
            when (participant) {
                is ParticipantBean -> {
                    paidperson.append("{")
                    paidperson.append("\"userID\":")
                        .append(participant.userBriefInfo?.userId ?: "")
                        .append(",\"delete\":1,\"bystander\":1},")
                }
                is ContactBean -> {
                    paidperson.append("{")
                    paidperson.append("\"userID\":").append(participant.getUserAbsoluteId() ?: "")
                        .append(",\"delete\":1,\"bystander\":1},")
                }
            }
        }
        // This removes the last comma of the last entry, if there is one.
        if (paidperson[paidperson.lastIndex] == ',') {
            paidperson.deleteCharAt(paidperson.lastIndex)
        }
        paidperson.append("]")

        // Both lists are sent as plain strings in one request.
        httpRequest(
            {
                courseService.requestEditCourseStudent(
                    courseScheduleIdBuffer.toString(),
                    paidperson.toString()
                )
            },
            success = {
                handleSuccess?.invoke(true)
                replaceParticipateStudentsInCourseSuccess.value = true
            },
            failure = {
                Logger.d(it)
                handleFailure(it)
                handRequestFailure?.invoke(it)
            }
        )
    }

    /**
     * Sends a score and an optional voice clip for one student. On success, the local values are
     * echoed back instead of a server response.
     */
    fun evaluateScheduleStudent(
        courseScheduleId: String,
        targetUserID: String,
        score: Int? = null,
        voiceLocalUrl: String? = null,
        voices: String?,
        voiceDuration: Double? = null
    ) {
        httpRequest({
            // With no uploaded voice, the speech argument is null. With one, it becomes a
            // one-element list holding a map with the "tmp_url" key, serialized with toJson.
            if (voices.isNullOrEmpty()) {
                courseService.evaluateScheduleStudent(courseScheduleId, targetUserID, score, null)
            } else {
                val speechTemp = arrayListOf(mapOf("tmp_url" to voices))
                courseService.evaluateScheduleStudent(
                    courseScheduleId,
                    targetUserID,
                    score, speechTemp.toJson()
                )
            }
        }
            , success = {
                evaluateScheduleStudentSuccess.value =
                    EvaluateResultBean(score, voiceLocalUrl, voices, voiceDuration)
            }
            , failure = {
                Logger.d(it)
                handleFailure(it)
            })
    }

    /**
     * A failure goes only to mUserScheduleReportFailure.
     */
    fun getUserScheduleReport(courseScheduleId: String, targetUserID: String) {
        httpRequest(
            { courseService.getUserScheduleReport(courseScheduleId, targetUserID) },
            success = {
                mUserScheduleReportSuccess.value = it
            },
            failure = {
                Logger.d(it)
                mUserScheduleReportFailure.value = it
            }
        )
    }

    /**
     * The success value may be null. Failures go to mGetScheduleUserStateFailure without
     * handleFailure.
     */
    fun getScheduleUserState(courseScheduleId: String) {
        httpRequest(
            { courseService.getScheduleUserState(courseScheduleId) },
            success = {
                mGetScheduleUserStateSuccess.value = it
            },
            failure = {
                Logger.d(it)
                mGetScheduleUserStateFailure.value = it
            })
    }

    fun sortByParticipants() {

    }

    /**
     * 添加课程表接口
     */
    fun addClassSchedule(courseId: String, scheduleList: List<CourseScheduleBean>) {
        // A failure is not logged and goes only to addClassScheduleFailure.
        httpRequest(
            { courseService.addClassSchedule(courseId, scheduleList) },
            success = {
                addClassScheduleSuccess.value = true
            },
            failure = {
                addClassScheduleFailure.value = it
            })
    }

    /**
     * 获取教室列表
     */
    fun getRoomList(pageSize: Int, page: Int, campusID: String, usedFor: String) {
        // The page size and page number are turned into strings for the service, so 20 and 1 are
        // sent as "20" and "1".
        httpRequest(
            { courseService.getRoomList(pageSize.toString(), page.toString(), campusID, usedFor) },
            success = {
                getRoomListSuccess.value = it
            },
            failure = {
                getRoomListFailure.value = it
            }
        )
    }

    /**
     * Holds what was sent in evaluateScheduleStudent so the UI can show it at once: serviceUrl is
     * the voices value that was uploaded, and localUrl is the clip on the device.
     */
    data class EvaluateResultBean(
        val score: Int?,
        val localUrl: String?,
        val serviceUrl: String?,
        val voiceDuration: Double?
    )

    /**
     * Serialized into the body of deleteCourseMaterial. material_id carries the id string exactly
     * as the caller passed it.
     */
    data class AddOrDeleteMaterialFromCourseScheduleBean(
        val material_id: String,// ID，
        val undo: String? = null,// 是否删除，删除为1
    )

    /**
     * Passed in a list to editStudentFromClassCourse. bystander may be null when the flag is left
     * out.
     */
    data class DeleteStudentBean(
        val userID: String,// ID，
        val undo: Int,// 是否删除，删除为1
        val bystander: String? = null,// 是否旁听，旁听为1，非旁听为0
    )
}

/*
 * This is the live-classroom ViewModel. Each public method wraps one CourseService or
 * MaterialService call in httpRequest. It then either posts the result to a MutableLiveData field
 * for the screen to observe or forwards it to callbacks supplied by the caller. getCourseDetails
 * is the only method that writes shared state: the ongoing course and the RTC type held on
 * SCDataModelBean. It sets mCourseInfoRetrieved only after those writes, so observers of that flag
 * read updated values. The feedback, duration and statistics uploads run in GlobalScope, while the
 * other calls use httpRequest's default scope.
 */
package com.dalvator.teacher.modules.live

import androidx.lifecycle.MutableLiveData
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.myToDouble
import com.dalvator.common.extensions.toJson
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.modules.coach.dao.CourseService
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.RtcType
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCInClassMessage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCPushLiveStaticBean
import com.dalvator.teacher.modules.live.datamodels.statistics.SingleStudentStatus
import com.dalvator.teacher.modules.live.networkbean.CourseScheduleFeedbackBean
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.live.networkbean.SendCourseSchedulePictureBean
import com.dalvator.teacher.modules.live.networkbean.WebCourseOnlineUser
import com.dalvator.teacher.modules.material.MaterialService
import kotlinx.coroutines.GlobalScope

class SCBroadcastViewModel(
    private val service: CourseService,
    private val mMaterialService: MaterialService
) : BaseViewModel() {
    /**
     * Becomes true after the course details are stored and the RTC type is chosen, and false when
     * the request fails.
     */
    var mCourseInfoRetrieved = MutableLiveData<Boolean>()
    var mCourseScheduleParticipant = MutableLiveData<ParticipantBean?>()
    var mSendCourseSchedulePicture = MutableLiveData<SendCourseSchedulePictureBean?>()
    var mSendCourseSchedulePictureFailure = MutableLiveData<SendCourseSchedulePictureBean?>()
    var mRequestMaterialDetailSuccess = MutableLiveData<MaterialDetailBean?>()
    var mUpdateLiveConfigSuccess = MutableLiveData<String?>()
    var mUpdateLiveConfigFailure = MutableLiveData<Failure?>()
    var requestWebCoursePublicMsgSuccess = MutableLiveData<MutableList<SCInClassMessage>?>()
    var requestWebOnlineUserNumSuccess = MutableLiveData<WebCourseOnlineUser?>()

    /**
     * A first call adopts the fetched course as the shared course. Later calls refresh selected
     * fields in place, so any holder of the existing object sees the new values.
     */
    fun getCourseDetails(courseScheduleID: String) {
        httpRequest(this, call = { service.getCourseDetail(courseScheduleID) },
                success = { result ->
                    if (SCDataModelBean.mOngoingCourse == null) {
                        // On the first fetch the whole result object is stored, including the case
                        // where the result is null.
                        SCDataModelBean.mOngoingCourse = result
                        // Price per minute is pricePerHour divided by 60, with 1.0 passed as
                        // myToDouble's fallback. For example, "120" gives 2.0. The refresh branch
                        // passes 0.0 as the fallback instead.
                        SCDataModelBean.mOngoingCourse?.mPricePreMin = myToDouble(result?.pricePerHour, 1.0).div(60)
                    } else {
                        // Only the fields listed below are overwritten. Every other field on the
                        // existing object keeps its earlier value.
                        result?.run {
                            SCDataModelBean.mOngoingCourse?.bystanders = bystanders
                            SCDataModelBean.mOngoingCourse?.participants = participants
                            SCDataModelBean.mOngoingCourse?.supervisors = supervisors
                            SCDataModelBean.mOngoingCourse?.courseCategoryType = courseCategoryType
                            SCDataModelBean.mOngoingCourse?.payForCommunication = payForCommunication
                            SCDataModelBean.mOngoingCourse?.entryClassState = entryClassState
                            SCDataModelBean.mOngoingCourse?.entryClassStateInfo = entryClassStateInfo
                            SCDataModelBean.mOngoingCourse?.isPrepared = isPrepared
                            SCDataModelBean.mOngoingCourse?.signalingToken = signalingToken
                            SCDataModelBean.mOngoingCourse?.rtmToken = rtmToken
                            SCDataModelBean.mOngoingCourse?.dynamicKey = dynamicKey
                            SCDataModelBean.mOngoingCourse?.app_id = app_id
                            SCDataModelBean.mOngoingCourse?.allowBystander = allowBystander
                            SCDataModelBean.mOngoingCourse?.priceType = priceType
                            SCDataModelBean.mOngoingCourse?.mPricePreMin = myToDouble(pricePerHour, 0.0).div(60)
                            SCDataModelBean.mOngoingCourse?.mLBalance = myToDouble(lBalance, 0.0)
                            // Each refresh clears the all-on-stage-users-full-screen flag.
                            SCDataModelBean.mOngoingCourse?.mIsOnStageUserAllFullScreen = false
                            SCDataModelBean.mOngoingCourse?.stream = stream
                            SCDataModelBean.mOngoingCourse?.dataChannel = dataChannel
                            //添加教材
                            if (this.courseMaterials != null && this.courseMaterials!!.isNotEmpty()) {
                                if (SCDataModelBean.mOngoingCourse?.courseMaterials == null || SCDataModelBean.mOngoingCourse?.courseMaterials!!.isEmpty()) {
                                    // When there is nothing local yet, the received list itself is
                                    // stored. Later merges then add to that same list.
                                    SCDataModelBean.mOngoingCourse?.courseMaterials = this.courseMaterials

                                } else {
                                    // The inner loop scans the growing local list, so an id
                                    // repeated within the new list is added only once. For
                                    // example, local [A] merged with [B, B] gives [A, B].
                                    for (materialItem in this.courseMaterials!!) {
                                        var hasSameMaterial = false
                                        for (item in SCDataModelBean.mOngoingCourse?.courseMaterials!!) {
                                            if (materialItem.materialId == item.materialId) {
                                                hasSameMaterial = true
                                            }
                                        }
                                        if (!hasSameMaterial) {
                                            // Adding here requires courseMaterials to be a mutable
                                            // list.
                                            SCDataModelBean.mOngoingCourse?.courseMaterials!!.add(materialItem)
                                        }
                                    }
                                }
                            }
                        }
                    }


//                    获取 视频的通道标识
                    when (result?.dataChannel) {
                        "1" -> {
                            // A dataChannel of "1" selects Agora.
                            SCDataModelBean.mRtcType = RtcType.AgoraRtcType
                        }
                        "2" -> {
                            // A dataChannel of "2" selects Wuji.
                            SCDataModelBean.mRtcType = RtcType.WujiRtcType
                        }
                        else -> {
                            // Any other value, including a null result, falls back to Agora.
                            SCDataModelBean.mRtcType = RtcType.AgoraRtcType
                        }
                    }
                    Logger.d("LiveBroadcast: get course details success -- ${SCDataModelBean.mOngoingCourse}")
                    mCourseInfoRetrieved.value = true
                },
                failure = {
                    Logger.d("LiveBroadcast:http failure: getCourseDetails $courseScheduleID")
                    mCourseInfoRetrieved.value = false
                })
    }

    /**
     * Posts whatever the server returns, null included. A failure is only logged, so observers get
     * no update.
     */
    fun requestCourseScheduleParticipant(
            courseScheduleId: String,
            studentId: String
    ) {
        httpRequest(this, call = { service.requestCourseScheduleParticipant(courseScheduleId, studentId) },
                success = {
                    mCourseScheduleParticipant.value = it
                },
                failure = {
                    Logger.d("LiveBroadcast:http failure:requestCourseScheduleParticipant $courseScheduleId, $studentId")
                })
    }

    /**
     * Runs in GlobalScope so the upload can continue after this ViewModel is cleared. Both the
     * success and failure handlers are empty.
     */
    fun sendFeedbackToServer(feedback: CourseScheduleFeedbackBean) {
        httpRequest(this, call = { service.sendFeedbackToServer(feedback) },
                success = {
                }, failure = {
        },
                lifecycleScope = GlobalScope
        )
    }

    /**
     * Stores the returned fileUrl on the caller's own bean and posts that same object. A null
     * result posts to neither LiveData. A failure posts the unchanged bean to the failure field.
     */
    fun sendCourseSchedulePicture(bean: SendCourseSchedulePictureBean) {
        httpRequest(this, call = { service.sendCourseSchedulePicture(bean) },
                success = { result ->
                    result?.run {
                        bean.returningFileUrl = fileUrl
                        mSendCourseSchedulePicture.value = bean
                        Logger.d("LiveBroadcast:http success:requestCourseScheduleParticipant ${bean.homeworkID} ")
                    }
                },
                failure = {
                    mSendCourseSchedulePictureFailure.value = bean
                    Logger.d("LiveBroadcast:http failure:requestCourseScheduleParticipant ${bean.homeworkID} $it ")
                }
        )
    }

    /**
     * Only success reaches observers. A failure is logged.
     */
    fun requestMaterialDetail(materialId: String, rawMaterialId: String?) {
        httpRequest(this, call = {
            mMaterialService.requestMaterialDetail(materialId, rawMaterialId)
        },
                success = {
                    mRequestMaterialDetailSuccess.value = it
                    Logger.d("requestMaterialDetail success ")
                },
                failure = {
                    Logger.d("requestMaterialDetail failure ")
                    Logger.d(it)

                }
        )
    }

    /**
     * Each setting defaults to null, so a call can name only the one it changes. Success and
     * failure are posted to separate LiveData fields.
     */
    fun updateLiveConfig(
            cameraOn: Int? = null, liveProfileUrl: String? = null,
            profileFilter: String? = null
    ) {
        httpRequest(this, call = { service.updateLiveConfig(cameraOn, liveProfileUrl, profileFilter) },
                success = {
                    mUpdateLiveConfigSuccess.value = it
                },
                failure = {
                    mUpdateLiveConfigFailure.value = it

                })
    }

    /**
     * Forwards the server result or Failure straight to the caller's callbacks. GlobalScope lets
     * the upload finish while the class screen is closing.
     */
    fun sendToServerStudentDurationStatus(
        courseScheduleID: String,
        data: ArrayList<String>,
        arrayOfLecturerData: ArrayList<String>,
        success: (SCPushLiveStaticBean) -> Unit,
        failure: (Failure) -> Unit
    ) {
        httpRequest(this, call = {
            service.sendStudentsDurationToServer(
                courseScheduleID, data,
                arrayOfLecturerData
            )
        }, lifecycleScope = GlobalScope, success = { back ->
            success(back)
        }, failure = { fail ->
            failure(fail)
        })

    }

    /**
     * Sends the list as JSON under statistics type 0. On failure the error is only logged, and the
     * success callback is not invoked.
     */
    fun sendScheduleStatistics(
        courseScheduleID: String,
        sendData: ArrayList<String>,
        success: () -> Unit
    ) {
        httpRequest(
            this,
            call = { service.sendScheduleStatisticsToServer(courseScheduleID, 0, sendData.toJson()) },
            lifecycleScope = GlobalScope,
            success = {
                success()
            },
            failure = { error ->
                Logger.d(error)
            }
        )
    }

    /**
     * Sends per-student status objects as JSON under statistics type 1 to the same endpoint that
     * sendScheduleStatistics uses.
     */
    fun sendScheduleStudentStatusStatistics(
        courseScheduleID: String,
        sendData: ArrayList<SingleStudentStatus>,
        success: () -> Unit
    ) {
        httpRequest(
            this,
            call = { service.sendScheduleStatisticsToServer(courseScheduleID, 1, sendData.toJson()) },
            lifecycleScope = GlobalScope,
            success = {
                success()
            },
            failure = { error ->
                Logger.d(error)
            }
        )
    }

    /**
     * A general form of the two methods above: the caller supplies the type and the
     * already-serialized payload. The success callback is optional.
     */
    fun sendStudentStatusStatistics(
        courseScheduleID: String,
        type: Int,
        sendData: String,
        success: (() -> Unit)? = null
    ) {
        httpRequest(
            this,
            call = { service.sendScheduleStatisticsToServer(courseScheduleID, type, sendData) },
            lifecycleScope = GlobalScope,
            success = {
                success?.invoke()
            },
            failure = { error ->
                Logger.d(error)
            }
        )
    }


    // 文字聊天
    fun requestWebCoursePublicMsg(
        courseScheduleID: String,
        offset: Long
    ) {
        // The offset is passed through unchanged. The result is copied into a mutable list so
        // observers can append to it.
        httpRequest(
            this,
            call = { service.requestWebCoursePublicMsg(courseScheduleID, offset) },
            success = {
                requestWebCoursePublicMsgSuccess.value = it.toMutableList()
            },
            failure = {
                Logger.d("LiveBroadcast:http failure:requestWebCoursePublicMsg ")
            }
        )
    }

    /**
     * Both callbacks are optional. The failure callback runs before the log line.
     */
    fun sendWebMsg(
        courseScheduleId: String,
        body: String,
        success: (() -> Unit)? = null,
        failure: (() -> Unit)? = null
    ) {
        httpRequest(
            this,
            call = { service.sendWebMsg(courseScheduleId, body) },
            success = {
                success?.invoke()
            },
            failure = {
                failure?.invoke()
                Logger.d("LiveBroadcast:http failure:sendWebMsg ")

            }
        )
    }

    /**
     * Posts the online user data for the course schedule. A failure is only logged.
     */
    fun requestWebOnlineUserNum(courseScheduleId: String) {
        httpRequest(
            this,
            call = { service.requestWebOnlineUserNum(courseScheduleId) },
            success = {
                requestWebOnlineUserNumSuccess.value = it
            },
            failure = {
                Logger.d("LiveBroadcast:http failure:sendWebMsg ")
            }
        )
    }
}

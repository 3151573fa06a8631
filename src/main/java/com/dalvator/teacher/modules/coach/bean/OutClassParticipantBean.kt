/*
 * Holds one course participant as decoded from JSON through the Gson field names, together with
 * local list flags and the runtime state of a live class. The pay status is derived from
 * bystander, free and purchased on first read and then cached, and the isFree, isPayed and
 * isUnpayed checks compare it with CourseStudnetPayStatus constants. initBroadcast puts the
 * live-class fields back to their starting values and draws a new entity ID, which
 * convertPathIDFromLocalID then reuses until a different local path ID arrives. The name and phone
 * helpers pick between alternative fields, and toContactBean builds a ContactBean from their
 * results.
 */
package com.dalvator.teacher.modules.coach.bean

import android.view.View
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.google.gson.annotations.SerializedName
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CourseStudentOperations
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCAvgAudioVideoQuality
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCInClassMessage
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

data class OutClassParticipantBean(
    @SerializedName("participant_user_id")
    var participantUserId: String = "",
    //当前课程的角色(学生,旁听,督导等)
    @SerializedName("bystander")
    var bystander: String? = "",//1:旁听 0:学生
    //上课时间  秒为单位
    @SerializedName("online_time_length")
    var onlineTimeLength: String? = null,
    @SerializedName("remark_name")//备注名
    var remarkName: String? = "",

    //1：公益课
    var free: Int? = -1,
    var unattended: Int? = -1,
    var purchased: Int? = -1,//课程是否被买   1:是   0:不是  仅在bystander为0的时候有效

    @SerializedName("mobile_phone")
    var mobilePhone: String? = "",//手机号
    @SerializedName("user_nick_name")
    var userNickName: String? = "",//绰号
    @SerializedName("image_file_addr")
    var imageFileAddr: String? = "",//头像
    @SerializedName("children_ids")
    var children_ids: ArrayList<String>? = null,//孩子
    var evaluated: String? = null,
    @SerializedName("temporary")
    var temporary: String? = "",
    @SerializedName("phone_number")
    var phoneNumber: String? = ""
) {
    var parentData: OutClassParticipantBean? = null

    var pinYinFirst: String = "#"
    //标识是课中还是课前课后
    var isLiveCourse = true

    //临时学生
    val isTemporaryStudent: Boolean
        get() {
            // Only the exact string "1" counts, so null, "" or any other value gives false.
            return temporary == "1"
        }

    //控制学生列表处右侧是否显示在线状态
    var mIsShowOnlineState = true

    var handleStudentListViewClicked: ((View, Any?, CourseStudentOperations.StudentClickTag) -> Unit)? =
        null

    /**
     * Computed only while the backing field is negative, then cached, so later changes to
     * bystander, free or purchased have no effect unless -1 is assigned again. For example,
     * bystander "0", free 0 and purchased 1 give 4, and purchased null gives 3. A bystander of "1"
     * or null gives 0, because the nullable equals returns false for null.
     */
    var payStatus: Int = -1
        get() {
            if (field < 0) {
                if (bystander.equals("0")) {
                    //公益课
                    if (free != null && free == 1) {
                        field = 2
                    } else {
                        //非公益课
                        if (purchased != null && purchased == 1) {
                            field = 4
                        } else {
                            field = 3
                        }
                    }
                } else {
                    field = 0
                }
            }
            return field
        }

    /**
     * Gives 1 or 0 for callers that need the free flag as a number.
     */
    val isFreeInt get() = if (payStatus == CourseStudnetPayStatus.STATUS_FREE) 1 else 0

    /**
     * True for either of the two statuses, so it is broader than isFreeInt.
     */
    val isFree get() = payStatus == CourseStudnetPayStatus.STATUS_FREE || payStatus == CourseStudnetPayStatus.STATUS_NO_NEED_PAY

    val isPayed get() = payStatus == CourseStudnetPayStatus.STATUS_PAYED

    val isUnpayed get() = payStatus == CourseStudnetPayStatus.STATUS_NEED_TO_PAY

    /**
     * A null unattended counts as false.
     */
    val isUnAttended get() = unattended != null && unattended == 1


    var isBystand = false

    fun getOnLineTimeLength(): Int {
        // Null or non-numeric text such as "12.5" gives 0 instead of throwing.
        return onlineTimeLength?.toIntOrNull() ?: 0
    }

    //在线时长
    fun getOnlineTimeStr(): String {
        val onLineTimeLength
                = onlineTimeLength
        // The flag is true when the value is missing, not an integer, or "0", and the absence
        // label is returned in that case. Otherwise the text already parsed as an Int, so toLong
        // cannot fail, and "90" is passed on as 90 seconds.
        val isOnline: Boolean =
            onLineTimeLength == null || onLineTimeLength.toIntOrNull() == null || (onLineTimeLength.toIntOrNull() == 0)
        return if (isOnline)
            "缺勤"
        else
            TimeUtils.secondToString(onlineTimeLength?.toLong() ?: 0L)
    }

    fun isShowCourseReport(): Boolean {
        // Only the exact string "1" enables the report.
        return evaluated == "1"
    }

    var mInsideBlackroom = false

    //用户ID
    fun getUserAbsoluteId(): String? {
        return participantUserId
    }

    fun getUserRemarkName(): String {
        // The remark name wins only when it has non-blank text, and it is returned trimmed.
        // Otherwise the trimmed nickname is used, or "" when that is null.
        if (!remarkName.isNullOrBlank())
            return remarkName?.trim() ?: ""
        return userNickName?.trim() ?: ""
    }

    fun getPhoneNumberStr(): String {
        // mobilePhone is preferred over phoneNumber. An empty string falls through to the next
        // field, but a string of spaces is returned as it is.
        if (!mobilePhone.isNullOrEmpty()) {
            return mobilePhone!!
        }
        if (!phoneNumber.isNullOrEmpty()) {
            return phoneNumber!!
        }
        return ""
    }

    var mIsCanEdit = false

    var mCourseScheduleId: String? = null

    fun toContactBean(): ContactBean {
        val dto = ContactBean()
        dto.remarkName = remarkName
        dto.userNickName = userNickName
        // The user ID is never null here, because a null falls back to "".
        dto.contactUserId = getUserAbsoluteId() ?: ""
        dto.mobilePhone = getPhoneNumberStr()
        dto.imageFileAddr = imageFileAddr
        return dto
    }

    var mIsShowPhone: Boolean = false

    var mIsSelected = true

    // 从班课详情进来的
    var mIsFromClassCourse = false

    enum class Role {
        STUDENT,//学生
        BYSTANDER,//旁听
        SUPERVISE,//督导
        BYSTANDER_PARENTS,//家长
        NEWLY//新增
    }

    fun role(): Role {
        // Any code other than "0" to "3", null included, is treated as a newly added participant.
        return when (bystander) {
            "0" -> {//学生
                Role.STUDENT
            }
            "1" -> {//旁听
                Role.BYSTANDER
            }
            "2" -> {//督导
                Role.SUPERVISE
            }
            "3" -> {//家长
                Role.BYSTANDER_PARENTS
            }
            else -> {
                Role.NEWLY
            }
        }
    }

    /**
     * Resets the per-session fields to the same defaults as their declarations. The two
     * collections are cleared in place, not replaced. Setting mLocalPathID to -1 with a freshly
     * drawn ID means the next convert call with any other local ID allocates again.
     * mClassJoinedInData, mIsShowEvaluationView, mAudioStateBeforePlay and
     * mAudioStateBeforeUpStage are not touched here and keep their values.
     */
    fun initBroadcast() {
        mTimeStampOfLastStudentMessage = 0L                //最近学生消息的时间戳
        mHasNewPrivateMessages = false                    //是否有尚未被查看的私聊消息
        mLocalPathID = -1L                                //用来转换PathID
        mLastConvertedPathID = SCDataModelBean.getNextEntityID(false)         //最后转换的ID
        mTimeStampHandRaised = 0                    //举手时间戳
        mArrayOfPrivateMessages.clear()
        mTimeStampInBackground = 0
        mCameraPermitted = true
        mPhotoRollPermitted = true
        mMicrophonePermitted = true
        mClientDeviceType = 0
        mClientUsingVersion = 0
        mClientNewestVersion = 0
        mStudentBalance = 0                        //学生余额
        mLastStudentWritingLost = false                //最近一次学生写字板是否丢失同步
        mTimeStampStudentWritingLost = 0            //写字板同步丢失时间
        mTimeStampStudentWritingRecovered = 0       //写字板恢复同步删除时间

        mVideoState = 0
        mVideoReason = 4
        mAudioState = 0
        mAudioReason = 4
        mShouldAudioOn = true                        //期望麦克风开关
        mShouldVideoOn = true                        //期望视频开关

        mAvgAudioVideoQuality.clear()
        mByStanderInfoRequestCount = 0
        mServerInfoRequestCount = 0
        mTimeStampServerInfoRequest = 0
        mTimeStampPermissionResponse = 0
        mTimeStampOnSiteHomeworkUpdate = 0
        mSelectedToVideoRoom = false                    //用来记录该participant在server端是否被选择到video room
    }

    //Properties:
    //flags:
    var mHasNewPrivateMessages = false                    //是否有尚未被查看的私聊消息
    var mCameraPermitted = true                            //看是否获得拍摄权限
    var mPhotoRollPermitted = true                        //看是否获得图库权限
    var mMicrophonePermitted = true                        //看是否获得麦克权限
    var mLastStudentWritingLost = false                //最近一次学生写字板是否丢失同步
    var mClassJoinedInData = false                        //是否在studentData中被创建过
    var mIsShowEvaluationView = false                    //是否显示评价视图

    var mClientDeviceType = 0
    var mClientUsingVersion = 0          //客户端正在使用版本号
    var mClientNewestVersion = 0         //最新可用的客户端版本号

    var mStudentBalance = 0                            //学生余额

    var mAudioState = 0                            //麦克风权限状态
    var mVideoState = 0                            //视频权限状态
    var mAudioReason = 4                            //麦克风权限状态原因
    var mVideoReason = 4                            //视频权限状态原因
    var mAudioStateBeforePlay = false             //查看是否该participant之前允许麦克
    /**
     * Nullable so that null can stand apart from true and false.
     */
    var mAudioStateBeforeUpStage: Boolean? = null         //查看是否该participant在之前音频权限Enabled
    var mShouldAudioOn = true                    //期望麦克风开关
    var mShouldVideoOn = true                    //期望视频开关
    var mAvgAudioVideoQuality = SCAvgAudioVideoQuality()

    var mTimeStampStudentWritingLost = 0L           //写字板同步丢失时间
    var mTimeStampStudentWritingRecovered = 0L      //写字板恢复同步删除时间

    var mTimeStampInBackground: Long = 0            //进入后台时间戳
    var mTimeStampHandRaised: Long = 0                //举手时间戳
    var mTimeStampOfLastStudentMessage: Long =
        0        //最近学生消息的时间戳
    var mTimeStampServerInfoRequest: Long =
        0
    var mTimeStampPermissionResponse: Long = 0

    var mTimeStampOnSiteHomeworkUpdate: Long = 0
    var mByStanderInfoRequestCount = 0

    var mServerInfoRequestCount = 0
    var mSelectedToVideoRoom = false                    //用来记录该participant在server端是否被选择到video room

    var mLocalPathID = -1L                                //用来转换PathID
    /**
     * Each new instance draws an entity ID at construction, before any path is converted.
     */
    var mLastConvertedPathID: Long =
        SCDataModelBean.getNextEntityID(false)        //最后转换的ID

    var mArrayOfPrivateMessages: ArrayList<SCInClassMessage> = ArrayList()    //私聊消息数组
    fun convertPathIDFromLocalID(localPathID: Long): Long {
        // Repeated calls with the same local ID return the same converted ID. A different ID draws
        // a new one from SCDataModelBean. For example, calls with 5, 5 and 7 give A, A and B, and
        // a later call with 5 draws another new ID C, because only the last pair is remembered.
        if (mLocalPathID != localPathID) {
            mLocalPathID = localPathID
            mLastConvertedPathID = SCDataModelBean.getNextEntityID(false)
        }
        return mLastConvertedPathID
    }

    //是否有新数据
    fun hasFreshState(): Boolean {
        // Always reports false, whatever the other fields hold.
        return false
    }


    /**
     * Five distinct codes from 0 to 4.
     */
    companion object {
        const val SC_ONSITE_NOT_YET = 0x00
        const val SC_ONSITE_STUDENT_DELIVERED = 0x01
        const val SC_ONSITE_TEACHER_CRITIQUED = 0x02
        const val SC_ONSITE_STUDENT_NEW_DELIVERY = 0x03
        const val SC_ONSITE_SELECTED = 0x04

    }
}

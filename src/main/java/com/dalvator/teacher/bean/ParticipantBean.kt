/*
 * Holds one participant of a course schedule: the constructor properties are filled from server
 * JSON through Gson's SerializedName keys, and the body holds mutable live-class state for the
 * same person, such as media and writing flags, device info, permissions, timestamps and private
 * messages. The pay status is worked out lazily from bystander, free and purchased on first read,
 * while role() maps the same bystander code to a Role. initBroadcast() resets most of the live
 * state between broadcasts, and calculatePopoverRequestParams() gathers that state into one
 * popover request object. equals and hashCode look only at the constructor properties, so live
 * state never changes equality.
 */
package com.dalvator.teacher.bean

import android.view.View
import com.google.gson.annotations.SerializedName
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CourseStudentOperations
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCAvgAudioVideoQuality
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCInClassMessage
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestDataStudentIcon
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean

/**
 * 参与者信息Bean
 */

data class ParticipantBean(
    @SerializedName("course_id")
    var courseId: String = "",
    @SerializedName("course_schedule_id")
    var courseScheduleId: String = "",
    @SerializedName("participant_user_id")
    var participantUserId: String = "",
    @SerializedName("bystander")
    var bystander: String? = "", //	String	参与者类型   0-学生，1-旁听者，2-督导，3-等外旁听


    @SerializedName("gold_cup_num")
    var goldCupNum: Int? = 0,

    @SerializedName("requester_user_id")
    var requesterUserId: String? = null,

    //在线时长 转换成number
    @SerializedName("online_time_length")
    var onlineTimeLength: String? = null,

    @SerializedName("silver_cup_num")
    var silverCupNum: Int? = 0,

    @SerializedName("hand_pick_num")
    var handPickNum: Int? = 0,

    @SerializedName("hand_raise_num")
    var handRaiseNum: Int? = 0,

    @SerializedName("remark_name")
    var remarkName: String? = "",

    @SerializedName("learn_situation")
    var learnSituation: Any? = null,

    @SerializedName("sliver_cup_num")
    var sliverCupNum: Int? = 0,

    @SerializedName("user_brief_info")
    var userBriefInfo: UserBriefInfoBean? = null,
    @SerializedName("channel_group_id")
    var channelGroupId: String? = null,
    @SerializedName("free")
    var free:Int?=-1,
    var unattended: Int? = -1,

    @SerializedName("purchased")
    var purchased: Int? = -1,
    @SerializedName("amount_payed")
    var amountPayed: Int? = -1

) {

      /**
       * Not part of equals, hashCode or toString, so two beans with different parents can still
       * compare equal.
       */
      var parentData : ParticipantBean?=null
    companion object {
        const val SC_ONSITE_NOT_YET = 0               // 当前作业尚未作答
        const val SC_ONSITE_STUDENT_DELIVERED = 1     // 当前作业为已交作业
        const val SC_ONSITE_TEACHER_CRITIQUED = 2     // 当前作业为已评作业
        const val SC_ONSITE_STUDENT_NEW_DELIVERY = 3  // 不是首次交作业，学生有新版作业上传
        const val SC_ONSITE_SELECTED = 4              // 当前作业被选入现场讨论
    }

    /* 0-非学生；2-免费；3-未购买；4-已购买。未设置时首次读取按参与者类型计算 */
    var payStatus = -1
        get() {
            // A negative value means not yet computed; once a status is stored it is cached, so
            // later changes to bystander, free or purchased are not seen unless payStatus is set
            // back to a negative value. Example: bystander "0", free 0, purchased 1 gives
            // STATUS_PAYED; bystander "0" with free 1 and purchased 1 gives STATUS_FREE, because
            // free is checked first; bystander "1", "" or null gives STATUS_NO_NEED_PAY_BYSTAND
            // whatever free holds.
            if (field < 0) {
                val isStudent = bystander == "0"
                val status = if (isStudent) {
                    when {
                        this.free == 1 -> {
                            CourseStudnetPayStatus.STATUS_FREE
                        }
                        this.purchased == 1 -> {
                            CourseStudnetPayStatus.STATUS_PAYED
                        }
                        else -> {
                            CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                        }
                    }
                } else {
                    CourseStudnetPayStatus.STATUS_NO_NEED_PAY_BYSTAND
                }
                field = status
            }
            return field
        }
    /**
     * A null, empty or unknown code falls through to NEWLY, so the default bystander "" gives
     * NEWLY here while payStatus treats the same value as a non-student.
     */
    fun role() = when (bystander) {
        "0" -> Role.STUDENT
        "1" -> Role.BYSTANDER
        "2" -> Role.SUPERVISE
        "3" -> Role.BYSTANDER_PARENTS
        else -> Role.NEWLY
    }
     /**
      * Set on its own and not derived from bystander or role().
      */
     var isBystand = false

    var mWritingEnabled = false              // have ability to write on white board
    var mPickedForTalk = false               // accepted by teacher to talk in media room
    var mClassJoinedInMedia = false          // joined class media / in media channel
    var mClassJoinedInData = false           // joined class data / in data channel
    var mRandomlyPickedForDiscussion = false // randomly picked by teacher for discussion
    var mSelectedToVideoRoom = false         // selected by teacher to code's video study
    var mVideoRoomEntryTimeStamp: Long = 0   // time of entering the video room
    var mRemoteVideoMutedByReceiver = false  // this client has asked the RTC engine to stop receiving this user's video

    var mInsideBlackroom = false             // student got thrown in black room for too many idle times and will be taken out once he/she makes new actions
    /**
     * calculatePopoverRequestParams counts 0 and 1 as opened, so only other values such as 2
     * report the video as closed; mAudioState is read the same way.
     */
    var mVideoState = 0                      // 0:enabled / 1:muted / 2:disabled

    /**
     * initBroadcast restores this same default of 4, as it does for mAudioReason.
     */
    var mVideoReason = 4
    var mAudioState = 0                      // 0:enabled / 1:muted / 2:disabled
    var mAudioReason = 4

    var mShouldAudioOn = true                // identier for joining camera @ enter media
    var mShouldVideoOn = true                // identier for joining media @ enter media

    /**
     * initBroadcast clears this object in place rather than replacing it, so references held
     * elsewhere stay valid.
     */
    var mAvgAudioVideoQuality = SCAvgAudioVideoQuality()

    var mCameraPermitted = true             // has permission to use camera in system settings
    var mPhotoRollPermitted = true          // has permission to use photo roll in system settings
    var mMicrophonePermitted = true         // has permission to use microphone in system settings

    var mAudioStateBeforePlay = false       // mic mute state before app enters background
    /**
     * Nullable, so null stands for no value recorded; initBroadcast leaves both this field and
     * mAudioStateBeforePlay untouched.
     */
    var mAudioStateBeforeUpStage: Boolean? = null     // mic mute state when app restors from blackboard preview

    /**
     * calculatePopoverRequestParams names the codes 1, 100, 200 and 300 and shows any other value,
     * including the reset value 0, as an unknown device.
     */
    var mClientDeviceType = 0               // iOS device type / android / window
    var mClientUsingVersion = 0             // app version currently in use
    var mClientNewestVersion = 0            // newest app version avalible to user

    var mStudentBalance = 0                 // amount left for precharged r1v1 course
    var mTimeStampOfLastStudentMessage: Long = 0

    var mLastStudentWritingLost: Boolean = false
    var mTimeStampStudentWritingLost: Long = 0
    var mTimeStampStudentWritingRecovered: Long = 0

    /**
     * Works as the key of a one-entry cache with mLastConvertedPathID; -1 means no local path has
     * been converted yet.
     */
    var mLocalPathID: Long = -1
    /**
     * Each instance draws a fresh entity ID from SCDataModelBean when it is built.
     */
    var mLastConvertedPathID = SCDataModelBean.getNextEntityID(false)

    var mTimeStampHandRaised: Long = 0

    var mHasNewPrivateMessages = false
    /**
     * Cleared in place by initBroadcast, never replaced.
     */
    var mArrayOfPrivateMessages = ArrayList<SCInClassMessage>()

    var mByStanderInfoRequestCount = 0

    var mServerInfoRequestCount = 0
    var mTimeStampServerInfoRequest: Long = 0
    var mTimeStampPermissionResponse: Long = 0

    var mTimeStampInBackground: Long = 0
    var mInBackgroundType: Long = -1

    var mTimeStampOnSiteHomeworkUpdate: Long = 0

    var mIsFullScreenVideo = false

    /**
     * Always returns false; it reads no state.
     */
    fun hasFreshState(): Boolean {
        return false

    }

    /**
     * 重置广播过程中身份状态
     */
    fun initBroadcast() {


        // Resets the per-broadcast fields to the same defaults their declarations use;
        // mWritingEnabled, both mClassJoined flags, mRandomlyPickedForDiscussion,
        // mVideoRoomEntryTimeStamp, mRemoteVideoMutedByReceiver, mInsideBlackroom,
        // mIsFullScreenVideo, mIsSelected and the two saved audio states keep their values.
        mTimeStampOfLastStudentMessage = 0
        mHasNewPrivateMessages = false

        mPickedForTalk = false

        mLocalPathID = -1
        // Clearing mLocalPathID and drawing a new entity ID together means the next
        // convertPathIDFromLocalID call starts a fresh mapping.
        mLastConvertedPathID = SCDataModelBean.getNextEntityID(false)
        mTimeStampHandRaised = 0

        mArrayOfPrivateMessages.clear()

        mTimeStampInBackground = 0
        mInBackgroundType = -1

        mCameraPermitted = true
        mPhotoRollPermitted = true
        mMicrophonePermitted = true

        mClientDeviceType = 0
        mClientUsingVersion = 0
        mClientNewestVersion = 0

        mStudentBalance = 0

        mLastStudentWritingLost = false
        mTimeStampStudentWritingLost = 0
        mTimeStampStudentWritingRecovered = 0

        mVideoState = 0
        mVideoReason = 4
        mAudioState = 0
        mAudioReason = 4

        mShouldAudioOn = true
        mShouldVideoOn = true

        mAvgAudioVideoQuality.clear()


        mByStanderInfoRequestCount = 0

        mServerInfoRequestCount = 0
        mTimeStampServerInfoRequest = 0
        mTimeStampPermissionResponse = 0

        mTimeStampOnSiteHomeworkUpdate = 0

        mSelectedToVideoRoom = false

    }

    /**
     * Keeps only the most recent local-to-entity mapping. Example: calling with 7 fetches a new
     * ID, calling with 7 again returns that same ID, and calling with 8 fetches another. Calling
     * with -1 right after construction or reset returns the ID already drawn, without fetching.
     */
    fun convertPathIDFromLocalID(localPathID: Long): Long {
        if (mLocalPathID != localPathID) {
            mLocalPathID = localPathID
            mLastConvertedPathID = SCDataModelBean.getNextEntityID(false)
        }
        return mLastConvertedPathID
    }
    var mIsSelected = true
    /**
     * Reads the bean's current live state and counters and packs them, together with the three
     * caller flags, into a popover request; it changes no state.
     */
    fun calculatePopoverRequestParams(isAllowToPostPhoto:Boolean,isAllowToWrite:Boolean,isPayForCommuniaction:Boolean):SCPopoverRequestDataStudentIcon {

        // 0 (enabled) and 1 (muted) both count as opened, so only a disabled or unknown state
        // shows as closed.
        val studentAudioOpened = mAudioState == 0 || mAudioState == 1
        val studentVideoOpened = mVideoState == 0 || mVideoState == 1
        val studentRemarkName = getUserRemarkName()
        val clientDeviceTypeName: String
        clientDeviceTypeName = when (mClientDeviceType) {
            1 -> "安卓设备"
            100 -> "苹果手机"
            200 -> "iPad"
            300 -> "Windows"
            else -> "未知设备"
        }

        // When a userId is present it must be numeric, because toLong() throws on other text;
        // missing user info or a null id gives 0.
        val studentId: Long = this.userBriefInfo?.userId?.toLong() ?: 0
        val handRaisedCount: Int = handRaiseNum ?: 0
        val handPickedCount: Int = handPickNum ?: 0
        val goldCupCount: Int = goldCupNum ?: 0
        // True only when the running version is below the newest one; after initBroadcast both are
        // 0, so the result is false.
        val clientShouldUpdate = mClientUsingVersion < mClientNewestVersion
        val networkStatics = this.mAvgAudioVideoQuality.calculateNetworkStatus(mAudioState, mVideoState)
        val mobilePhone = userBriefInfo?.mobilePhone?:""
        // Reads the shared ongoing course from SCDataModelBean; with no ongoing course this gives
        // false.
        val canEditOngoing = SCDataModelBean.mOngoingCourse?.isOrgCanEdit()?:false
        // The arguments are positional, so their order must follow the
        // SCPopoverRequestDataStudentIcon constructor exactly.
        return SCPopoverRequestDataStudentIcon(studentRemarkName, studentId, this.mClassJoinedInData, studentAudioOpened, studentVideoOpened, this.mPickedForTalk, this.mWritingEnabled, isAllowToPostPhoto, isAllowToWrite, handRaisedCount, handPickedCount, goldCupCount, clientDeviceTypeName, clientShouldUpdate, this.mStudentBalance, networkStatics, "",
            this.mSelectedToVideoRoom, this.mInsideBlackroom, mobilePhone, canEditOngoing, this.mInBackgroundType, this.mClassJoinedInMedia,isPayForCommuniaction)
    }

    /**
     * Falls back from remarkName to the brief-info user name, then to "无备注". A remark made only of
     * spaces is not empty and is returned as it is; brief info with a null userName also gives
     * "无备注".
     */
    fun getUserRemarkName(): String {
        if (!remarkName.isNullOrEmpty()){
            return remarkName!!

        }else if (userBriefInfo!=null){
            return userBriefInfo?.userName?:"无备注"
        }else{
            return "无备注"
        }
    }

    /**
     * Lists the identity fields and the live state, but leaves out requesterUserId,
     * onlineTimeLength, remarkName, free, unattended, purchased, amountPayed and payStatus.
     */
    override fun toString(): String {
        return "ParticipantBean(courseId='$courseId', courseScheduleId='$courseScheduleId', participantUserId='$participantUserId', bystander=$bystander, goldCupNum=$goldCupNum, silverCupNum=$silverCupNum, handPickNum=$handPickNum, handRaiseNum=$handRaiseNum, learnSituation=$learnSituation, sliverCupNum=$sliverCupNum, userBriefInfo=$userBriefInfo, channelGroupId=$channelGroupId, mByStanderInfoRequestCount=$mByStanderInfoRequestCount, mServerInfoRequestCount=$mServerInfoRequestCount, mTimeStampServerInfoRequest=$mTimeStampServerInfoRequest, mWritingEnabled=$mWritingEnabled, mPickedForTalk=$mPickedForTalk, mClassJoinedInMedia=$mClassJoinedInMedia, mClassJoinedInData=$mClassJoinedInData, mRandomlyPickedForDiscussion=$mRandomlyPickedForDiscussion, mSelectedToVideoRoom=$mSelectedToVideoRoom, mVideoRoomEntryTimeStamp=$mVideoRoomEntryTimeStamp, mInsideBlackroom=$mInsideBlackroom, mVideoState=$mVideoState, mVideoReason=$mVideoReason, mAudioState=$mAudioState, mAudioReason=$mAudioReason, mShouldAudioOn=$mShouldAudioOn, mShouldVideoOn=$mShouldVideoOn, mAvgAudioVideoQuality=$mAvgAudioVideoQuality, mCameraPermitted=$mCameraPermitted, mPhotoRollPermitted=$mPhotoRollPermitted, mMicrophonePermitted=$mMicrophonePermitted, mClientDeviceType=$mClientDeviceType, mClientUsingVersion=$mClientUsingVersion, mClientNewestVersion=$mClientNewestVersion, mStudentBalance=$mStudentBalance, mTimeStampOfLastStudentMessage=$mTimeStampOfLastStudentMessage, mLocalPathID=$mLocalPathID, mLastConvertedPathID=$mLastConvertedPathID, mTimeStampHandRaised=$mTimeStampHandRaised, mHasNewPrivateMessages=$mHasNewPrivateMessages, mTimeStampPermissionResponse=$mTimeStampPermissionResponse, mArrayOfPrivateMessages=$mArrayOfPrivateMessages, mTimeStampInBackground=$mTimeStampInBackground, mTimeStampOnSiteHomeworkUpdate=$mTimeStampOnSiteHomeworkUpdate)"
    }

    fun toContactBean(): ContactBean {

        // A null remark becomes "" and surrounding spaces are trimmed before it is copied.
        val remarkNameString = remarkName?.trim() ?: ""
        return ContactBean().apply {

            remarkName = remarkNameString //备注
            // Without brief info or a userId, the contact gets an empty id.
            contactUserId = getUserAbsoluteId() ?: ""
        }
    }

    fun getUserAbsoluteId(): String? {
        return  userBriefInfo?.userId
    }

    /**
     * Gives 1 only for STATUS_FREE, while isFree also accepts STATUS_NO_NEED_PAY; like every pay
     * check, it triggers the lazy payStatus computation on first use.
     */
    fun isFreeInt(): Int {
        return if (payStatus == CourseStudnetPayStatus.STATUS_FREE) {
            1
        } else {
            0
        }
    }

    fun isFree(): Boolean {
        return payStatus == CourseStudnetPayStatus.STATUS_FREE || payStatus == CourseStudnetPayStatus.STATUS_NO_NEED_PAY
    }

    fun isPayed(): Boolean {
        return payStatus == CourseStudnetPayStatus.STATUS_PAYED
    }
    fun isUnpayed(): Boolean {
        return payStatus == CourseStudnetPayStatus.STATUS_NEED_TO_PAY
    }
    /*缺勤标识*/
    fun isUnAttended():Boolean{
        // Only 1 counts as absent, so the default -1 reads as attended. The property has no
        // SerializedName, so Gson matches it by its own name.
        return this.unattended==1
    }

    fun getOnLineTimeLength(): Int {
        // null or non-integer text gives 0, e.g. "90" gives 90 and "1.5" gives 0.
        return this.onlineTimeLength?.toIntOrNull() ?: 0
    }
    /**
     * 时分秒
     */
    fun getOnlineTimeStr(): String {
        val onlineTimeLength = this.onlineTimeLength?.toIntOrNull()
        // null, non-integer text or zero all read as absent; otherwise the value is taken as
        // seconds. Example: "3600" passes 3600L to TimeUtils.secondToString, and the second parse
        // cannot fail because toIntOrNull already succeeded.
        if (onlineTimeLength == null || onlineTimeLength == 0) return "缺勤"
        else {
            return TimeUtils.secondToString(this.onlineTimeLength?.toLong() ?: 0)
        }
    }
    /**
     * Click callback held on the bean, outside equals, hashCode and toString.
     */
    var handleStudentListViewClicked: ((View, Any, CourseStudentOperations.StudentClickTag) -> Unit)? = null

    /**
     * Compares every constructor property and nothing from the class body, so beans that differ
     * only in live state, payStatus, parentData or pinYinFirst are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParticipantBean) return false

        // Every property is a var, so changing one after the bean is placed in a hashed collection
        // changes its equality and hash, and the entry can no longer be found.
        if (courseId != other.courseId) return false
        if (courseScheduleId != other.courseScheduleId) return false
        if (participantUserId != other.participantUserId) return false
        if (bystander != other.bystander) return false
        if (goldCupNum != other.goldCupNum) return false
        if (requesterUserId != other.requesterUserId) return false
        if (onlineTimeLength != other.onlineTimeLength) return false
        if (silverCupNum != other.silverCupNum) return false
        if (handPickNum != other.handPickNum) return false
        if (handRaiseNum != other.handRaiseNum) return false
        if (remarkName != other.remarkName) return false
        if (learnSituation != other.learnSituation) return false
        if (sliverCupNum != other.sliverCupNum) return false
        if (userBriefInfo != other.userBriefInfo) return false
        if (channelGroupId != other.channelGroupId) return false
        if (free != other.free) return false
        if (unattended != other.unattended) return false
        if (purchased != other.purchased) return false
        if (amountPayed != other.amountPayed) return false

        return true
    }

    /**
     * Uses the same properties as equals, so equal beans always hash the same; each property is
     * folded in with the multiplier 31, and each null counts as 0.
     */
    override fun hashCode(): Int {
        var result = courseId.hashCode()
        result = 31 * result + courseScheduleId.hashCode()
        result = 31 * result + participantUserId.hashCode()
        result = 31 * result + (bystander?.hashCode() ?: 0)
        result = 31 * result + (goldCupNum?.hashCode() ?: 0)
        result = 31 * result + (requesterUserId?.hashCode() ?: 0)
        result = 31 * result + (onlineTimeLength?.hashCode() ?: 0)
        result = 31 * result + (silverCupNum?.hashCode() ?: 0)
        result = 31 * result + (handPickNum?.hashCode() ?: 0)
        result = 31 * result + (handRaiseNum?.hashCode() ?: 0)
        result = 31 * result + (remarkName?.hashCode() ?: 0)
        result = 31 * result + (learnSituation?.hashCode() ?: 0)
        result = 31 * result + (sliverCupNum?.hashCode() ?: 0)
        result = 31 * result + (userBriefInfo?.hashCode() ?: 0)
        result = 31 * result + (channelGroupId?.hashCode() ?: 0)
        result = 31 * result + (free?.hashCode() ?: 0)
        result = 31 * result + (unattended?.hashCode() ?: 0)
        result = 31 * result + (purchased?.hashCode() ?: 0)
        result = 31 * result + (amountPayed?.hashCode() ?: 0)


        return result
    }

    /**
     * 拼音首字母
     * */
    var pinYinFirst: String = "#"
}

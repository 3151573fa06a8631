/*
 * Holds one course's detail as Gson reads it from JSON, plus the mutable state of a live class: a
 * user-id registry over the participants, bystanders, supervisors and parents lists, the
 * whiteboard drawing-action log, page-visit traces, public messages and the communication-fee
 * figures. initCourse fills the registry from the four role lists, and checkStudentStatus and
 * transferNewlyAddedParticipant move users the registry does not know through a NEWLY role until
 * their server info arrives. storeInstruction appends each drawing action and runs type-specific
 * post-processing that overwrites superseded entries in place with SCDrawingActionNone, so log
 * positions never shift. retrieveBulkDrawingActionOnRequest and calculateProperStart serve resend
 * requests from that log. The log, mHashRestoreIndices, mArrayOfPageTraces and the previous-visit
 * fields describe the same positions, so clearDrawingActions resets them together.
 */
package com.dalvator.teacher.modules.live.networkbean

import com.google.gson.annotations.SerializedName
import com.dalvator.common.extensions.myFormatDecimalPlace
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CourseBaseDetailBean
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.bean.RecordBean
import com.dalvator.teacher.bean.Role
import com.dalvator.teacher.bean.StudentQuestionBean
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.communications.SCLateRequestFetch
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCAvgAudioVideoQuality
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlBulkMessage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionDrawCircle
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionDrawImage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionLine
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionMoveUpDown
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionNone
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionRestore
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSave
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSelectMaterial
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionTurnPage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCInClassMessage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCPageVisitTrace
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCSingleNewStudentInfo
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStudentDurationAction
import com.dalvator.teacher.modules.live.datamodels.statistics.StudentStatusCollector
import com.dalvator.teacher.modules.live.panels.message.SCMessageManager
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean

/**
 * The constructor properties are filled by Gson under their SerializedName keys; stream has no
 * annotation, so Gson matches it by its field name.
 */
data class CourseDetailBean(
    @SerializedName(value = "course_materials")
    var courseMaterials: ArrayList<MaterialDetailBean>? = null,
    @SerializedName(value = "student_materials")
    var studentMaterials: ArrayList<MaterialDetailBean>? = null,
    @SerializedName(value = "student_questions")
    var studentQuestions: ArrayList<StudentQuestionBean>? = null,
    @SerializedName(value = "participants")
    var participants: ArrayList<ParticipantBean>? = null,
    @SerializedName(value = "bystanders")
    var bystanders: ArrayList<ParticipantBean>? = null,
    @SerializedName(value = "supervisors")
    var supervisors: ArrayList<ParticipantBean>? = null,
    @SerializedName(value = "parents")
    var parents: ArrayList<ParticipantBean>? = null,
    @SerializedName(value = "record_video")
    var recordVideo: RecordBean? = null,
    var stream: Stream? = null
) : CourseBaseDetailBean() {

    var mIsANewStudentEnterInSeconds: Boolean = false
    // 课程时长(分钟)
    var mCourseDurationInMinutes = 0

    var mIsOnRandomSelector: Boolean = false

    // 家庭作业机剩余时长
    var mHomeWorkMachineRemainerTime: Int = 0

    // 黑板最大下拉距离
    var mMaxBlackboardPulledDown = 0L

    // 状态属性
    var mTeacherVideoMode: Int = 0
    var mPublicMessageAllowed: Boolean = true
    var mInstructionIndexForTopUp: Int = 0
    var mBlackboardLeftVal: Int = 0
    var mShowMessageType = 2

    /**
     * initCourse and leaveRoom both reset this to false.
     */
    var mTeacherVoiceMuted = false
    var mTeacherVideoMutedReason = 3

    /**
     * initCourse resets this to false, but leaveRoom does not.
     */
    var mTeacherVideoMuted = false

    // 教师是否被选中参与语音互动
    var mTeacherPickedForTalk: Boolean = false

    // 老师的平均网络状态
    var mTeacherAvgNetworkQuality = SCAvgAudioVideoQuality()

    // 老师头像URL
    var mTeacherHeadImageUrl: String? = null

    // 互动区域视频桌面模式
    var mIsOnStageUserAllFullScreen: Boolean = false

    // 播放视频前是否静音
    var mTeacherAudioMutedBeforePlayVideo: Boolean = false
    // 是否全屏
    var mTeacherVideoFullScreen = false
    // 老师是否正在播放音频
    var mTeacherIsPlayingAudio: Int = 0

    /**
     * Price per online student per minute, in the same units as mLBalance. The display divides
     * both by 100 to show yuan, so 1.0 with 3 students uses 3 balance units per minute.
     */
    var mPricePreMin: Double = 1.0
    /**
     * Null means the balance has not been fetched yet; checkCommDuration reports that state
     * instead of computing minutes.
     */
    var mLBalance: Double? = null

    var mIsOpenRotate = true

    /**
     * listOfParticipantsNotInVideoRoomNotInBlackRoom reads this cap from
     * SCDataModelBean.mOngoingCourse rather than from its own instance.
     */
    var mMaxNumOfStudents = 6
    var mRotateSeconds: Int = 300
    var mPreviousRotateSeconds: Int = 300 //上一次的轮转时间

    //是否快速推流模式
    var mFastPushCourseInfo: Int = 0

    // 新加入的学生，直至获知服务器的角色信息
    var mArrayOfNewlyAddedStudents = ArrayList<ParticipantBean>()

    // 当前的课件对象
    var mOngoingMaterial: MaterialDetailBean? = null

    // 当前白板的作画指令记录
    var mArrayOfDrawingActions = ArrayList<SCDrawingAction>()

    /**
     * Used as a set of the mDrawingIndex values of stored restore actions (the value is always 1).
     * extraProcessingForStoreCurrent never overwrites a save whose log position is a key here.
     */
    private var mHashRestoreIndices = HashMap<Int, Int>()

    // 当前course中所有的参与人
    private var mHashAllStudents = HashMap<Long, ParticipantBean>()

    var mHashAllUsersVideoDuration = HashMap<String, SCStudentDurationAction>()

    // 学生后台时间统计
    var mHashUsersBackgroundTimes = HashMap<Long, Int>()
    var mStudentStatusCollector = StudentStatusCollector()

    val mArrayOfNewStudentJoinInfo = HashMap<String, SCSingleNewStudentInfo>()

    // 课件翻页记录
    private var mArrayOfPageTraces = ArrayList<SCPageVisitTrace>()

    /**
     * The material and page of the most recent page trace, with -1 meaning no visit yet. When the
     * next page trace arrives, every trace of this page gets its mMaxIndexForThisPage moved to the
     * new log end.
     */
    private var mMaterialIDForPreviousVisit = -1L
    private var mPageNumForPreviousVisit = -1

    /**
     * Capped at 501 entries by addPublicMessageToStore; getLatestMessages reads from its tail.
     */
    var mArrayOfPublicMessages = ArrayList<SCInClassMessage>()

    // 是否允许自由发言
    var mFreeSpeakingInClass: Boolean = true

    // 录制时间
    var mRecordTime = 0L

    // 文字消息管理器
    var mMessageManager = SCMessageManager()

    // 黑屏的学生列表
    var mListOfBlackRoomStudent = ArrayList<String>()

    // 在黑板上答题被用户同意可以书写的学生列表
    var mListOfWritingEnableStudents = ArrayList<Long>()

    // 所有Web端用户数量
    var mNumberOfWebCourseStudent = 0

    // Web课最后一帧的序号：进度到此之后不再转发备份的帧
    var fictionLastWebFrameIndex = 0

    /**
     * Picks the first material in list order that is not audio or video and whose process state is
     * null, 0 or 4. For [video state 0, pdf state 2, doc state 4] the doc wins, giving (its id,
     * its lastVisitedPageNum); a null or empty list, or no match, gives (0, 0).
     */
    val defaultMaterialAndPage: Pair<Long, Int>
        get() {

            if (null == this.courseMaterials){
                return Pair(0L, 0)
            }else{
                if (this.courseMaterials!!.size == 0){
                    return Pair(0L, 0)
                }else{
                    // 寻找第一个非音频或者视频课件
                    var theMaterial: MaterialDetailBean? = null

                    for (theMaterialTmp in this.courseMaterials!!) {

                        // 处理状态既不是0也不是4的课件跳过
                        if (null == theMaterialTmp.materialFileProcessState) {

                        } else if (theMaterialTmp.materialFileProcessState!! != 0 &&
                            theMaterialTmp.materialFileProcessState!! != 4
                        ) {
                            // Reached only for a non-null state other than 0 and 4. A null state
                            // falls through the empty branch and is treated like 0 or 4.
                            continue
                        }

                        // The break keeps the earliest qualifying material, so the order of
                        // courseMaterials decides the default.
                        if (!theMaterialTmp.isVideoOrAudio()) {
                            theMaterial = theMaterialTmp
                            break
                        }
                    }

                    if (null == theMaterial) {
                        return Pair(0L, 0)
                    } else {
                        return Pair(theMaterial.materialId.myToLong(0), theMaterial.lastVisitedPageNum)
                    }
                }
            }
        }

    /**
     * Rebuilds the id registry from the four role lists, in the order participants, bystanders,
     * supervisors, parents. addUserToHashMap keeps the first bean for an id, so a user listed both
     * as participant and bystander resolves to the participant bean. The drawing log is left alone
     * here; clearDrawings resets it.
     */
    fun initCourse() {

        // Clearing first drops users left over from an earlier call, and it lets the first-wins
        // rule in addUserToHashMap apply to this call's lists.
        mHashAllStudents.clear()

        if (null != participants) {
            for (student in this.participants!!) {
                student.initBroadcast()
                // The role is kept in the bystander field as a decimal string; every later role
                // check parses it back with toInt, so it must stay numeric.
                student.bystander = Role.STUDENT.roleValue.toString()
                addUserToHashMap(student)
            }
        }

        if (null != bystanders) {

            for (theBystander in this.bystanders!!) {
                theBystander.initBroadcast()
                theBystander.bystander = Role.BYSTANDER.roleValue.toString()
                addUserToHashMap(theBystander)
            }
        }

        if (null != supervisors) {

            for (theSupervisor in this.supervisors!!) {
                theSupervisor.initBroadcast()
                theSupervisor.bystander = Role.SUPERVISE.roleValue.toString()
                addUserToHashMap(theSupervisor)
            }
        }

        if (null != parents) {

            for (theParent in this.parents!!) {
                theParent.initBroadcast()
                theParent.bystander = Role.BYSTANDER_PARENTS.roleValue.toString()
                addUserToHashMap(theParent)
            }
        }

        // Resets the provisional-user list, the teacher's talk and mute flags, free speaking and
        // the public messages, so a reused instance starts the class fresh.
        mArrayOfNewlyAddedStudents.clear()
        mTeacherVoiceMuted = false
        mTeacherVideoMuted = false
        mTeacherPickedForTalk = false
        mFreeSpeakingInClass = true
        mTeacherAvgNetworkQuality.clear()

        mArrayOfPublicMessages.clear()
    }

    /**
     * Ignores beans without userBriefInfo and never replaces an existing entry, so a caller
     * changing a user's bean must call removeUserFromHashMap first. The id string must parse as a
     * Long.
     */
    fun addUserToHashMap(participant: ParticipantBean) {

        if (participant.userBriefInfo != null) {
            if (mHashAllStudents[participant.userBriefInfo!!.userId.toLong()] == null) {
                mHashAllStudents[participant.userBriefInfo!!.userId.toLong()] = participant
            }
        }
    }


    /**
     * Removes by id alone, whatever bean is stored under that id.
     */
    fun removeUserFromHashMap(participant: ParticipantBean) {

        if (participant.userBriefInfo != null) {
            mHashAllStudents.remove(participant.userBriefInfo!!.userId.toLong())
        }
    }

    /**
     * Only the participants list is scanned. A student counts if selected to the video room, or if
     * picked for talk and also joined.
     */
    fun listOfParticipantsInVideoRoomOrOnStage(): ArrayList<ParticipantBean> {

        val tmpArray = ArrayList<ParticipantBean>()

        if (null != participants) {
            for (student in participants!!) {
                if (student.mSelectedToVideoRoom || (student.mPickedForTalk && student.mClassJoinedInData)) {
                    tmpArray.add(student)
                }
            }
        }

        return tmpArray
    }

    /**
     * Collects joined participants that are outside the video room and the black room, stopping as
     * soon as the count reaches the cap.
     */
    fun listOfParticipantsNotInVideoRoomNotInBlackRoom(): ArrayList<ParticipantBean> {

        val tmpArray = ArrayList<ParticipantBean>()

        if (null != participants) {
            for (student in participants!!) {
                if (!student.mSelectedToVideoRoom && !student.mInsideBlackroom && student.mClassJoinedInData) {
                    tmpArray.add(student)
                }

                // The cap is checked after each element, so with a cap of 6 the loop ends once the
                // sixth match is added. This dereference requires SCDataModelBean.mOngoingCourse
                // to be set whenever participants is non-empty.
                if (tmpArray.size >= SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
                    break
                }
            }
        }

        return tmpArray
    }

    /**
     * Same filter as above, but without the joined requirement and without a cap.
     */
    fun listOfParticipantsNotInVideoRoom(): ArrayList<ParticipantBean> {

        val tmpArray = ArrayList<ParticipantBean>()

        if (null != participants) {
            for (student in participants!!) {
                if (!student.mSelectedToVideoRoom && !student.mInsideBlackroom) {
                    tmpArray.add(student)
                }
            }
        }

        return tmpArray
    }

    /**
     * Joined participants outside the black room; video-room selection is not considered.
     */
    fun listOfAllJoinClassStudent(): ArrayList<ParticipantBean> {
        val tmpArray = ArrayList<ParticipantBean>()
        if (null != participants) {
            for (student in participants!!) {
                if (student.mClassJoinedInData && !student.mInsideBlackroom) {
                    tmpArray.add(student)
                }
            }
        }

        return tmpArray
    }


    // 当前是否存在手动画的笔迹
    fun hasDrawings(): Boolean {
        // Counts every entry in the log, including None entries and page or material actions, so
        // any 6 stored entries give true.
        return mArrayOfDrawingActions.size > 5
    }


    // 清除白板指令记录并重置所有课件
    fun clearDrawings() {

        // Clears the log and its derived state first, then reinitialises every material and the
        // paths and elements of each of its file items.
        clearDrawingActions()

        if (null != this.courseMaterials) {
            for (material in this.courseMaterials!!) {
                material.initMaterial()

                // 进行重置
                val theFileItems = material.fileItems
                if (null != theFileItems && theFileItems.isNotEmpty()) {
                    for (theFileItem in theFileItems) {
                        theFileItem.initPathsAndElements()
                    }
                }
            }
        }
    }

    /**
     * Resets one material the same way clearDrawings resets each one, without touching the drawing
     * log.
     */
    fun setupSingleMaterial(bean: MaterialDetailBean) {

        bean.initMaterial()

        // 进行重置
        val theFileItems = bean.fileItems
        if (null != theFileItems && !theFileItems.isEmpty()) {
            for (theFileItem in theFileItems) {
                theFileItem.initPathsAndElements()
            }
        }
    }

    // 通过ID在当前课程的组件中寻找对应的学生， 这里使用HASHMAP来解决
    fun findParticipant(userID: Long): ParticipantBean? {
        // The lookup includes provisional NEWLY beans, because checkStudentStatus registers them
        // here too.
        val res = mHashAllStudents[userID]
        return res
    }

    // 是否有学生在线
    fun hasStudentOnline(): Boolean {

        // Checks participants and then bystanders; supervisors and parents never count as online
        // here.
        var isOnline = false

        if (null != participants) {
            for (theTmp in participants!!) {
                if (theTmp.mClassJoinedInData) {
                    isOnline = true
                    break
                }
            }
        }

        if (!isOnline && null != bystanders) {
            for (theTmp in bystanders!!) {
                if (theTmp.mClassJoinedInData) {
                    isOnline = true
                    break
                }
            }
        }

        return isOnline
    }

    // 是否有正式学生在线
    fun hasFormalStudentOnline(): Boolean {

        // Unlike hasStudentOnline, only the participants list is checked.
        var isOnline = false

        if (null != participants) {
            for (theTmp in participants!!) {
                if (theTmp.mClassJoinedInData) {
                    isOnline = true
                    break
                }
            }
        }

        return isOnline
    }

    // 检查用户是否为已知参与人，需要向服务器请求用户信息时返回true
    fun checkStudentStatus(userID: Long, hasMedia: Boolean): Boolean {
        // Returns true when the caller should ask the server for this user's info. The local user
        // always gives false. An unknown id gives a provisional NEWLY bean and true. A NEWLY bean
        // gives true once more, 5000 ms after its first request. A bystander seen with media gives
        // true at most twice.
        if (userID == LoginManager.getUserId().toLong()) {
            return false
        }

        val theStudent = findParticipant(userID)

        val theCurrentTimeStamp = System.currentTimeMillis()

        if (null == theStudent) {

            //先放到一个未加入学生列表中
            val newBean = ParticipantBean()
            val tmpUser = UserBriefInfoBean()
            tmpUser.userId = userID.toString()
            tmpUser.userTrueName = "新加入的同学"

            newBean.userBriefInfo = tmpUser
            newBean.mServerInfoRequestCount = 1
            newBean.mTimeStampServerInfoRequest = theCurrentTimeStamp

            newBean.bystander = Role.NEWLY.roleValue.toString()

            // The provisional bean goes both into this list and into the registry, so
            // findParticipant finds it on later calls and transferNewlyAddedParticipant can
            // complete it.
            mArrayOfNewlyAddedStudents.add(newBean)

            addUserToHashMap(newBean)

            Logger.d("LiveBroadcast:checkStudentStatus $userID added to mArrayOfNewlyAddedStudents")
            return true
        } else if (theStudent.bystander!!.toInt() == Role.NEWLY.roleValue) {

            // The request count moves from 1 to 2 only here, so each provisional bean gets at most
            // one retry. Created at t=0, a call at 3000 ms returns false; a call at 6000 ms
            // returns true, and every later call returns false.
            if (theStudent.mServerInfoRequestCount == 1 && theCurrentTimeStamp - theStudent.mTimeStampServerInfoRequest > 5000) {
                theStudent.mServerInfoRequestCount += 1
                theStudent.mTimeStampServerInfoRequest = theCurrentTimeStamp
                return true
            }
        } else if (theStudent.bystander!!.toInt() == Role.STUDENT.roleValue) {

        } else if (theStudent.bystander!!.toInt() == Role.SUPERVISE.roleValue) {

        } else if (theStudent.bystander!!.toInt() == Role.BYSTANDER_PARENTS.roleValue) {

        } else if (theStudent.bystander!!.toInt() == Role.BYSTANDER.roleValue) {
            // Only a report with media moves a bystander: the bean leaves bystanders and joins the
            // newly-added list while staying in the registry. The counter limits this to two
            // times.
            if (hasMedia) {
                if (null != bystanders && theStudent.mByStanderInfoRequestCount < 2) {
                    bystanders!!.remove(theStudent)
                    theStudent.mByStanderInfoRequestCount = theStudent.mByStanderInfoRequestCount + 1
                    mArrayOfNewlyAddedStudents.add(theStudent)
                    return true
                }
            }
        }

        return false
    }

    // 将加入mArrayOfNewlyAddedStudents的学生转入参与人行列
    fun transferNewlyAddedParticipant(newBean: ParticipantBean): Boolean {

        // Completes a provisional user with the server bean newBean. It returns false if the id is
        // unknown or the stored bean is not NEWLY, and true only if the resulting role is STUDENT.
        val theStudent = findParticipant(newBean.userBriefInfo!!.userId.toLong()) ?: return false

        if (null == theStudent.bystander) {
            theStudent.bystander = Role.BYSTANDER.roleValue.toString()
        }
        // A stored bean with a null role is first given BYSTANDER, so it fails this check and is
        // left unchanged apart from that role.
        if (theStudent.bystander != Role.NEWLY.roleValue.toString()) {
            return false
        }

        mArrayOfNewlyAddedStudents.remove(theStudent)

        // The registry entry is removed before the copy and added back afterwards, so the bean is
        // re-keyed by the id in the copied userBriefInfo; addUserToHashMap would otherwise keep
        // the old entry.
        removeUserFromHashMap(theStudent)

        theStudent.courseId = newBean.courseId
        theStudent.courseScheduleId = newBean.courseScheduleId
        theStudent.participantUserId = newBean.participantUserId
        theStudent.bystander = newBean.bystander
        theStudent.goldCupNum = newBean.goldCupNum
        theStudent.silverCupNum = newBean.silverCupNum
        theStudent.handPickNum = newBean.handPickNum
        theStudent.handRaiseNum = newBean.handRaiseNum
        theStudent.userBriefInfo = newBean.userBriefInfo

        // newBean.bystander must be a non-null numeric string, or the parse here throws. A role
        // matching none of the four branches leaves the bean in the registry but in no role list.
        if (theStudent.bystander!!.toInt() == Role.STUDENT.roleValue) {
            if (null == participants) {
                participants = ArrayList()
            }
            participants!!.add(theStudent)
        } else if (theStudent.bystander!!.toInt() == Role.BYSTANDER.roleValue) {
            if (null == bystanders) {
                bystanders = ArrayList()
            }
            bystanders!!.add(theStudent)
        } else if (theStudent.bystander!!.toInt() == Role.SUPERVISE.roleValue) {
            if (null == supervisors) {
                supervisors = ArrayList()
            }
            supervisors!!.add(theStudent)
        } else if (theStudent.bystander!!.toInt() == Role.BYSTANDER_PARENTS.roleValue) {
            if (null == parents) {
                parents = ArrayList()
            }
            parents!!.add(theStudent)
        }

        addUserToHashMap(theStudent)

        // Callers can use true to know a formal student was added to participants.
        if (theStudent.bystander!!.toInt() == Role.STUDENT.roleValue) {
            return true
        } else {
            return false
        }
    }


    /**
     * Finds the first file item, in material order, whose fileUrl equals urlString
     * case-sensitively, and returns (material id, position of that item within its material). If
     * the second material's third item matches, the result is (that id, 2). Null, 1-character
     * strings, a null material list or no match give null.
     */
    fun materialIDPairForUrl(urlString: String?): Pair<Long, Int>? {

        if (null == urlString) {
            return null
        }

        if (urlString.length < 2) {
            return null
        }

        if (null == this.courseMaterials) {
            return null
        }

        for (theMaterial in this.courseMaterials!!) {

            val theFileItems = theMaterial.fileItems
            if (null != theFileItems && !theFileItems.isEmpty()) {
                var theInd = 0
                for (theFileItem in theFileItems) {
                    // Exact string equality, so URLs that differ only in case or in a query string
                    // do not match.
                    if (theFileItem.fileUrl.equals(urlString, ignoreCase = false)) {
                        return Pair(theMaterial.materialId.myToLong(0), theInd)
                    }
                    theInd = theInd + 1
                }
            }
        }

        return null
    }

    /**
     * Returns true if the material is already ongoing or was found and made ongoing. An unknown id
     * logs, returns false and leaves mOngoingMaterial unchanged.
     */
    fun changeOngoingMaterial(materialID: Long): Boolean {

        if (null != mOngoingMaterial) {
            // The ongoing material's id is parsed with toLong here, while the search below uses
            // myToLong(0).
            if (null != mOngoingMaterial!!.materialId && mOngoingMaterial!!.materialId!!.toLong() == materialID) {
                return true
            }
        }

        var 要显示的课件: MaterialDetailBean? = null

        if (null != this.courseMaterials) {
            for (theMaterial in this.courseMaterials!!) {
                if (theMaterial.materialId.myToLong(0) == materialID) {
                    要显示的课件 = theMaterial
                    break
                }
            }
        }

        if (null == 要显示的课件) {
            Logger.d("LiveBroadcast:can not find material with id $materialID")
            return false
        }

        mOngoingMaterial = 要显示的课件
        return true
    }

    /**
     * Page traces, restore indices and the previous-visit pair all refer to positions in the log,
     * so they are cleared with it.
     */
    private fun clearDrawingActions() {

        mArrayOfDrawingActions.clear()
        mHashRestoreIndices.clear()

        mArrayOfPageTraces.clear()

        mMaterialIDForPreviousVisit = -1L
        mPageNumForPreviousVisit = -1
    }

    // 取得下一个插入的numbering
    fun getNextActionIndex(): Int {
        // Compaction overwrites entries with None instead of removing them, so the next appended
        // action always lands at the current size.
        return mArrayOfDrawingActions.size
    }

    // 插入指令计数并进行相关指令的提前处理
    fun storeInstruction(drawAction: SCDrawingAction, mergedIndex: Int?) {
        // With a null mergedIndex the action is appended and the post-processing for its type
        // runs; each of those steps reads the last entry, so they must run right after the append.
        // With an index, the entry there is replaced without post-processing, and an out-of-range
        // index is logged and ignored.
        if (null == mergedIndex) {
            mArrayOfDrawingActions.add(drawAction)

            if (drawAction is SCDrawingActionLine) {

                extraProcessingForDrawLine()

            } else if (drawAction is SCDrawingActionMoveUpDown) {

                extraProcessingForMoveUpDown()

            } else if (drawAction is SCDrawingActionTurnPage) {

                extraProcessingForPageTrace()

            } else if (drawAction is SCDrawingActionSelectMaterial) {
                extraProcessingForPageTrace()

            } else if (drawAction is SCDrawingActionRestore) {
                extraProcessingForRestore()
            } else if (drawAction is SCDrawingActionSave) {
                extraProcessingForStoreCurrent()
            } else if (drawAction is SCDrawActionDrawImage) {
                extraProcessingForDrawImage()
            }

        } else {
            // Valid indices are 0 to size-1; for a log of 10 entries, 10 is rejected.
            if (mergedIndex < 0 || mergedIndex >= mArrayOfDrawingActions.size) {
                Logger.d("LiveBroadcast: out of boundary index $mergedIndex, total " + mArrayOfDrawingActions.size)
                return
            }
            mArrayOfDrawingActions[mergedIndex] = drawAction
            return
        }
    }


    // 针对服务器要求补发的指令，分批处理
    fun retrieveBulkDrawingActionOnRequest(lateRequest: SCLateRequestFetch, isFastMode: Boolean): SCControlBulkMessage? {

        // lateRequest.mStartIndex serves as a cursor that this method advances, so repeated calls
        // with the same request return successive batches until mIsLastBatch is true. It returns
        // null when the cursor is past the log or past mEndIndex.
        if (lateRequest.mStartIndex < 0) {
            lateRequest.mStartIndex = 0
        }

        if (lateRequest.mStartIndex >= mArrayOfDrawingActions.size) {
            return null
        }

        if (lateRequest.mStartIndex > lateRequest.mEndIndex) {
            return null
        }

        // A requested end beyond the log is cut to the last entry: a log of 100 entries with a
        // request of 90..200 ends at 99.
        val theEndIndex = minOf(lateRequest.mEndIndex, mArrayOfDrawingActions.size - 1)

        var theContent = ""

        //发送过来的指令不能太长，这个字符串长度不能太长
        while (lateRequest.mStartIndex <= theEndIndex && theContent.length < MAX_COMPENSATION_SIZE) {

            // Each action's toString is appended after a comma, so the content starts with a
            // comma. The length check runs before each append, so a batch can exceed
            // MAX_COMPENSATION_SIZE by up to one action's length.
            val theAction = mArrayOfDrawingActions[lateRequest.mStartIndex]
            theContent += "," + theAction.toString()

            lateRequest.mStartIndex = lateRequest.mStartIndex + 1
        }

        val theControlBulkMessage = SCControlBulkMessage()

        theControlBulkMessage.mIsFastMode = isFastMode
        theControlBulkMessage.mProperStartIndex = lateRequest.mProperStartIndex

        theControlBulkMessage.mMaxIndex = mArrayOfDrawingActions.size - 1
        theControlBulkMessage.mContentStr = theContent
        // True once the cursor has passed the end; in the 90..99 example, one batch that fits
        // moves the cursor to 100 and sets this.
        theControlBulkMessage.mIsLastBatch = lateRequest.mStartIndex > theEndIndex
        theControlBulkMessage.mArrayOfUserIds = lateRequest.mArrayOfUserIDs

        return theControlBulkMessage
    }

    // 检查老师的page trace情况进行对应的翻页指令发送位置调整
    fun calculateProperStart(startIndex: Int, endIndex: Int): Int {

        // Decides where a resend should start so the receiver can rebuild the most recent pages.
        // Spans shorter than 10 actions simply return the clamped start; otherwise the result is
        // the smallest page-start index found among the newest NUM_OF_PAGES_FOR_IMMEDIATE_SENDING
        // traces, or size-1 if there are no traces.
        var orgStart = startIndex
        var endVal = endIndex

        if (orgStart < 0) {
            orgStart = 0
        }

        var tmpEndVal = endVal
        // An endIndex of 0 means through the last entry of the log.
        if (tmpEndVal == 0) {
            tmpEndVal = mArrayOfDrawingActions.size - 1
        }

        if (tmpEndVal > mArrayOfDrawingActions.size - 1) {
            tmpEndVal = mArrayOfDrawingActions.size - 1
        }

        // Example: start 0 with end 8 returns 0 directly. An empty log gives an end of -1, so it
        // also returns the clamped start.
        if (tmpEndVal < orgStart + 10) {
            return orgStart
        }

        var properStart = mArrayOfDrawingActions.size - 1

        // Walks the traces newest first. Each step scans all traces from the first one that visits
        // the same material and page, and lowers properStart to the smallest
        // mStartingIndexInThisPage seen from there on.
        for (index in mArrayOfPageTraces.size - 1 downTo 0) {

            val theMaterialID = mArrayOfPageTraces[index].mMaterialID
            val thePageNum = mArrayOfPageTraces[index].mPageNum

            var isRepeated = false
            // isRepeated is never reset inside this scan, so after the first match every later
            // trace is also compared.
            for (indexInside in 0..mArrayOfPageTraces.size - 1) {

                if (mArrayOfPageTraces[indexInside].mMaterialID == theMaterialID && mArrayOfPageTraces[indexInside].mPageNum == thePageNum) {
                    isRepeated = true
                }

                if (!isRepeated) {
                    continue
                }

                if (mArrayOfPageTraces[indexInside].mStartingIndexInThisPage < properStart) {
                    properStart = mArrayOfPageTraces[indexInside].mStartingIndexInThisPage
                }
            }

            // 只检查最近的NUM_OF_PAGES_FOR_IMMEDIATE_SENDING条翻页记录
            if (index == mArrayOfPageTraces.size - NUM_OF_PAGES_FOR_IMMEDIATE_SENDING) {
                // With NUM_OF_PAGES_FOR_IMMEDIATE_SENDING at 2, the walk ends after the two newest
                // traces; with a single trace it ends at index 0 naturally.
                break
            }
        }

        return properStart
    }

    // 在发送完成后对画线指令进行检查合并
    fun consolidateAfterSending(sentIndex: Int) {

        // After a line at sentIndex has been sent, walks back at most MAX_NUM_POINTS_IN_ACTION
        // positions, skipping None entries, to the nearest earlier entry. If that entry is a line
        // and mergeWith returns a line, the merged line replaces it and sentIndex becomes None.
        // Any other action type stops the search.
        if (sentIndex < 0 || sentIndex >= mArrayOfDrawingActions.size) {
            return
        }
        val theAction = mArrayOfDrawingActions[sentIndex]

        if (theAction is SCDrawingActionLine) {

            // Example: [Line@10, None@11, Line@12] with sentIndex 12 skips 11, merges into 10 and
            // turns 12 into None, so the log keeps its length.
            for (index in sentIndex - 1 downTo sentIndex - MAX_NUM_POINTS_IN_ACTION) {

                if (index < 0 || index >= mArrayOfDrawingActions.size) {
                    break
                }

                val theRunningAction = mArrayOfDrawingActions[index]
                if (theRunningAction is SCDrawingActionLine) {

                    val theMergedAction = theRunningAction.mergeWith(theAction)

                    // A merge result that is not a line leaves both entries as they were.
                    if (theMergedAction is SCDrawingActionLine) {

                        mArrayOfDrawingActions[index] = theMergedAction
                        mArrayOfDrawingActions[sentIndex] = SCDrawingActionNone(sentIndex)
                    }
                    break
                } else if (theRunningAction is SCDrawingActionNone) {

                } else {

                    break
                }
            }
        }
    }

    // 针对画线指令的立即处理
    private fun extraProcessingForDrawLine() {

        // Post-processes the line just appended: a pointer-brush line is overwritten with None, so
        // it never stays in the log.
        if (this.mArrayOfDrawingActions.size == 0) {
            return
        }

        val theAction = mArrayOfDrawingActions[mArrayOfDrawingActions.size - 1]

        if (theAction is SCDrawingActionLine) {

            if (theAction.mBrushOpt.isPointer()) {

                val theNoneAction = SCDrawingActionNone(mArrayOfDrawingActions.size - 1)
                mArrayOfDrawingActions[mArrayOfDrawingActions.size - 1] = theNoneAction
            } else {

                // A line from another user is rebuilt from its own toString, with the first and
                // last characters dropped, and given the local user as originator. If parsing
                // returns null, the original entry stays.
                if (theAction.mOriginatorUserID != LoginManager.getUserId().toLong()) {

                    val theStrTrace = theAction.toString()

                    // This assumes toString wraps the trace in exactly one leading and one
                    // trailing character.
                    val theActionNew = SCDrawingActionLine.drawLineFromStrTrace(theStrTrace.substring(1, theStrTrace.length - 1))
                    if (null != theActionNew) {
                        theActionNew.mOriginatorUserID = LoginManager.getUserId().toLong()
                        mArrayOfDrawingActions[mArrayOfDrawingActions.size - 1] = theActionNew
                    }
                }
            }
        }
    }

    // 针对MoveUpDown的立即处理
    private fun extraProcessingForMoveUpDown() {

        // Needs at least two entries, so a MoveUpDown at position 0 is neither merged nor rebuilt.
        if (mArrayOfDrawingActions.size > 1) {
            val theAction1 = mArrayOfDrawingActions[mArrayOfDrawingActions.size - 1]
            val theAction2 = mArrayOfDrawingActions[mArrayOfDrawingActions.size - 2]

            if (theAction1 is SCDrawingActionMoveUpDown && theAction2 is SCDrawingActionMoveUpDown) {
                // 可以合并时，将前一个指令设置为NONE
                val tmpAction = theAction1.mergeWith(theAction2)
                // The merge result is only checked for null and then discarded: the earlier move
                // becomes None and the newest entry stays as stored.
                if (null != tmpAction) {

                    mArrayOfDrawingActions[mArrayOfDrawingActions.size - 2] = SCDrawingActionNone(mArrayOfDrawingActions.size - 2)
                }
            }

            // Same originator rewrite as for lines, using upDownFromStr on the stripped toString.
            if (theAction1.mOriginatorUserID != LoginManager.getUserId().toLong()) {

                val theStrTrace = theAction1.toString()

                val theActionNew = SCDrawingActionMoveUpDown.upDownFromStr(theStrTrace.substring(1, theStrTrace.length - 1))
                if (null != theActionNew) {
                    theActionNew.mOriginatorUserID = LoginManager.getUserId().toLong()
                    mArrayOfDrawingActions[mArrayOfDrawingActions.size - 1] = theActionNew
                }
            }
        }
    }


    // 针对Trace的立即处理
    private fun extraProcessingForPageTrace() {

        // Records a page visit for a turn-page or select-material action. The new trace starts at
        // the earliest start index of any earlier visit to the same page, and every trace of the
        // page being left gets its max index moved to the new action.
        if (mArrayOfDrawingActions.size == 0) {
            return
        }

        val theAction = mArrayOfDrawingActions[mArrayOfDrawingActions.size - 1]

        var theMaterialID = 0L
        var thePageNum = 0

        if (theAction is SCDrawingActionTurnPage) {

            theMaterialID = theAction.mMaterialID
            thePageNum = theAction.mToPresentingPageNum
        } else if (theAction is SCDrawingActionSelectMaterial) {
            theMaterialID = theAction.mMaterialID
            // Selecting a material always counts as a visit to page 0 of it.
            thePageNum = 0
        } else {
            return
        }

        var theStartIndexVal = mArrayOfDrawingActions.size - 1
        // Example: (M1, p0) first seen at 3, a turn to p1 at 10, back to p0 at 25. The p1 traces
        // get max 25, and the new trace is (M1, 0, start 3, max 25).
        for (bean in mArrayOfPageTraces) {

            if (bean.mMaterialID == mMaterialIDForPreviousVisit && bean.mPageNum == mPageNumForPreviousVisit) {
                bean.mMaxIndexForThisPage = mArrayOfDrawingActions.size - 1
            }

            if (bean.mMaterialID == theMaterialID && bean.mPageNum == thePageNum && bean.mStartingIndexInThisPage < theStartIndexVal) {
                theStartIndexVal = bean.mStartingIndexInThisPage
            }
        }

        // The new trace's max index is its own action's position until a later page change moves
        // it.
        val bean = SCPageVisitTrace(
            theMaterialID, thePageNum, theStartIndexVal,
                mArrayOfDrawingActions.size - 1
        )

        mMaterialIDForPreviousVisit = theMaterialID
        mPageNumForPreviousVisit = thePageNum

        mArrayOfPageTraces.add(bean)
    }

    // 针对RESTORE的立即处理
    private fun extraProcessingForRestore() {

        // Post-processes the restore just appended: its mDrawingIndex goes into
        // mHashRestoreIndices, and earlier drawing work back to the oldest restore with the same
        // mRestoreToIndex is overwritten with None.
        if (mArrayOfDrawingActions.size == 0) {
            return
        }

        val theCurrentCommand = mArrayOfDrawingActions[mArrayOfDrawingActions.size - 1]

        if (theCurrentCommand is SCDrawingActionRestore) {

            mHashRestoreIndices[theCurrentCommand.mDrawingIndex] = 1

            var theRightEndIndex = Integer.MAX_VALUE

            // Scans at most the last 100 positions and never position 0. Lines, circles, images,
            // restores and None entries are passed over; any other type ends the scan.
            for (index in mArrayOfDrawingActions.size - 1 downTo 1) {
                if (index < mArrayOfDrawingActions.size - 100) {
                    break
                }

                val theActionInside = mArrayOfDrawingActions[index]
                if (theActionInside is SCDrawingActionRestore) {
                    if (theActionInside.mRestoreToIndex == theCurrentCommand.mRestoreToIndex) {
                        theRightEndIndex = index
                    }
                } else if (theActionInside is SCDrawingActionLine
                    || theActionInside is SCDrawActionDrawCircle
                    || theActionInside is SCDrawActionDrawImage
                    || theActionInside is SCDrawingActionRestore
                    || theActionInside is SCDrawingActionNone
                ) {
                } else {
                    break
                }
            }

            // theRightEndIndex is the lowest-position restore with the same target, found because
            // the downward scan keeps overwriting it. Example: Restore(to 5)@40, Line@41,
            // Circle@42, Restore(to 5)@43 turns 40 to 42 into None and keeps 43. If only the new
            // restore matches, the range is empty.
            for (index in theRightEndIndex..mArrayOfDrawingActions.size - 2) {
                mArrayOfDrawingActions[index] = SCDrawingActionNone(index)
            }
        }
    }

    // 用于优化白板的数据量而做的处理，分析save指令，剔除不需要的指令片段
    private fun extraProcessingForStoreCurrent() {

        // Keeps only the 50 most recent save actions within the last 2000 positions intact. An
        // older save becomes None only if no restore refers to its position, it is not among the
        // last two positions, and the next entry is a line that is not an eraser.
        var theSaveCounter = 0

        for (index in mArrayOfDrawingActions.size - 1 downTo 1) {

            // Positions below size-2000, and position 0, are never examined, so older saves there
            // are kept.
            if (index < mArrayOfDrawingActions.size - 2000) {
                break
            }

            val theRunningAction = mArrayOfDrawingActions[index]

            if (theRunningAction is SCDrawingActionSave) {

                theSaveCounter = theSaveCounter + 1

                if (theSaveCounter > 50) {

                    // Example: the 51st most recent save at 300, followed by a pen line at 301,
                    // becomes None; if 301 is an eraser line or not a line at all, it stays.
                    if (mHashRestoreIndices[index] == null && index < mArrayOfDrawingActions.size - 2) {

                        val theNextAction = mArrayOfDrawingActions[index + 1]
                        if (theNextAction is SCDrawingActionLine) {
                            if (theNextAction.mBrushOpt.isEraser()) {
                            } else {
                                mArrayOfDrawingActions[index] = SCDrawingActionNone(index)
                            }
                        }
                    }
                }
            }
        }
    }

    // 针对画图片指令的立即处理
    private fun extraProcessingForDrawImage() {

        // Two consecutive image actions with the same non-zero mDrawPathID keep only the newer
        // one; the older is overwritten with None.
        if (mArrayOfDrawingActions.size > 1) {
            val theAction1 = mArrayOfDrawingActions[mArrayOfDrawingActions.size - 1]
            val theAction2 = mArrayOfDrawingActions[mArrayOfDrawingActions.size - 2]

            if (theAction1 is SCDrawActionDrawImage && theAction2 is SCDrawActionDrawImage) {
                // A path id of 0 never merges, so such images are all kept.
                if (theAction2.mDrawPathID == theAction1.mDrawPathID && theAction2.mDrawPathID != 0L) {
                    mArrayOfDrawingActions[mArrayOfDrawingActions.size - 2] = SCDrawingActionNone(mArrayOfDrawingActions.size - 2)
                }
            }
        }
    }


    /**
     * A material counts as selected only if both materialId and rawMaterialId equal those of bean;
     * two nulls compare equal under ==.
     */
    fun checkHasSelectedMaterial(bean: MaterialBriefBean): Boolean {

        var 已经被选中过 = false
        if (null != courseMaterials) {
            for (theTmpMaterialDetail in courseMaterials!!) {

                if (theTmpMaterialDetail.materialId == bean.materialId &&
                    theTmpMaterialDetail.rawMaterialId == bean.rawMaterialId
                ) {
                    已经被选中过 = true
                    break
                }
            }
        }

        return 已经被选中过
    }

    // 获取最近的公共消息
    fun getLatestMessages(): ArrayList<SCInClassMessage> {

        // Collects messages newest first until their total body length reaches 8000 characters
        // (String.length, not bytes), including the message that crosses the limit, then reverses
        // them to oldest-first. With bodies of 5000 then 4000 (newest), both are returned for a
        // total of 9000. An empty store gives an empty list.
        val resultArray = ArrayList<SCInClassMessage>()

        var tmpIndex = mArrayOfPublicMessages.size - 1

        var messageByteSize = 0
        while (tmpIndex >= 0) {
            resultArray.add(mArrayOfPublicMessages[tmpIndex])

            messageByteSize += mArrayOfPublicMessages[tmpIndex].mMessageBody.length
            // The limit is checked after adding, so the result always holds at least one message
            // when the store is not empty.
            if (messageByteSize >= 8000) {
                break
            }

            tmpIndex = tmpIndex - 1
        }

        // Reversal restores chronological order for the caller.
        resultArray.reverse()

        return resultArray
    }

    fun addPublicMessageToStore(publicMessage: SCInClassMessage) {

        // The stamp starts from the SCDataModelBean time stamp, and whenever a stored stamp
        // exceeds the running value it moves to one past it. Example: a time stamp of 1000 with a
        // stored 1005 gives 1006.
        var theIndex = SCDataModelBean.getTimeStampSince20190501()
        for (theTmpMsg in mArrayOfPublicMessages) {
            if (theTmpMsg.mIndexStamp > theIndex) {
                theIndex = theTmpMsg.mIndexStamp + 1
            }
        }

        publicMessage.mIndexStamp = theIndex

        // The oldest message is dropped before the add, so the store holds at most 501 messages.
        if (mArrayOfPublicMessages.size > 500) {
            mArrayOfPublicMessages.removeAt(0)
        }

        // Bodies over 1000 characters are cut to their first 999; a 1001-character body keeps 999.
        if (publicMessage.mMessageBody.length > 1000) {
            val theNewStr = publicMessage.mMessageBody.substring(0, 999)
            publicMessage.mMessageBody = theNewStr
        }

        mArrayOfPublicMessages.add(publicMessage)
    }

    /**
     * Only the mShouldAudioOn flag of participants is set; bystanders, supervisors and parents are
     * untouched.
     */
    fun allParticipantsAudioOn(shouldAudioOn: Boolean) {

        if (null != participants) {
            for (theTmpStudent in participants!!) {
                theTmpStudent.mShouldAudioOn = shouldAudioOn
            }
        }
    }

    /**
     * Resets a subset of the teacher's media state; participants, the drawing log and messages
     * stay.
     */
    fun leaveRoom() {
        mTeacherVoiceMuted = false
        mTeacherVideoMode = 0
        mTeacherIsPlayingAudio = 0
        mTeacherVideoFullScreen = false
        mNumberOfWebCourseStudent = 0
    }

    fun getNeedPayForCommuniactionStr():String{
        // All participants are counted, online or not. With 3 participants, a schedule duration of
        // 60 and a price of 1.0, this gives 3*60*1.0/100 = 1.8, formatted to two places with 元
        // appended.
        return ((participants?.size ?: 0) * (getSchedlueDuration()) * mPricePreMin / 100).myFormatDecimalPlace(2) + '元'
    }

    /**
     * 检查通讯费余额，返回(是否提示, 图标, 提示文字)
     * isAlwayShow 为 true 时总是提示
     */
    fun checkCommDuration( isAlwayShow:Boolean = false): Triple<Boolean,Int,String> {
        // Returns (whether to prompt, icon, text). Checks run in this order: fee payment not
        // enabled, no online students, balance unknown, negative balance, then remaining minutes.
        // Negative balances and 10 minutes or fewer always prompt with the recharge icon; the
        // other cases prompt only when isAlwayShow is set.
        if (!isPayForCommuniaction()) {
            return Triple(false,R.drawable.ic_recharge_normal,"未开启代缴通讯费")
        }
        // Web courses use the separately kept web student count instead of the joined
        // participants.
        var studentSize = getCurrentOnlineParticipantCount()
        if (isWebCourse()){
            studentSize = mNumberOfWebCourseStudent
        }
        // 没有正式学生在线
        if (studentSize <= 0) {
            return if (isAlwayShow){
                Triple(true,R.drawable.ic_recharge_normal,"当前无正式学生，不消耗您的通讯费")
            }else{
                Triple(false,R.drawable.ic_recharge_normal,"当前无正式学生，不消耗您的通讯费")
            }
        }

        // 余额尚未获取
        if (mLBalance == null) {
            return if (isAlwayShow){
                Triple(true,R.drawable.ic_recharge_normal,"当前剩余通讯费正在计算中，请稍后再试")
            }else{
                Triple(false,R.drawable.ic_recharge_normal,"当前剩余通讯费正在计算中，请稍后再试")
            }
        }
        // The null case returned above, so the elvis defaults here never apply.
        if ((mLBalance ?: 0.0) < 0) {
            val tipStr = "${((mLBalance ?: 0.0) / 100).myFormatDecimalPlace(2)}元"
            return Triple(true,R.drawable.ic_recharge_teacher,"当前通讯费$tipStr，已欠账。将严重影响您接下来的课程安排。")
        }

        val money = (mLBalance ?: 0.0) / 100
        val moneyTips = "${money.myFormatDecimalPlace(2)}元"
        // Minutes are truncated: a balance of 1500 with 3 students at 1.0 gives 500 minutes and
        // 15.00元; a balance of 20 gives 6 minutes and the urgent message. A price of 0 makes the
        // division infinite, which toInt turns into Int.MAX_VALUE.
        val remainMinutes = ((mLBalance ?: 0.0) / ((studentSize * mPricePreMin))).toInt()
        if (remainMinutes > 10) {
            return if (isAlwayShow){
                Triple(true,R.drawable.ic_recharge_normal,"当前通讯费余额${moneyTips}，预计支持课程时长${remainMinutes}分钟")
            }else{
                Triple(false,R.drawable.ic_recharge_normal,"当前通讯费余额${moneyTips}，预计支持课程时长${remainMinutes}分钟")
            }
        } else {
          // Exactly 10 remaining minutes already falls into this branch.
          return Triple(true,R.drawable.ic_recharge_teacher,"当前通讯费余额${moneyTips}，预计支持课程时长${remainMinutes}分钟，请立即充值。")
        }
    }

    /**
     * Counts joined participants only; bystanders are not included.
     */
    private fun getCurrentOnlineParticipantCount(): Int {
        val participantList = participants ?: return 0
        return participantList.filter { it.mClassJoinedInData }.size

    }

    /**
     * 获取当前所有在线参与人的用户ID
     */
    fun getCurrentAllOnlineParticipants():List<Long>{
        // Reads the registry, so joined users of every role, including provisional NEWLY beans,
        // are included. Each id is converted with myToLong(-1).
        val res = mutableListOf<Long>()
        mHashAllStudents.values.forEach {
            if (it.mClassJoinedInData){
                res.add(it.userBriefInfo?.userId.myToLong(-1))
            }
        }
        return res
    }

    /**
     * 课件列表中是否有转换课件
     */
    fun hasConversionMaterials():Boolean{
        // Requires courseMaterials to be non-null; an empty list gives false.
        courseMaterials!!.forEach {
            if (it.isTransformation()){
                return true
            }
        }
        return false
    }

    /**
     * 获取课件数据中的所有视频片段课件
     */
    fun getVideoClipTypeOfMaterialData(): List<MaterialDetailBean>? {
        // Null for a null or empty list; otherwise a possibly empty list of the video-clip
        // materials in their original order.
        if (courseMaterials.isNullOrEmpty()) return null
        val videoList = mutableListOf<MaterialDetailBean>()
        courseMaterials!!.forEach {
            if (it.isVideoClipFile()) videoList.add(it)
        }
        return videoList
    }

    /**
     * Both ids must be the string "0"; a numeric 0 stored in another form would not match.
     */
    fun isRecordCourse(): Boolean {
        //录播课  courseId 和 courseScheduleId 都是 "0"
        return courseId == "0" && courseScheduleId == "0"
    }

    companion object {
        const val MAX_UPLOAD_STUDENT_STATUS = 317
        const val MAX_UPLOAD_STUDENT_DURATION = MAX_UPLOAD_STUDENT_STATUS - 17

        const val MAX_NUMBER_OF_INTERACTION_AREA = 12

        // 单次Message最大补偿字节数量
        const val MAX_COMPENSATION_SIZE = 9600
        /**
         * calculateProperStart ends its trace walk after this many of the newest page traces.
         */
        const val NUM_OF_PAGES_FOR_IMMEDIATE_SENDING = 2

        // 线性操作记录最大包含的point数量
        const val MAX_NUM_POINTS_IN_ACTION = 70

        const val SC_BIGGEST_INDEX = 1000000000

        const val COURSE_FEEDBACK_TYPE_STRING = 0
        const val COURSE_FEEDBACK_TYPE_GOLD_CUP = 1
        const val COURSE_FEEDBACK_TYPE_TEACHER_GET_ONLINE = 5
        const val COURSE_FEEDBACK_TYPE_TEACHER_GET_OFFLINE = 6

        const val PRE_VIDEO_SEND_DURATION = 180

        const val COURSE_FEEDBACK_TYPE_HAND_RAISE = 12
        const val COURSE_FEEDBACK_TYPE_HAND_PICK = 13
    }
}

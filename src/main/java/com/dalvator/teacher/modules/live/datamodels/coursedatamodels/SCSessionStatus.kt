/*
 * Holds one classroom session status and turns it into a single bracketed, comma-separated text
 * record through toString. Callers set the public mutable fields first, then call toString. The
 * order of values in the record comes from toString, not from the field order here; for example,
 * mAnswerMachineID is written right after mNumOfAnswerMachineChoices. After the scalar values come
 * one parenthesized group of black-room names and then one parenthesized group per SCUserStatus.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

/**
 * description：课堂状态报文实体类
 */
open class SCSessionStatus : SCStatusAction(SCAction.ACTION_COURSE_SESSION_STATUS) {
    var mCourseDurationInMinutes: Int = 0
    var mIsInOnSiteHomework: Boolean = false
    var mIsInAnswerMachine: Int = 0
    var mNumOfAnswerMachineChoices: Int = 0
    var mLargestIndexOfDrawingActions: Int = 0
    var mIsOnRandomSelector: Boolean = false
    var mAnswerMachineRemainderTime: Int = 0
    var mHomeWorkMachineRemainerTime: Int = 0
    var mOnsiteHomeworkID: Long = 0
    var mMaterialID: Long = 0
    var mPageNum: Int = 0
    var mMaxBlackboardPulledDown: Long = 0
    var mTeacherVideoMode: Int = 0
    var mPublicMessageAllowed: Boolean = false
    var mDrawingWidth: Int = 0
    var mDrawingHeight: Int = 0
    var mStudentPostMaterialEnabled: Boolean = false
    var mPostingUserID: Long = 0
    var mStudentPostMaterialActionID: Long = 0
    var mInstructionIndexForTopUp: Int = 0
    var mBlackboardLeftVal: Int = 0
    var mLiveClassType: String = "1"
    var mFreeSpeakingInClass: Boolean = true
    var mTeacherVideoScreenMode: Boolean = false
    var controllerID: Long = 0    //当前控制的老师
    var mAnswerMachineID: Long = 0
    var deviceType: Int = 1 //presenter 设备类型
    /**
     * Starts at -1 rather than 0, and is written unchanged into the record.
     */
    var mTimeOfCountDown: Int = -1   //倒计时值
    var mNumOfAnswerMachineNotice: Int = 0 //答题器公告

    //倒计时相关
    var timeCountDownState: Int = 0   // 倒计时状态
    var timeCountDownStyle: Int = 0   // 倒计时样式
    var timeCountTotalTime: Int = 0 // 倒计时的总时间
    var timeCountTitle: String = ""  // 倒计时的标题

    var mTeacherPlayMp3: Int = 0

    /**
     * Each entry becomes its own parenthesized group at the end of the record, in list order.
     */
    var mArrayOfStudentStatus = ArrayList<SCUserStatus>()
    /**
     * Names are joined inside one parenthesized group, in list order.
     */
    var mArrayOfInBlackRoomStudents = ArrayList<String>()



    override fun toString(): String {
        var allBlackRoomStudents = ""
        // Only the first name goes in without a leading comma, so ["a","b"] becomes "a,b".
        mArrayOfInBlackRoomStudents.forEachIndexed { index, s ->
            allBlackRoomStudents += if (index == 0) {
                s
            } else {
                ",$s"
            }
        }

        // The group is always written, even for an empty list. For example, ["a","b"] gives
        // ",(a,b)" and an empty list gives ",()".
        allBlackRoomStudents = ",($allBlackRoomStudents)"
        var allStudentStatus = ""
        // Each status adds a leading comma plus its own group, so an empty list adds nothing after
        // the black-room group.
        mArrayOfStudentStatus.forEach { status ->
            allStudentStatus += ",$status"
        }
        // The record always opens with the fixed values -1,109. Boolean flags are passed through
        // toInt(). timeCountTitle and mLiveClassType are inserted as raw text.
        var sum = ("[" + "-1,109" + "," + mCourseDurationInMinutes + "," + mIsInOnSiteHomework.toInt() + "," +
                mIsInAnswerMachine + "," + mNumOfAnswerMachineChoices + "," +
                mAnswerMachineID + "," + mLargestIndexOfDrawingActions + "," +mIsOnRandomSelector.toInt() + "," +
                mAnswerMachineRemainderTime + "," + mHomeWorkMachineRemainerTime + "," +
                mOnsiteHomeworkID + "," + mMaterialID + "," + mPageNum + "," +
                mMaxBlackboardPulledDown + "," + mTeacherVideoMode.toInt() + "," +
                mPublicMessageAllowed.toInt() + "," + mDrawingWidth + "," +
                mDrawingHeight + "," + mStudentPostMaterialEnabled.toInt() + "," +
                mPostingUserID + "," + mStudentPostMaterialActionID + "," +
                mInstructionIndexForTopUp + "," + mBlackboardLeftVal + "," +
                mLiveClassType + "," + mFreeSpeakingInClass.toInt() + "," +
                mTeacherVideoScreenMode.toInt() + "," +
                controllerID + "," + deviceType + "," + mTeacherPlayMp3 + "," + mTimeOfCountDown + ","
                + mNumOfAnswerMachineNotice + "," + timeCountDownState + ","
                + timeCountDownStyle + "," + timeCountTotalTime + "," + timeCountTitle +
                allBlackRoomStudents
                + allStudentStatus + "]")
        return sum

    }

    /**
     * One student's state, written by toString as an 11-value parenthesized group. mIsHandPicked
     * is the only var property and is written as a plain number.
     */
    data class SCUserStatus(val mUseID: Long,
                            val mIsVideoOn: Boolean,
                            val mIsAudioOn: Boolean,
                            val mIsWritingEnabled: Boolean,
                            val mIsHandRaised: Boolean,
                            var mIsHandPicked: Int,
                            val mIsInVideoRoom: Boolean,
                            val mIsRandomlyPicked: Boolean,
                            val mShouldVideoOn: Boolean,
                            val mShouldAudioOn: Boolean,
                            val mNickName: String) {
        override fun toString(): String {
            // Values are written in constructor order, booleans through toInt(), and the nickname
            // last as raw text.
            return "(" + mUseID + "," + mIsVideoOn.toInt() + "," + mIsAudioOn.toInt() + "," +
                    mIsWritingEnabled.toInt() + "," + mIsHandRaised.toInt() + "," +
                    mIsHandPicked + "," + mIsInVideoRoom.toInt() + "," +
                    mIsRandomlyPicked.toInt() + "," + mShouldVideoOn.toInt() + "," +
                    mShouldAudioOn.toInt() + "," + mNickName + ")"
        }
    }

}

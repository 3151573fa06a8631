package com.dalvator.teacher.modules.live.popovers

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNetworkStatsForPopover

// student name, is online, is speaking, is on stage, is painting, is allowed to post photo, num of gold, num of hand, num of hand to go
open class SCPopoverRequestDataStudentIcon(
    val mStudentName: String,
    val mStudentId: Long,
    val mIsOnline: Boolean,
    val mIsVoiceMuted: Boolean,
    val mIsVideoMuted: Boolean,
    val mIsOnStage: Boolean,
    val mIsWritingEnabled: Boolean,
    val mIsAllowedToPostPhoto: Boolean,
    val mIsAllowToWrite: Boolean,
    val mNumOfHandRaised: Int,
    val mNumOfHandPicked: Int,
    val mNumOfGold: Int,
    val mDeviceStr: String,
    val versionNeedsUpdate: Boolean,
    val mStudentBalance: Int,
    val mOverNetworkStats: SCNetworkStatsForPopover,
    var mClassType: String = "",
    var mIsInVideoRoom:Boolean,
    var mIsInBlackRoom:Boolean,
    val mPhoneNumber:String,
    val mIsShowPhone:Boolean,
    val mInBackgroundType:Long,//0:不在后台，1:小班课后台
    val mClassJoinedInMedia:Boolean,//学生是否在媒体房间
    val isPayForCommuniaction:Boolean
):SCPopoverRequestData()

/*
 * Wraps an Agora RTM client that logs a user in, joins two signaling channels for one course
 * schedule, and sends text or raw-byte messages to a whole channel or to a single peer.
 * initDataChannels must run first because it sets every lateinit field, creates the client and
 * both channels, and starts login. Both channels are joined only after login succeeds, and each
 * join reports back through the delegate with true for main and false for alt. leaveDataChannels
 * leaves and releases both channels, then logs out and releases the client. Each send result
 * overwrites the shared network-tense flag in SCDataModelBean.
 */
package com.dalvator.teacher.modules.live.communications.agora

import android.content.Context

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel

import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.SendMessageOptions

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean

class SCRTMCommon {
    /**
     * All six fields are set only in initDataChannels, so using any other method before it, or
     * after it returned -1, throws UninitializedPropertyAccessException.
     */
    private lateinit var mRtmClient: RtmClient
    internal lateinit var mMainDataChannel: RtmChannel
    private lateinit var mAltDataChannel: RtmChannel
    internal lateinit var mDataEventDelegate: SCRTMEventDelegate
    private lateinit var mMainChannelID: String
    private lateinit var mAltChannelID: String
    //信令初始化
    fun initDataChannels(context: Context,
                         agoraAppID: String,
                         rtmToken: String,
                         courseScheduleID: Long,
                         eventDelegate: SCRTMEventDelegate
                         ):Int {
        // Channel names come from the schedule ID; for 1024 they are "1024_rtm" and "1024_alt".
        mMainChannelID = courseScheduleID.toString() + "_rtm"
        mAltChannelID = courseScheduleID.toString() + "_alt"

        mDataEventDelegate = eventDelegate


        try {
            // If client creation throws, the method returns -1 before either channel is created.
            mRtmClient =  RtmClient.createInstance(context,
                agoraAppID,
                mDataEventDelegate.mRTMClientListener);
        } catch (e:Exception ) {
            Logger.d("load data channel error, "+ e)
            return -1;
        }
        Logger.d("SCRTMCommon Agora Rtm Version : " + RtmClient.getSdkVersion())

        // Both channels register the same channel listener from the delegate.
        mMainDataChannel = mRtmClient.createChannel(mMainChannelID, mDataEventDelegate.mRTMChannelListener)
        mAltDataChannel = mRtmClient.createChannel(mAltChannelID, mDataEventDelegate.mRTMChannelListener)
        // The login ID appends "_rtm" to the user ID, so user 42 logs in as "42_rtm", the same
        // form sendDataMessage builds for peer targets.
        val userIDStr: String = LoginManager.userId + "_rtm"
        // Login is asynchronous and joins happen only in its success callback, so a return of 0
        // means the client and channels were created, not that login or the joins succeeded.
        mRtmClient.login(rtmToken, userIDStr, object: ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_DURATION)
                Logger.d("LiveBroadcast: "+userIDStr + "  login onSuccess")
                joinMainDataChannel()
                joinAltDataChannel()

            }


            override fun onFailure(errorInfo: ErrorInfo?) {
                Logger.d("LiveBroadcast: "+userIDStr + ",login  onFailure $errorInfo")
                // On login failure neither channel is joined; the delegate is told and a failure
                // event is recorded.
                mDataEventDelegate.onConnectRTMFailure()

                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_FAILURE)

            }

        })


        return 0;
    }


    //退出
    fun leaveDataChannels() {
        // Each leave is asynchronous and its callbacks only log; release runs right after the
        // request without waiting for the result.
        mMainDataChannel.leave(object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                Logger.d("LiveBroadcast:mMainDataChannel.leave onSuccess")
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                Logger.d("LiveBroadcast:mMainDataChannel.leave onFailure")
            }

        })

        mMainDataChannel.release();

        mAltDataChannel.leave(object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                Logger.d("LiveBroadcast:mAltDataChannel.leave onSuccess")
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                Logger.d("LiveBroadcast:mAltDataChannel.leave onFailure")
            }

        })
        mAltDataChannel.release();

        // The client is logged out only after both channels have been released.
        mRtmClient.logout(object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                Logger.d("LiveBroadcast:mRtmClient.logout onSuccess")
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                Logger.d("LiveBroadcast:mRtmClient.logout onFailure")
            }

        })
        mRtmClient.release();
    }



    /*
     * Main 主房间
     * Alt    副房间
     */
    private fun joinMainDataChannel(){
        // The join start time is stored on the teacher session before the join request goes out.
        SCEventFeedBackModel.getTeacherSession().rtmMainChannelJoinStartTime = System.currentTimeMillis()

        SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_START_RTM_CONNECT_MAIN)

        mMainDataChannel.join(object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                // true tells the delegate this result is for the main channel.
                mDataEventDelegate.onDataChannelJoinSuccess(true)

                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_MAIN_SUCCESS)
                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_MAIN_SUCCESS_DURATION)

                // After joining, the current member list is replayed through onMemberJoined, so
                // members already present are handled like new arrivals; a null list is skipped.
                mMainDataChannel.getMembers(object : ResultCallback<List<RtmChannelMember?>> {
                    override fun onSuccess(members: List<RtmChannelMember?>?) {
                        if (members != null) {
                            for ( member in members) {
                                mDataEventDelegate.mRTMChannelListener.onMemberJoined(member)

                            }
                        }
                    }

                    override fun onFailure(errorInfo: ErrorInfo?) {
                        // A member-list failure has its own delegate callback and does not undo
                        // the successful join.
                        mDataEventDelegate.onMainDataChannelMemberListFailure()
                    }
                })

            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                mDataEventDelegate.onDataChannelJoinFailure(true)

                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_MAIN_FAILURE)
            }

        })
    }

    /**
     * Mirrors joinMainDataChannel but passes false to the delegate and does not fetch the member
     * list.
     */
    private fun joinAltDataChannel() {

        SCEventFeedBackModel.getTeacherSession().rtmAltChannelJoinStartTime = System.currentTimeMillis()

        SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_START_RTM_CONNECT_ALT)

        mAltDataChannel.join(object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                mDataEventDelegate.onDataChannelJoinSuccess(false)

                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_ALT_SUCCESS)
                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_ALT_SUCCESS_DURATION)

            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                mDataEventDelegate.onDataChannelJoinFailure(false)

                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_ALT_FAILURE)

            }

        })
    }

    //发送消息
    fun sendDataMessage(msgText: String, rawData: ByteArray?, thruMainChannel: Boolean, targetUserID: Long) {
        // Text is always set; raw bytes are attached only when non-null and non-empty.
        val message = mRtmClient.createMessage()
        message.text = msgText

        if (rawData != null && rawData.isNotEmpty()) {
            message.rawMessage = rawData
        }

        val dataChannel: RtmChannel = if (thruMainChannel) mMainDataChannel else mAltDataChannel
        // -1 means broadcast on the chosen channel; any other value is a user ID for a
        // peer-to-peer message.
        if (targetUserID == (-1L)) {
            dataChannel.sendMessage(message, object : ResultCallback<Void?> {
               override fun onSuccess(responseInfo: Void?) {
                    // The flag is overwritten by whichever send completes last, so it reflects
                    // only the most recent result.
                    SCDataModelBean.mIsNetworkTense = false
               }

               override fun onFailure(errorInfo: ErrorInfo?) {
                   SCDataModelBean.mIsNetworkTense = true
                   Logger.d("LiveBroadcast: GENERAL_AUDIENCE  data message failed")

               }

            })
        } else {

            val options = SendMessageOptions()
            // With offline messaging off, a peer that is not online is not sent the message later.
            options.enableOfflineMessaging = false
            // Target 42 becomes "42_rtm", matching the login ID format.
            val peerId : String = targetUserID.toString() + "_rtm"

            // Peer messages go through the client, not a channel, so thruMainChannel has no effect
            // here.
            mRtmClient.sendMessageToPeer(peerId, message, options, object : ResultCallback<Void?> {
                override fun onSuccess(responseInfo: Void?) {
                    SCDataModelBean.mIsNetworkTense = false
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    SCDataModelBean.mIsNetworkTense = true
                    Logger.d("LiveBroadcast: data message failed")
                }

            })
        }
    }
}

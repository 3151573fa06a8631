/*
 * Runs one RTM client with two data channels for a course schedule: a main channel and an
 * alternate channel. initDataChannels must run first, because it sets every lateinit field that
 * the other methods read. It creates the client and both channels, then logs in, and only a
 * successful login leads to joining the two channels. Join results and member lists go to the
 * shared delegate, and analytics events go to SCEventFeedBackModel. sendDataMessage sends through
 * either channel or to a single peer, and leaveDataChannels releases the channels and then the
 * client.
 */
package com.dalvator.teacher.modules.live.communications.wuji

import android.content.Context

import co.wuji.rtm.ErrorInfo
import co.wuji.rtm.ResultCallback
import co.wuji.rtm.RtmChannel
import co.wuji.rtm.RtmChannelMember
import co.wuji.rtm.RtmClient
import co.wuji.rtm.SendMessageOptions

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel

class SCWujiRTMCommon {
    private lateinit var mRtmClient: RtmClient
    /**
     * Filled by initDataChannels from the schedule id; for example, schedule 1024 gives "1024_rtm"
     * here and "1024_alt" for the alternate channel.
     */
    private lateinit var mMainChannelID: String
    private lateinit var mAltChannelID: String
    /**
     * Internal rather than private, so other code in the module can read the main channel
     * directly.
     */
    internal lateinit var mMainDataChannel: RtmChannel
    private lateinit var mAltDataChannel: RtmChannel

    internal lateinit var mDataEventDelegate: SCWuJiRTMEventDelegate


    /**
     * Returns -1 only when the client cannot be created, and in that case no channel is created. A
     * return of 0 means only that login was requested; whether login and the joins succeeded is
     * reported later through the delegate callbacks.
     */
    fun initDataChannels(context: Context, agoraAppID: String, rtmToken: String, courseScheduleID: Long, eventDelegate: SCWuJiRTMEventDelegate): Int {
        mMainChannelID = "${courseScheduleID}" + "_rtm"
        mAltChannelID = "${courseScheduleID}" + "_alt"

        mDataEventDelegate = eventDelegate
        try {
            mRtmClient = RtmClient.createInstance(context, agoraAppID, mDataEventDelegate.mRTMClientListener)
        } catch (e: Exception) {
            Logger.d("${RTM_LOG_TAG} load data channel error, $e")
            return -1
        }
        Logger.d("${RTM_LOG_TAG} SCRTMCommon Agora Rtm Version : " + RtmClient.getSdkVersion())
        // Both channels share one channel listener, so the same delegate object receives events
        // from either channel.
        mMainDataChannel = mRtmClient.createChannel(mMainChannelID, mDataEventDelegate.mRTMChannelListener)
        mAltDataChannel = mRtmClient.createChannel(mAltChannelID, mDataEventDelegate.mRTMChannelListener)

        // Login ids carry the "_rtm" suffix, and sendDataMessage uses the same format to address
        // peers.
        val selfUserID = "${LoginManager.userId}" + "_rtm"
        mRtmClient.login(rtmToken, selfUserID, object : ResultCallback<Void> {
            override fun onSuccess(responseInfo: Void?) {
                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_DURATION)
                Logger.d("${RTM_LOG_TAG} LiveBroadcast: $selfUserID  login onSuccess")
                // The two joins start one after the other without waiting on each other, so their
                // callbacks can arrive in either order.
                joinMainDataChannel()
                joinAltDataChannel()
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Logger.d("${RTM_LOG_TAG} LiveBroadcast: " + selfUserID + ",login  onFailure " + errorInfo)
                // After a failed login, neither channel is joined and the fields stay set, so
                // leaveDataChannels can still be called.
                mDataEventDelegate.onConnectRTMFailure()
                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_FAILURE)
            }
        })
        return 0
    }

    fun leaveDataChannels() {
        // Leave and logout are asynchronous, and release is called right after each request, so
        // their results are only logged. The order is main channel, alternate channel, then the
        // client.
        mMainDataChannel.leave(object : ResultCallback<Void> {
            override fun onSuccess(aVoid: Void?) {
                Logger.d("${RTM_LOG_TAG} LiveBroadcast:mMainDataChannel.leave onSuccess")
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Logger.d("${RTM_LOG_TAG} LiveBroadcast:mMainDataChannel.leave onFailure")
            }
        })
        mMainDataChannel.release()


        mAltDataChannel.leave(object : ResultCallback<Void> {
            override fun onSuccess(aVoid: Void?) {
                Logger.d("${RTM_LOG_TAG} LiveBroadcast:mAltDataChannel.leave onSuccess")
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Logger.d("${RTM_LOG_TAG} LiveBroadcast:mAltDataChannel.leave onFailure")
            }
        })
        mAltDataChannel.release()
        mRtmClient.logout(object : ResultCallback<Void> {
            override fun onSuccess(aVoid: Void?) {
                Logger.d("${RTM_LOG_TAG} LiveBroadcast:mRtmClient.logout onSuccess")
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Logger.d("${RTM_LOG_TAG} LiveBroadcast:mRtmClient.logout onFailure")
            }
        })
        mRtmClient.release()
    }

    private fun joinMainDataChannel() {
        // The start time is stored before join is called, so it is already recorded when either
        // join callback fires.
        SCEventFeedBackModel.getTeacherSession().rtmMainChannelJoinStartTime = System.currentTimeMillis()
        SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_START_RTM_CONNECT_MAIN)
        mMainDataChannel.join(object : ResultCallback<Void> {
            override fun onSuccess(aVoid: Void?) {
                // The boolean tells the delegate which channel is meant: true for main, false for
                // alternate.
                mDataEventDelegate.onDataChannelJoinSuccess(true)
                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_MAIN_SUCCESS)
                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_MAIN_SUCCESS_DURATION)
                // Only the main channel fetches its member list after joining. Each member is
                // passed through the listener's onMemberJoined, so members who were already
                // present take the same path as later arrivals. A null list is ignored.
                mMainDataChannel.getMembers(object : ResultCallback<List<RtmChannelMember>> {
                    override fun onSuccess(rtmChannelMembers: List<RtmChannelMember>?) {
                        // Report members already in the channel as joined
                        rtmChannelMembers?.let {
                            for (item in it) {
                                mDataEventDelegate.mRTMChannelListener.onMemberJoined(item)
                            }
                        }
                    }

                    override fun onFailure(errorInfo: ErrorInfo) {
                        mDataEventDelegate.onMainDataChannelMemberListFailure()
                    }
                })
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                mDataEventDelegate.onDataChannelJoinFailure(true)
                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_MAIN_FAILURE)
            }
        })
    }

    private fun joinAltDataChannel() {
        SCEventFeedBackModel.getTeacherSession().rtmAltChannelJoinStartTime = System.currentTimeMillis()
        SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_START_RTM_CONNECT_ALT)
        mAltDataChannel.join(object : ResultCallback<Void> {
            override fun onSuccess(aVoid: Void?) {
                // The alternate channel reports success without fetching members.
                mDataEventDelegate.onDataChannelJoinSuccess(false)
                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_ALT_SUCCESS)
                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_ALT_SUCCESS_DURATION)
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                mDataEventDelegate.onDataChannelJoinFailure(false)
                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_ALT_FAILURE)
            }
        })
    }

    fun sendDataMessage(msgText: String, rawData: ByteArray?, thruMainChannel: Boolean, targetUserID: Long) {
        val message = mRtmClient.createMessage()
        message.text = msgText
        // Raw bytes are attached only when present and non-empty; otherwise only the text is sent.
        if (rawData != null && rawData.isNotEmpty()) {
            message.rawMessage = rawData
        }
        val thisChannel = if (thruMainChannel) mMainDataChannel else mAltDataChannel
        // -1 sends to the whole channel, any other id sends peer-to-peer
        if (targetUserID == -1L) {
            thisChannel.sendMessage(message, object : ResultCallback<Void> {
                override fun onSuccess(aVoid: Void?) {
                    // Every send, whether to a channel or to a peer, writes this shared flag, so
                    // the most recent result decides it.
                    SCDataModelBean.mIsNetworkTense = false
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    SCDataModelBean.mIsNetworkTense = true
                    Logger.d("$RTM_LOG_TAG LiveBroadcast: GENERAL_AUDIENCE  data message failed")
                }
            })
        } else {
            // Peer sends have offline messaging turned off; channel sends pass no options.
            val options = SendMessageOptions()
            options.enableOfflineMessaging = false
            // The peer id uses the login format; for example, target 42 becomes "42_rtm".
            val p2pClientUid = "$targetUserID" + "_rtm"
            mRtmClient.sendMessageToPeer(p2pClientUid, message, options, object : ResultCallback<Void> {
                override fun onSuccess(aVoid: Void?) {
                    SCDataModelBean.mIsNetworkTense = false
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    SCDataModelBean.mIsNetworkTense = true
                    Logger.d("$RTM_LOG_TAG LiveBroadcast: data message failed")
                }
            })
        }
    }

    companion object {
        /**
         * Every log line in this class starts with this tag, and its trailing space separates it
         * from the message.
         */
        const val RTM_LOG_TAG = "WujiRTM "
    }
}

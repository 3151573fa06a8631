/*
 * Performs the same event fan-out as the Agora delegate, but implements the co.wuji.rtm listener
 * interfaces. It still feeds the SCDataEventHandlerInterface declared in the agora package. Client
 * and channel listener objects and the public on... methods share one handler list, walked in
 * registration order. Adding and removing handlers is not logged here, while member join and leave
 * events log the parsed id list. User ids come from the text before the first "_rtm" in the SDK's
 * peer or member id.
 */
package com.dalvator.teacher.modules.live.communications.wuji

import co.wuji.rtm.RtmChannelAttribute
import co.wuji.rtm.RtmChannelListener
import co.wuji.rtm.RtmChannelMember
import co.wuji.rtm.RtmClientListener
import co.wuji.rtm.RtmMessage
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.communications.agora.SCDataEventHandlerInterface
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel

class SCWuJiRTMEventDelegate {

    /**
     * Handlers in registration order. Duplicates are allowed and each copy is called.
     */
    private var mArrayOfHandlers = ArrayList<SCDataEventHandlerInterface>()

    fun addEventHandler(eventHandler: SCDataEventHandlerInterface) {
        mArrayOfHandlers.add(eventHandler)
    }

    fun removeEventHandler(eventHandler: SCDataEventHandlerInterface) {
        // Only the first equal entry is removed. An unknown handler leaves the list unchanged.
        mArrayOfHandlers.remove(eventHandler)
    }

    /**
     * Client-level listener. Each callback reads the current handler list at the moment it fires.
     */
    var mRTMClientListener = object : RtmClientListener {
        override fun onTokenExpired() {
            Logger.d("WujiRTM  LiveBroadcast:onTokenExpired ")
            for (eventHandler in mArrayOfHandlers) {
                eventHandler.onDataChannelTokenExpired()
            }
        }

        override fun onPeersOnlineStatusChanged(peers: MutableMap<String, Int>?) {
        }

        // Handlers hear the change first, then it is recorded as an EVENT_RTM_STATE_CHANGED
        // feedback event.
        override fun onConnectionStateChanged(state: Int, reason: Int) {
            Logger.d("WujiRTM  LiveBroadcast:onConnectionStateChanged state $state, reason $reason ")

            for (eventHandler in mArrayOfHandlers) {
                eventHandler.onStateChanged(state,reason)
            }

            val map = HashMap<String,String>()
            map["reason"] = reason.toString()
            map["state"] = state.toString()
            SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_STATE_CHANGED, map)
        }

        override fun onMessageReceived(message: RtmMessage?, peerId: String?) {
            if (message == null) { return }
            if (peerId == null) { return }
            for (eventHandler in mArrayOfHandlers) {
                // For example, "678_rtm" gives ["678", ""] and sender 678. A non-numeric prefix
                // makes toLong throw inside the loop, so later handlers are skipped.
                val userIDs = peerId.split("_rtm")
                if (userIDs.isEmpty()) { return }
                // Direct peer messages are always delivered as main-channel messages.
                eventHandler.onMessageArrivedFromMain(message.text,userIDs[0].toLong())
            }
        }

    }

    fun onConnectRTMFailure() {
        Logger.d("WujiRTM  LiveBroadcast:connectRTMFailure ")
        for (eventHandler in mArrayOfHandlers) {
            eventHandler.onConnectRTMFailure()
        }
    }

    var mRTMChannelListener = object : RtmChannelListener {
        override fun onMemberCountUpdated(memberCount: Int) {

        }

        override fun onAttributesUpdated(attributeList: MutableList<RtmChannelAttribute>?) {
        }

        override fun onMessageReceived(message: RtmMessage?, member: RtmChannelMember?) {
            if (message == null) { return }
            if (member == null) { return }
            for (eventHandler in mArrayOfHandlers) {
                val userIDs = member.userId.split("_rtm")
                if (userIDs.isEmpty()) { return }
                // The route is chosen by channel name. "_rtm" means main, with text only. "_alt",
                // checked only when "_rtm" is absent, means alt, with text plus raw bytes. Any
                // other channel's messages reach no handler.
                if (member.channelId.contains("_rtm")) {
                    eventHandler.onMessageArrivedFromMain(message.text, userIDs[0].toLong())
                } else if (member.channelId.contains("_alt")) {
                    eventHandler.onMessageArrivedFromAlt(message.text, message.rawMessage, userIDs[0].toLong())
                }
            }
        }

        override fun onMemberJoined(member: RtmChannelMember?) {

            if (member == null) { return }
            val userIDs = member.userId.split("_rtm")
            if (userIDs.isEmpty()) { return }
            // Logs the whole split list. For example, "42_rtm" logs [42, ] and dispatches 42.
            Logger.d("WujiRTM  onMemberJoined userIDs=${userIDs}")
            for (eventHandler in mArrayOfHandlers) {
                // The second argument is true only when the channel name contains "_rtm".
                eventHandler.onMemberJoined(userIDs[0].toLong(),member.channelId.contains("_rtm"))
            }
        }

        override fun onMemberLeft(member: RtmChannelMember?) {
            if (member == null) { return }
            val userIDs = member.userId.split("_rtm")
            if (userIDs.isEmpty()) { return }
            // Same parsing and main-channel flag as onMemberJoined, logged before dispatch.
            Logger.d("WujiRTM  onMemberLeft userIDs=${userIDs}")
            for (eventHandler in mArrayOfHandlers) {
                eventHandler.onMemberLeft(userIDs[0].toLong(),member.channelId.contains("_rtm"))
            }
        }
    }

    /**
     * Forwards a join outcome to all handlers, keeping the main or alternate flag as given.
     */
    fun onDataChannelJoinSuccess(isMainChannel:Boolean) {
        Logger.d("WujiRTM  LiveBroadcast:onDataChannelJoinSuccess ")
        for (eventHandler in mArrayOfHandlers) {
            eventHandler.onJoinDataChannelSuccess(isMainChannel)
        }
    }

    fun onDataChannelJoinFailure(isMainChannel:Boolean) {
        Logger.d("WujiRTM  LiveBroadcast:onDataChannelJoinFailure ")
        for (eventHandler in mArrayOfHandlers) {
            eventHandler.onJoinDataChannelFailure(isMainChannel)
        }
    }

    /**
     * Dispatches the main channel's member-list failure to all handlers.
     */
    fun onMainDataChannelMemberListFailure() {
        Logger.d("WujiRTM  LiveBroadcast:onMainDataChannelMemberListFailure ")
        for (eventHandler in mArrayOfHandlers) {
            eventHandler.onGetMainChannelMemberListFailure()
        }
    }
}

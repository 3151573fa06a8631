/*
 * Forwards real-time messaging SDK callbacks and connection results to every registered
 * SCDataEventHandlerInterface. Two listener objects implement the SDK's client and channel
 * listener interfaces. The public on... methods report join, connect and member-list results. All
 * of these share one handler list and walk it in registration order. Sender and member ids are
 * turned into a numeric user id by keeping the text before the first "_rtm".
 */
package com.dalvator.teacher.modules.live.communications.agora

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage

class SCRTMEventDelegate {

    /**
     * Registration order is the call order for every dispatch loop below. Duplicates are kept, so
     * a handler added twice is called twice.
     */
    private var mArrayOfHandlers = ArrayList<SCDataEventHandlerInterface>()

    fun addEventHandler(eventHandler: SCDataEventHandlerInterface) {
        mArrayOfHandlers.add(eventHandler)
        Logger.d("LiveBroadcast:addEventHandler: num of RTM data event handler - ${mArrayOfHandlers.size}")
    }

    fun removeEventHandler(eventHandler: SCDataEventHandlerInterface) {
        // ArrayList.remove drops only the first matching entry. Removing a handler that was never
        // added is a no-op.
        mArrayOfHandlers.remove(eventHandler)
        Logger.d("LiveBroadcast:removeEventHandler: num of RTM data event handler - ${mArrayOfHandlers.size}")
    }

    /**
     * Client-level callbacks. The loops read the handler list when each event fires, so handlers
     * added after this object is created still receive events.
     */
    var mRTMClientListener = object : RtmClientListener {
        override fun onTokenExpired() {
            Logger.d("LiveBroadcast:onTokenExpired ")
            for (eventHandler in mArrayOfHandlers) {
                eventHandler.onDataChannelTokenExpired()
            }
        }

        // Peer online status is not forwarded to handlers.
        override fun onPeersOnlineStatusChanged(peers: MutableMap<String, Int>?) {
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            Logger.d("LiveBroadcast:onConnectionStateChanged state $state, reason $reason ")

            for (eventHandler in mArrayOfHandlers) {
                eventHandler.onStateChanged(state,reason)
            }

            // After the handlers are told, the same state and reason are also reported, as
            // strings, under EVENT_RTM_STATE_CHANGED.
            val map = HashMap<String,String>()
            map["reason"] = reason.toString()
            map["state"] = state.toString()
            SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_STATE_CHANGED, map)
        }

        override fun onMessageReceived(message: RtmMessage?, peerId: String?) {
            if (message == null) { return }
            if (peerId == null) { return }
            for (eventHandler in mArrayOfHandlers) {
                // The sender id is the text before the first "_rtm". For example, "12345_rtm"
                // splits to ["12345", ""] and yields 12345. A prefix that is not a number makes
                // toLong throw.
                val userIDs = peerId.split("_rtm")
                if (userIDs.isEmpty()) { return }
                // Peer-to-peer messages always go to the main-channel path, with text only.
                eventHandler.onMessageArrivedFromMain(message.text,userIDs[0].toLong())
            }
        }

    }

    fun onConnectRTMFailure() {
        Logger.d("LiveBroadcast:connectRTMFailure ")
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
                // The channel name picks the route. A name containing "_rtm" goes to the main
                // handler with text only. Otherwise a name containing "_alt" goes to the alt
                // handler with text and raw bytes. A name with neither is dropped, and one with
                // both counts as main.
                if (member.channelId.contains("_rtm")) {
                    eventHandler.onMessageArrivedFromMain(message.text, userIDs[0].toLong())
                } else if (member.channelId.contains("_alt")) {
                    eventHandler.onMessageArrivedFromAlt(message.text, message.rawMessage, userIDs[0].toLong())
                }
            }
        }

        override fun onMemberJoined(member: RtmChannelMember?) {
            if (member == null) { return }
            // Unlike the message paths, the id is parsed once before the loop. The boolean tells
            // handlers whether the member is in the main channel.
            val userIDs = member.userId.split("_rtm")
            if (userIDs.isEmpty()) { return }
            for (eventHandler in mArrayOfHandlers) {
                eventHandler.onMemberJoined(userIDs[0].toLong(),member.channelId.contains("_rtm"))
            }
        }

        override fun onMemberLeft(member: RtmChannelMember?) {
            if (member == null) { return }
            // Same id parsing and main-channel flag as onMemberJoined.
            val userIDs = member.userId.split("_rtm")
            if (userIDs.isEmpty()) { return }
            for (eventHandler in mArrayOfHandlers) {
                eventHandler.onMemberLeft(userIDs[0].toLong(),member.channelId.contains("_rtm"))
            }
        }

    }

    /**
     * Reports a channel join result from outside the SDK listeners, passing isMainChannel through
     * unchanged.
     */
    fun onDataChannelJoinSuccess(isMainChannel:Boolean) {
        Logger.d("LiveBroadcast:onDataChannelJoinSuccess ")
        for (eventHandler in mArrayOfHandlers) {
            eventHandler.onJoinDataChannelSuccess(isMainChannel)
        }
    }

    fun onDataChannelJoinFailure(isMainChannel:Boolean) {
        Logger.d("LiveBroadcast:onDataChannelJoinFailure ")
        for (eventHandler in mArrayOfHandlers) {
            eventHandler.onJoinDataChannelFailure(isMainChannel)
        }
    }

    /**
     * Only the main channel's member-list failure has a dispatch method.
     */
    fun onMainDataChannelMemberListFailure() {
        Logger.d("LiveBroadcast:onMainDataChannelMemberListFailure ")
        for (eventHandler in mArrayOfHandlers) {
            eventHandler.onGetMainChannelMemberListFailure()
        }
    }
}

/*
 * Converts between lists of live-class actions and the JSON text sent over the data channel.
 * packMessage joins the actions' string forms, tags them with a meta type taken from the first
 * action, and wraps them with a receipt ID and a send timestamp in an SCActionPacket serialized by
 * Gson; packBinaryPartition wraps a ready-made string the same way. The unpack methods reverse
 * this: they reject oversized or incomplete text, parse the packet, then dispatch on its meta type
 * to the action factories. constructionActionFromStr picks the factory for each action from its
 * type code. The only mutable state is the last send timestamp, which both pack methods share.
 */
package com.dalvator.teacher.modules.live.communications

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlAnswerMachineAnswer
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlBulkMessage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlRaiseHand
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlRequestBulkData
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlStudentEnterBackground
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlStudentEnterForeground
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlStudentJoinClass
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlStudentLeaveClass
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionDrawImage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionLine
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionMoveUpDown
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSave
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSelectMaterial
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionTurnPage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCPrivateMessageAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCPublicMessageAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStatusAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStatusActionCameraVideo
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStatusFallback
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStatusUserResponse
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStudentDurationAction

class SCMessagePackagingService {
    /**
     * Last value handed out by getTimeStampForSending; because it starts at 0, the first call
     * takes the clock value.
     */
    private var mLastSentTimeStamp : Long = 0
    companion object {
        /**
         * Meta types written into a packet's type field. The same constants are used when packing
         * and when dispatching on unpack, so changing a value changes both what is written and
         * what is accepted.
         */
        const val MESSAGE_META_FOR_DRAWING : Int = 0
        const val MESSAGE_META_FOR_STATUS : Int = 1
        const val MESSAGE_META_FOR_PRIVATE_MSG : Int = 2
        const val MESSAGE_META_FOR_CONTROL : Int = 3
        const val MESSAGE_META_ONSITE_HOMEWORK_MSG : Int = 4
        const val MESSAGE_META_FOR_PUBLIC_MESSAGE : Int = 5
        const val MESSAGE_META_FOR_PARTITION_BINARY : Int = 6
        const val MESSAGE_META_FOR_STUDENT_DURATION : Int = 7
    }

    /**
     * One Gson instance serves every pack and unpack call.
     */
    private val mGson = Gson()

    /**
     * Returns null for an empty list. Otherwise returns one JSON packet whose meta type and
     * receipt ID come from the first action alone; the later actions' kinds and receipt IDs are
     * not consulted.
     */
    fun packMessage(actionArrayBePacked : ArrayList<SCAction>) : String? {

        if(actionArrayBePacked.size == 0) return null


        var messageType = MESSAGE_META_FOR_DRAWING;

        // An action matching none of these classes keeps the drawing meta type set above.
        if(actionArrayBePacked[0] is SCDrawingAction)
            messageType = MESSAGE_META_FOR_DRAWING
        else if(actionArrayBePacked[0] is SCStatusAction) {
            messageType = MESSAGE_META_FOR_STATUS
        } else if(actionArrayBePacked[0] is SCPrivateMessageAction) {
            messageType = MESSAGE_META_FOR_PRIVATE_MSG
        } else if(actionArrayBePacked[0] is SCControlAction) {
            messageType = MESSAGE_META_FOR_CONTROL
        } else if(actionArrayBePacked[0] is SCPublicMessageAction) {
            messageType = MESSAGE_META_FOR_PUBLIC_MESSAGE
        }

        // Checked after the chain so that it overrides whatever type the chain chose: a bulk
        // message is always sent under the drawing meta type.
        if(actionArrayBePacked[0] is SCControlBulkMessage) {
            messageType = MESSAGE_META_FOR_DRAWING
        }


        // Joins each action's string form with commas, so actions rendering as A and B give "A,B".
        // While the text built so far is shorter than two characters it is replaced rather than
        // appended to, which keeps a leading comma out.
        var subMessage : String = ""
        for(action in actionArrayBePacked) {
            if(subMessage.length < 2) {
                subMessage = action.toString()
            } else {
                subMessage += "," + action.toString()
            }
        }

        // Arguments are positional: message text, meta type, receipt ID, then a timestamp strictly
        // later than any earlier packet from this instance.
        val currentSCActionPacket: SCActionPacket = SCActionPacket(subMessage,
            messageType,
            actionArrayBePacked[0].mReceiptID,
            getTimeStampForSending()
        )

        val packedMessage : String = mGson.toJson(currentSCActionPacket)

        // Status packets are logged in full at verbose level.
        if(actionArrayBePacked[0] is SCStatusAction) {
            Logger.v("Session Status: " + packedMessage)
        }


        return packedMessage
    }



    /**
     * Wraps a preformatted partition description under the binary-partition meta type.
     * unpackMessageWithRawData reads it back and attaches the raw bytes passed alongside it.
     */
    fun packBinaryPartition(nakedString : String, receiptID : Long) : String {

        val currentSCActionPacket: SCActionPacket = SCActionPacket(nakedString,
            MESSAGE_META_FOR_PARTITION_BINARY,
            receiptID,
            getTimeStampForSending()
        )

        return mGson.toJson(currentSCActionPacket)
    }


    /**
     * The actions of a data-channel message, unpacked as unpackMessage does, with no sender
     * (user ID 0); null when the message cannot be unpacked. isDrawing tells drawing messages from
     * control messages; both are unpacked the same way.
     */
    fun unpackMessage(isDrawing: Boolean, strFromNetwork: String): ArrayList<SCAction>? {
        return unpackMessage(strFromNetwork, 0)?.mActionArray
    }

    /**
     * Returns null when the text is over 20000 characters, lacks any of the four field names,
     * fails JSON parsing or parses to null. Otherwise it returns an SCActionsFromNet, whose action
     * list may be empty for an unknown meta type or when no action could be built. The sender ID
     * is the caller's; the time, type and receipt come from the packet.
     */
    fun unpackMessage(strFromNetwork :String, fromUserID: Long) : SCActionsFromNet? {

        //Simple error handling first.

        if(strFromNetwork.length > 20000) {
            Logger.e("LiveBroadcast: message is  " + strFromNetwork + ", from " + fromUserID + ", message length " + strFromNetwork.length + ",message too large")
            return null
        }

        // A cheap text check before Gson runs. It only tests that each name occurs somewhere in
        // the text, not that it is a key, so parsing can still fail below.
        if(!strFromNetwork.contains("scMsg") ||
            !strFromNetwork.contains("scType") ||
            !strFromNetwork.contains("scRec") ||
            !strFromNetwork.contains("scTm")) {
            Logger.e("LiveBroadcast: message is  " + strFromNetwork + ", from " + fromUserID + ", message length " + strFromNetwork.length + ",does not contain scMsg, scType, scRec, or scTm")
            return null
        }

        val unpackedSCActionPacket : SCActionPacket?

        try {
            unpackedSCActionPacket = mGson.fromJson<SCActionPacket>(strFromNetwork, SCActionPacket::class.java)
        } catch (e: JsonSyntaxException) {
            Logger.e("LiveBroadcast: message is  " + strFromNetwork + ",from " + fromUserID + ", message length " + strFromNetwork.length + ",Jason parsing error")
            return null
        }

        // fromJson can yield null rather than throw, so a null packet is rejected here as well.
        if(unpackedSCActionPacket == null) {
            Logger.e("LiveBroadcast: message is  " + strFromNetwork + ",from " + fromUserID + ", message length " + strFromNetwork.length + ",Jason parsing returns NULL")
            return null
        }

        val msgContainer : ArrayList<SCAction> = ArrayList<SCAction>()


        when(unpackedSCActionPacket.scType) {

            // These four meta types share one format: bracketed action strings in sequence.
            MESSAGE_META_FOR_DRAWING,
            MESSAGE_META_FOR_STATUS ,
            MESSAGE_META_FOR_CONTROL,
            MESSAGE_META_ONSITE_HOMEWORK_MSG -> {
                // For scMsg "[a,1],[b,2]", splitting on "]" gives "[a,1", ",[b,2" and "". Keeping
                // the text after the last "[" leaves "a,1", "b,2" and "", and
                // constructionActionFromStr rejects the empty one.
                val messageArray : List<String> = unpackedSCActionPacket.scMsg.split(("]"))

                for(messageStr in messageArray) {
                    val strForConstrcut : List<String> = messageStr.split("[")
                    if(strForConstrcut.size > 0) {
                        val newAction : SCAction? = constructionActionFromStr(strForConstrcut[strForConstrcut.size-1] , fromUserID)
                        // Pieces with an unknown type code, or whose factory returns null, are
                        // dropped, so one bad action does not discard the rest of the packet.
                        if(newAction != null) {
                            msgContainer.add(newAction)
                        }
                    }
                }
            }

            // A private message is the whole scMsg with no brackets, and this is the only factory
            // that is given the sender ID.
            MESSAGE_META_FOR_PRIVATE_MSG -> {
                val newAction : SCPrivateMessageAction? = SCPrivateMessageAction.privateMessageFromString(unpackedSCActionPacket.scMsg, fromUserID)
                if(newAction != null) {
                    msgContainer.add(newAction)
                }
            }

            MESSAGE_META_FOR_PUBLIC_MESSAGE -> {
                val newAction : SCPublicMessageAction? = SCPublicMessageAction.publicMessageFromString(unpackedSCActionPacket.scMsg)
                if(newAction != null) {
                    msgContainer.add(newAction)
                }

            }

            // Student-duration packets also use the whole scMsg as a single action string.
            MESSAGE_META_FOR_STUDENT_DURATION -> {
                val newAction : SCStudentDurationAction? = SCStudentDurationAction.studentDurationActionFromString(unpackedSCActionPacket.scMsg)
                if(newAction != null) {
                    msgContainer.add(newAction)
                }

            }
            else -> {

                // Unknown meta types, including the binary-partition type, are logged but still
                // yield a result with an empty action list.
                Logger.e("LiveBroadcast: message is  " + strFromNetwork + ",from " + fromUserID + ", message length " + strFromNetwork.length + ",meta type is not valid")

            }
        }


        return SCActionsFromNet(msgContainer,
            fromUserID,
            unpackedSCActionPacket.scTm,
            unpackedSCActionPacket.scType,
            unpackedSCActionPacket.scRec)
    }

    /**
     * Runs the same validation as unpackMessage but accepts only the binary-partition meta type.
     * For that type, the partition parsed from scMsg gets rawData attached, which may be null. Any
     * other type is logged and returns null.
     */
    fun unpackMessageWithRawData(strFromNetwork :String,rawData: ByteArray?,  fromUserID: Long) : SCBinPartPackFromRemote? {
        if(strFromNetwork.length > 20000) {
            Logger.e("LiveBroadcast: message is  " + strFromNetwork + ", from " + fromUserID + ", message length " + strFromNetwork.length + ",message too large")
            return null
        }

        if(!strFromNetwork.contains("scMsg") ||
            !strFromNetwork.contains("scType") ||
            !strFromNetwork.contains("scRec") ||
            !strFromNetwork.contains("scTm")) {
            Logger.e("LiveBroadcast: message is  " + strFromNetwork + ", from " + fromUserID + ", message length " + strFromNetwork.length + ",does not contain scMsg, scType, scRec, or scTm")
            return null
        }

        val unpackedSCActionPacket : SCActionPacket?

        try {
            unpackedSCActionPacket = mGson.fromJson<SCActionPacket>(strFromNetwork, SCActionPacket::class.java)
        } catch (e: JsonSyntaxException) {
            Logger.e("LiveBroadcast: message is  " + strFromNetwork + ",from " + fromUserID + ", message length " + strFromNetwork.length + ",Jason parsing error")
            return null
        }

        if(unpackedSCActionPacket == null) {
            Logger.e("LiveBroadcast: message is  " + strFromNetwork + ",from " + fromUserID + ", message length " + strFromNetwork.length + ",Jason parsing returns NULL")
            return null
        }

        var binaryPart : SCBinaryPartition? = null


        when(unpackedSCActionPacket.scType) {
            MESSAGE_META_FOR_PARTITION_BINARY -> {
                binaryPart = SCBinaryPartition.apartStrToPartition(unpackedSCActionPacket.scMsg)
                binaryPart.partitionRawData = rawData
            }
            else -> {
                Logger.e("LiveBroadcast: message is  " + strFromNetwork + ",from " + fromUserID + ", message length " + strFromNetwork.length + ",meta type is not valid")
            }

        }

        if(binaryPart != null) {
            return SCBinPartPackFromRemote(binaryPart,
                fromUserID,
                unpackedSCActionPacket.scTm,
                unpackedSCActionPacket.scType,
                unpackedSCActionPacket.scRec)
        }
        return null

    }


    /**
     * Reads the type code from the second comma-separated field and passes the whole string, not
     * just the remaining fields, to the matching factory; for "x,5,y" the code is 5. Returns null
     * for an empty string, fewer than two fields or a non-integer code, so myToInt only ever
     * receives parseable text.
     */
    private fun constructionActionFromStr(actionStr: String, fromUserID: Long) : SCAction? {
        if(actionStr.length == 0) return null
        val actionStrArray : List<String> = actionStr.split(",")
        if(actionStrArray.size < 2) return null
        if(actionStrArray[1].toIntOrNull() == null) return null
        when(actionStrArray[1].myToInt(-1)) {

            //drawing message
            SCAction.DRAWING_DRAW_LINE -> return SCDrawingActionLine.drawLineFromStrTrace(actionStr)

            SCAction.DRAWING_STORE_CURRENT_PAINTING -> return SCDrawingActionSave.saveFromStr(actionStr)

            SCAction.DRAWING_SELECT_MATERIAL -> return SCDrawingActionSelectMaterial.selectionMaterialFromStr(actionStr)

            SCAction.DRAWING_TURN_PAGE -> return SCDrawingActionTurnPage.turnPageFromStr(actionStr)

            SCAction.DRAWING_UPDOWN_WITHIN_PAGE -> return SCDrawingActionMoveUpDown.upDownFromStr(actionStr)

            SCAction.DRAWING_DRAW_IMAGE -> return SCDrawActionDrawImage.drawImageFromString(actionStr)

            //status message
            SCAction.ACTION_STUDENT_STATUS_RESPONSE -> return SCStatusUserResponse.userStatusResponseFromString(actionStr)

            SCAction.ACTION_FALLBACK_STATUS -> return SCStatusFallback.fallbackStatusFromString(actionStr)

            SCAction.ACTION_CAMERA_VIDEO_STATUS -> return SCStatusActionCameraVideo.cameraVideoStatusFromString(actionStr)

            //control messages
            SCAction.ACTION_STUDENT_JOIN_CLASS -> return SCControlStudentJoinClass.joinClassFromString(actionStr)

            SCAction.ACTION_STUDENT_LEAVE_CLASS -> return SCControlStudentLeaveClass.leaveClassFromString(actionStr)

            SCAction.ACTION_RAISE_HAND -> return SCControlRaiseHand.raiseHandFromString(actionStr)

            SCAction.ACTION_ANSWER_MACHINE_ANSWER -> return SCControlAnswerMachineAnswer.answerMachineAnswerFromString(actionStr)

            SCAction.ACTION_REQUEST_PAST_DRAWING_DATA -> return SCControlRequestBulkData.requestBulkDataFromString(actionStr)

            SCAction.ACTION_USER_ENTER_BACKGROUND -> return SCControlStudentEnterBackground.enterBackgroundFromString(actionStr)

            SCAction.ACTION_USER_ENTER_FOREGROUND -> return SCControlStudentEnterForeground.enterForegroundFromString(actionStr)

            else -> {
                // Unrecognized codes are logged at debug level only; toInt cannot fail here
                // because the field was checked above.
                Logger.d("LiveBroadcast: message type " + actionStrArray[1].toInt() + " from " + fromUserID + " not parsed")
                return null
            }
        }
    }

    /**
     * Returns a strictly increasing value per instance: the clock when it has moved past the last
     * value, otherwise the last value plus one. Two calls while the clock reads 1000 give 1000 and
     * 1001, and a third gives 1002.
     */
    private fun getTimeStampForSending() : Long {
        val retValue : Long = System.currentTimeMillis()

        if(retValue > mLastSentTimeStamp) {
            mLastSentTimeStamp = retValue

            return mLastSentTimeStamp
        } else {
            mLastSentTimeStamp = mLastSentTimeStamp + 1
            return mLastSentTimeStamp
        }
    }
}

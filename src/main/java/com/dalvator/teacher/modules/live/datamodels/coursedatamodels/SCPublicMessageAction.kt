/*
 * Converts public chat messages between a delimited text form and SCInClassMessage records held in
 * a list. The one-argument factory parses the index stamp, user ID, sequence number and body out
 * of received text. The three-argument factory wraps a body with a given sender ID and name. Each
 * factory returns an action of type 129 holding one record, or null on bad input. toString joins
 * the records back into the text form.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.extensions.myToLong
import com.dalvator.common.utils.Logger

open class SCPublicMessageAction(actionType: Int) : SCAction(actionType) {

    var mArrayOfPublicMessages = ArrayList<SCInClassMessage>()

    companion object {
        fun publicMessageFromString(actionString: String): SCPublicMessageAction? {
            /*
            * A public message consists of a string containing
            * <IndexStamp>,<UserID>,<SequenceNumber>,&#12&+-X? + <Message Body>
            * */
            val stringSplitByMarker = actionString.split("&#12&+-X?")
            // Only the first two marker-separated pieces are used, so a body that contains the
            // marker keeps only the text before its next occurrence.
            if (stringSplitByMarker.size < 2)
                return null

            val metaDataString = stringSplitByMarker[0]
            val stringSplitByComma = metaDataString.split(",")
            // Example: "12,7,3," splits into ["12","7","3",""], four pieces, which passes; pieces
            // after the third are ignored.
            if (stringSplitByComma.size < 3)
                return null
            val indexOfBadNumber = indexOfFirstNonNumeric(stringSplitByComma, 0, 2)
            // A returned index names a metadata piece that failed the numeric check, so parsing
            // stops with a log line and null.
            if (indexOfBadNumber != null) {
                Logger.d("LiveBroadcast: " + indexOfBadNumber + " of " + actionString + " is non numeric")
                return null
            }
            val publicMessageAction = SCPublicMessageAction(129)

            val publicMessage = SCInClassMessage().apply {
                mIndexStamp = stringSplitByComma[0].toLong()
                mFromUserID = stringSplitByComma[1].toLong()
                mFromSeqNum = stringSplitByComma[2].myToLong(0L)
                mAlreadyRead = false
                mReceivingTimeStamp = System.currentTimeMillis()
                mMessageBody = stringSplitByMarker[1]
            }

            publicMessageAction.mArrayOfPublicMessages.add(publicMessage)

            return publicMessageAction
        }

        fun publicMessageFromString(actionString: String, fromUserID: Long, fromUserName: String): SCPublicMessageAction? {
            if (actionString.length < 1)
                return null

            val publicMessage = SCInClassMessage().apply {
                mMessageBody = actionString
                mAlreadyRead = false
                mFromUserID = fromUserID
                mFromUserName = fromUserName
                mReceivingTimeStamp = System.currentTimeMillis()
            }
            val publicMessageAction = SCPublicMessageAction(129)
            publicMessageAction.mArrayOfPublicMessages.add(publicMessage)

            return publicMessageAction
        }
    }

    override fun toString(): String {
        var string = ""
        for (message in mArrayOfPublicMessages) {
            // The first record always yields more than two characters (three numbers, three
            // commas, the marker), so this test is true for every record after the first, which
            // puts the separator between records.
            if (string.length > 2) {
                string += "!;<&8&yc$"
                // Example output for two records: "1,2,3,&#12&+-X?hi!;<&8&yc$4,5,6,&#12&+-X?yo".
                string += message.mIndexStamp.toString() + "," + message.mFromUserID.toString() + "," + message.mFromSeqNum.toString() + "," + "&#12&+-X?" + message.mMessageBody
            } else {
                string = message.mIndexStamp.toString() + "," + message.mFromUserID.toString() + "," + message.mFromSeqNum.toString() + "," + "&#12&+-X?" + message.mMessageBody
            }
        }
        // An empty list gives "".
        return string
    }

}

/*
 * Turns a non-empty text into a private-message action: the factory wraps it in an unread
 * SCInClassMessage stamped with the sender ID and the current time. It then attaches that message
 * to an action of type 118, and toString returns just the body.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

open class SCPrivateMessageAction(actionType: Int) : SCAction(actionType) {

    /**
     * Set only by the factory; reading it, or calling toString, on an instance built directly
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mPrivateMessage: SCInClassMessage

    companion object {

        fun privateMessageFromString(actionString: String, fromUserID: Long): SCPrivateMessageAction? {
            if (actionString.length < 1)
                return null
            val privateMessage = SCInClassMessage().apply {
                mMessageBody = actionString
                mAlreadyRead = false
                mFromUserID = fromUserID
                mReceivingTimeStamp = System.currentTimeMillis()
            }

            val privateMessageAction = SCPrivateMessageAction(118)
            privateMessageAction.mPrivateMessage = privateMessage

            return privateMessageAction
        }
    }

    override fun toString(): String {
        return mPrivateMessage.mMessageBody  // So that toString returns the string to send out
    }
}

/*
 * Collects student messages and app prompt messages into two separate lists. Each list is created
 * on its first add and stays null until then, so readers must handle null as well as empty.
 */
package com.dalvator.teacher.modules.live.panels.message

import java.util.ArrayList

class SCMessageManager {
    var mStudentMessage: ArrayList<SCStudentMessage>? = null
    var mPromptMessage: ArrayList<SCMessageBean>? = null

    companion object {
        const val MESSAGE_TYPE_STUDENT_MESSAGE = 2
        const val MESSAGE_TYPE_APP_MESSAGE = 3

        const val STUDENT_MESSAGE_TYPE_RAISE_HAND = 4
        const val STUDENT_MESSAGE_TYPE_PRIVATE_MESSAGE = 5
    }

    /**
     * Parameters are reordered for the SCStudentMessage constructor, with type and time before
     * message. messageType is stored unchecked, so any value other than 4 shows as a private
     * message in the adapter.
     */
    fun addStudentMessage(userId: Long, userName: String, message: String, messageType: Int, messageTime: Long) {
        if (mStudentMessage == null) {
            mStudentMessage = ArrayList()
        }
        mStudentMessage!!.add(
            SCStudentMessage(
                userId,
                userName,
                messageType,
                messageTime,
                message
            )
        )
    }

    fun addAppMessage(message: String, time: String) {
        if (mPromptMessage == null) {
            mPromptMessage = ArrayList()
        }
        mPromptMessage!!.add(SCMessageBean(message, time, false))
    }

    /**
     * Clears contents but keeps the list objects; a list never created stays null.
     */
    fun clearAllMessage() {
        mStudentMessage?.clear()

        mPromptMessage?.clear()
    }
}

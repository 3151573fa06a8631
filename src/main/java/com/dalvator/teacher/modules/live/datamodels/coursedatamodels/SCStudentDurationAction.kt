/*
 * Parses a four-field duration record into a key, an integer value and a combined "key_value"
 * label.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

open class SCStudentDurationAction : SCAction {
    var mKey: String = ""
    var mValue: Int = 0
    var mActionString: String = ""

    constructor(actionType: Int) : super(actionType)

    companion object {
        fun studentDurationActionFromString(str: String): SCStudentDurationAction? {
            val elements = str.split(",")
            // Exactly four fields are required. Both more and fewer return null.
            if (elements.size != 4) {
                return null
            }

            val action = SCStudentDurationAction(162)
            action.mKey = elements[2]
            // 去掉最后一个字符后解析数值
            action.mValue = elements[3].substring(0, elements[3].length - 1).toInt()
            action.mActionString = "${action.mKey}_${action.mValue}"

            return action
        }
    }
}

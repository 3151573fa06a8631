/*
 * Base for status actions. It passes the action type up and prints as an empty string.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

open class SCStatusAction : SCAction {
    constructor(actionType: Int) : super(actionType)

    override fun toString(): String {
        return ""
    }
}

/*
 * Status action carrying a preformatted new-student info string. The type defaults to the
 * new-student-join type, and the string prints inside brackets.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

open class SCStudentJoinAction constructor(actionType: Int = SCAction.ACTION_NEW_STUDENT_JOIN) : SCStatusAction(actionType) {
    var newStudentInfoStr : String = ""

    override fun toString(): String {
        return "[-1,$mActionType,$newStudentInfoStr]"
    }
}

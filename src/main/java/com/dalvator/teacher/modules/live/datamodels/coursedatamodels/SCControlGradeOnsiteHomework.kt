/*
 * Writes a grading action as [-1, type, target user ID, grade, homework ID]. For example, grade 4
 * for user 9 on homework 12 gives [-1,<type>,9,4,12].
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlGradeOnsiteHomework : SCControlAction(mActionType = SCAction.ACTION_JUDGE_ONSITE_HOMEWORK) {

    var mGrade: Int = 0
    var mOnsiteHomeworkID: Long = 0

    override fun toString(): String {
        return "[-1,$mActionType,$mTargetUserID,$mGrade,$mOnsiteHomeworkID]"
    }
}

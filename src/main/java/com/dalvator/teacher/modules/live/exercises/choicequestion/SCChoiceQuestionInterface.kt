/*
 * Declares four callbacks: two take a user id, one takes an entity id, and one takes nothing.
 */
package com.dalvator.teacher.modules.live.exercises.choicequestion

interface SCChoiceQuestionInterface {
    fun clickOnTheRewardStudents(userId: Long)
    fun clickStudentOnstage(userId: Long)
    fun completePracticeCallBack(mEntityId: Long)
    fun minimizeCallBack()
}

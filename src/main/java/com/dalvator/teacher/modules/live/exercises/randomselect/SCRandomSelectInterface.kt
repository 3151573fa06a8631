/*
 * Callbacks from the random picker view to its host for start, stop, close and up-stage actions.
 */
package com.dalvator.teacher.modules.live.exercises.randomselect

import com.dalvator.teacher.bean.ParticipantBean

interface SCRandomSelectInterface {
    fun onStopRandomSelect(student: ParticipantBean)
    fun onStartRandom(listOfIDs: ArrayList<String>)
    fun onCloseRandomSelect()
    fun onUpStageStudent(student: ParticipantBean)
}

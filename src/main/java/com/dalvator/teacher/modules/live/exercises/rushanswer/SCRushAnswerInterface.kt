/*
 * Callbacks through which a rush-answer panel reports round start, stop, the chosen user and
 * closing.
 */
package com.dalvator.teacher.modules.live.exercises.rushanswer

interface SCRushAnswerInterface {

    fun onStart()
    fun onStop()
    fun onSelectUser(userId: Long)
    fun onClose()

}

/*
 * Callbacks for cancelling, starting and stopping a voice recording.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.evaluation

interface OnRecordStateChangeListener {
    fun onCancelRecord()
    fun onStartRecord()
    fun onStopRecord()
}

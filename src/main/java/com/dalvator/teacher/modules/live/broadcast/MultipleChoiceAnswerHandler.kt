/*
 * Starts a multiple-choice question. When saveAndRevokeWriting reports that student writing was
 * revoked, a shade is shown on the drawing layout and the start is posted two seconds later on the
 * main thread.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.os.Handler
import android.os.Looper

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.draws.SCDrawLayout

internal class MultipleChoiceAnswerHandler(val popover: SCBroadCastPopoverInterface,
                                                                val activity: SCLiveBroadCastActivity)
    : (Int, List<String>, Int, Boolean) -> Unit {
    override fun invoke(optionsNumber: Int, rightAnswerNumbers: List<String>,
                        durationTime: Int, isAnswerPublic: Boolean) {
        if(popover.mMethodService.saveAndRevokeWriting(7)){
            //撤回学生的画笔
            val drawLayout:SCDrawLayout=activity.findViewById<SCDrawLayout>(R.id.drawingLayout)
            drawLayout.mDrawManager.enableDrawingShade(true,3,"暂时收回学生写板书的权限",2000)
            //延时操作
            val handler= Handler(Looper.getMainLooper())
            // The arguments go to the task unchanged; note that the answers come before the option
            // count here.
            handler.postDelayed(ChoiceQuestionStartTask(popover, rightAnswerNumbers, optionsNumber, durationTime, isAnswerPublic),2000)
        }else{
            // When saveAndRevokeWriting returns false, the question starts at once with no delay.
            popover.startChoiceQuestion(2, rightAnswerNumbers,optionsNumber,  durationTime, isAnswerPublic)
        }
    }
}

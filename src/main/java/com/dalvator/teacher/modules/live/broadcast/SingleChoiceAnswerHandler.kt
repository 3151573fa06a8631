/*
 * Starts a single-choice question, wrapping the one right answer in a list. If student writing was
 * revoked, it shows a shade and delays the start by two seconds on the main thread.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.os.Handler
import android.os.Looper

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.draws.SCDrawLayout

internal class SingleChoiceAnswerHandler(val popover: SCBroadCastPopoverInterface,
                                                                val activity: SCLiveBroadCastActivity)
    : (Int, String, Int) -> Unit {
    override fun invoke(optionsNumber: Int, singleRightAnswer: String, durationTime: Int) {
        if(popover.mMethodService.saveAndRevokeWriting(7)){
            //撤回学生的画笔
            val drawLayout:SCDrawLayout=activity.findViewById<SCDrawLayout>(R.id.drawingLayout)
            drawLayout.mDrawManager.enableDrawingShade(true,3,"暂时收回学生写板书的权限",2000)
            //延时
            val handler= Handler(Looper.getMainLooper())
            // The task is given this handler and reaches popover through it, so popover must stay
            // a public property.
            handler.postDelayed(SingleChoiceQuestionStartTask(this,singleRightAnswer, optionsNumber, durationTime),2000)
        }else{
            popover.startChoiceQuestion(1,listOf<String>(singleRightAnswer),optionsNumber,durationTime,false)
        }
    }


}

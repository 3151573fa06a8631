/*
 * Applies a material the teacher picked. For video or audio items it first asks whether to play
 * them. The decline button passes false to handleUserSelectedMaterial and the play button passes
 * true. Other items go straight through with the value held in isNeedUsed.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import kotlin.jvm.internal.Ref

class UseAddedMaterialAction constructor(private val activity: SCLiveBroadCastActivity, private val bean: MaterialBriefBean, private val isNeedUsed: Ref.BooleanRef) : () -> Unit {

    override fun invoke() {
        if (bean.isVideoOrAudio()){
            TwoButtonDialog(
                    activity,"",
                    "播放该文件？",
                    "不用了",
                    "好，播放",
                    false,
                    {
                        activity.handleUserSelectedMaterial(bean,false)
                    },
                    {
                        activity.handleUserSelectedMaterial(bean,true)
                    },
                    1,
                    R.color.main_blue)
        }else{
            // isNeedUsed is read only here, at invoke time, so changes made to it after
            // construction are used.
            activity.handleUserSelectedMaterial(bean,isNeedUsed.element)
        }
    }

}

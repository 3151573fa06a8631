/*
 * Binds an AudioFileBean to one list row: it sets the background shade, the delete icon, a minute
 * and second duration label, a frame-cycling play animation and the click handlers. setViewData
 * runs on every bind. It first cancels the animation job left from the previous bind, then starts
 * a new one only while the bean reports it is playing. Clicks only pass the bean to its own
 * optional callbacks, so playback and deletion are handled by whoever set those callbacks.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.tool.qa.bean.AudioFileBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

//设置音频
class AudioItemViewHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {
    companion object {
        @JvmField
        val layoutId = R.layout.item_of_local_audio_play
    }

    private val playAnimationIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.playAnimationIV)
    private val voiceDurationTime: TextView = rootView.findViewById(R.id.voiceDurationTime)
    private val deleteView: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.deleteBtn)
    /**
     * Animation coroutine from the last bind, kept so the next bind can cancel it.
     */
    private var playJob: Job? = null
    fun setViewData(bean: AudioFileBean) {

        if (bean.mIsGrayBg) {
            //灰色背景
            rootView.setBackgroundColor(mAdapter.context.getColorExt(R.color.white_f8f8f8))
        } else {
            //白色背景
            rootView.setBackgroundColor(mAdapter.context.getColorExt(R.color.white))
        }

        //设置删除标签
        if (bean.canDelete) {
            deleteView.beVisible()
        } else {
            deleteView.beGone()
        }

        // durationTime is treated as milliseconds. For example, 95000 gives 95 seconds, which is 1
        // minute and 35 seconds, shown as 1′35″.
        bean.durationTime?.let {
            val min = (it / 1000 / 60).toInt()
            val seconds = (it / 1000 % 60).toInt()
            val stringBuffer = StringBuffer()
            // A zero part is dropped, so 60000 shows only 1′.
            if (min > 0) {
                stringBuffer.append(min.toString() + "′")
            }
            if (seconds > 0) {
                stringBuffer.append(seconds.toString() + "″")
            }

            // Under 1000 ms both parts are zero, so the label is hidden.
            if (stringBuffer.isNotEmpty()) {
                voiceDurationTime.text = stringBuffer
                voiceDurationTime.beVisible()
            } else {
                voiceDurationTime.beGone()
            }
        } ?: run {
            voiceDurationTime.beGone()
        }

        // A recycled holder may still be animating an earlier bean, so that loop must stop before
        // a new one starts.
        playJob?.cancel()
        if (bean.isPlaying) {
            // This loop runs on the main thread and checks bean.isPlaying every 300 ms. It ends
            // once that flag turns false or the holder is bound again.
            playJob = GlobalScope.launch(Dispatchers.Main) {
                // 循环切换播放动画帧
                var index = 1
                while (bean.isPlaying) {
                    // index starts at 1, so the frames run sound1, sound2, sound3 and then repeat.
                    when (index % 3) {
                        0 -> playAnimationIV.setImageResource(R.drawable.icon_play_sound3)
                        1 -> playAnimationIV.setImageResource(R.drawable.icon_play_sound1)
                        2 -> playAnimationIV.setImageResource(R.drawable.icon_play_sound2)
                    }
                    index++
                    delay(300)
                }
            }
        } else {
            // When not playing, the row rests on the last frame, sound3.
            playAnimationIV.setImageResource(R.drawable.icon_play_sound3)
        }

        // Both handlers are nullable, so a missing callback makes the click do nothing.
        rootView.setNoDoubleClickCallback {
            bean.handlePlayVoice?.invoke(bean)
        }
        deleteView.setNoDoubleClickCallback { bean.handleDeleteAudio?.invoke(bean) }
    }
}

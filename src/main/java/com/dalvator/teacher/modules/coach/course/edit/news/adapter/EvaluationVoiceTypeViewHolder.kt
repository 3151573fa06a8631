/*
 * Binds one voice-message row: the logged-in user's avatar, a minute-and-second duration label and
 * a play icon that cycles frames while bean.isPlaying is true. Each call to setViewData cancels
 * any earlier animation, starts a new one only for a playing bean, and replaces the click handler,
 * which passes serviceUrl to handlePlayVoice.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.course.edit.news.evaluation.EvaluationVoiceBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EvaluationVoiceTypeViewHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {

    private val userIconImageView: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.userIconImageView)
    private val playAnimationIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.playAnimationIV)
    private val voiceDurationTime: TextView = rootView.findViewById(R.id.voiceDurationTime)
    private var playAnimationJob: Job? = null

    fun setViewData(bean: EvaluationVoiceBean) {
        // The avatar always comes from LoginManager, not from the bean.
        userIconImageView.loadUserIcon(LoginManager.getUserImageUrl())
        if (bean.durationTime != null) {
            // durationTime is treated as milliseconds: 125000 gives minute 2 and second 5, shown
            // as 2′5″, while 60000 gives 1′ with no seconds part.
            val minute = (bean.durationTime!! / 1000 / 60).toInt()
            val second = (bean.durationTime!! / 1000 % 60).toInt()
            val durationTimeValue = StringBuffer()
            if (minute > 0) {
                durationTimeValue.append("$minute′")
            }
            if (second > 0) {
                durationTimeValue.append("$second″")
            }
            // Under one second both parts are 0, so the buffer stays empty and the label is hidden
            // instead of showing blank text.
            if (durationTimeValue.isNotEmpty()) {
                voiceDurationTime.text = durationTimeValue
                voiceDurationTime.visibility = View.VISIBLE
            } else {
                voiceDurationTime.beGone()
            }
        } else {
            voiceDurationTime.beGone()
        }
        // A recycled holder may still be running the job from an earlier bean, so it is cancelled
        // before anything new starts.
        playAnimationJob?.cancel()
        playAnimationJob = null
        if (bean.isPlaying) {
            // Cycle through the three sound frames while the voice is playing
            playAnimationJob = GlobalScope.launch(Dispatchers.Main) {
                // Starting at 1 makes the first frame sound1, then sound2, then sound3, then back
                // to sound1.
                var num = 1
                // The loop checks bean.isPlaying every 300 ms, so a full three-frame cycle takes
                // 900 ms and it stops once that flag turns false or the holder is bound again.
                while (bean.isPlaying) {
                    when (num % 3) {
                        1 -> playAnimationIV.setImageResource(R.drawable.icon_play_sound1)
                        2 -> playAnimationIV.setImageResource(R.drawable.icon_play_sound2)
                        0 -> playAnimationIV.setImageResource(R.drawable.icon_play_sound3)
                    }
                    num++
                    delay(300)
                }
            }
        } else {
            // When idle, the last frame is shown as a static icon.
            playAnimationIV.setImageResource(R.drawable.icon_play_sound3)
        }
        // This is set on every bind so a tap always refers to the current bean; a null or empty
        // serviceUrl makes the tap do nothing.
        rootView.setNoDoubleClickCallback {
            if (!bean.serviceUrl.isNullOrEmpty()) {
                bean.handlePlayVoice?.invoke(bean.serviceUrl)
            }
        }
    }

    companion object {
        @LayoutRes
        @JvmField
        val layoutId = R.layout.item_of_voice_play
    }
}

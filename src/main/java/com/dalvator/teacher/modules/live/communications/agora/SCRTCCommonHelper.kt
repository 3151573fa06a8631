/*
 * Tracks Android audio focus for the RTC session and reports each gain or loss through the
 * callback passed to initWithContext. initWithContext must run first, because requestAudioFocus
 * returns silently while the AudioManager or the listener is null. The focus listener,
 * requestAudioFocus and abandonAudioFocus all share mHasGainAudioFocus, so a request made while
 * focus is already held does nothing.
 */
package com.dalvator.teacher.modules.live.communications.agora

import android.content.Context
import android.media.AudioManager

import com.dalvator.common.utils.Logger

/**
 * RTC 音频焦点辅助类
 */

class SCRTCCommonHelper {

    private var mContext: Context? = null
    //音频焦点
    private var mAudioManager: AudioManager? = null
    private var mHasGainAudioFocus = false
    private var mOnAudioFocusChange: ((isGain: Boolean) -> Unit)? = null
    private var mOnAudioFocusChangeListener: AudioManager.OnAudioFocusChangeListener? = null

    fun initWithContext(context: Context , audioChange: (isGain: Boolean) -> Unit) {
        mContext = context
        mOnAudioFocusChange = audioChange



        mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        //创建监听音频焦点改变的监听器
        mOnAudioFocusChangeListener = object : AudioManager.OnAudioFocusChangeListener{
            override fun onAudioFocusChange(focusChange: Int) {
                // Every change other than AUDIOFOCUS_GAIN, including transient and duckable
                // losses, is reported as a loss and clears the held flag.
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN){
                    Logger.d(TAG + " gain audio focus")
                    mOnAudioFocusChange?.invoke(true)
                    mHasGainAudioFocus = true
                }else{
                    Logger.d(TAG + " loss audio focus")
                    mOnAudioFocusChange?.invoke(false)
                    mHasGainAudioFocus = false
                }
            }
        }
    }

    fun requestAudioFocus() {
        if (mHasGainAudioFocus){
            return
        }

        if (mAudioManager == null || mOnAudioFocusChangeListener == null){
            return
        }
        val res = mAudioManager?.requestAudioFocus(mOnAudioFocusChangeListener,AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN)
        // Any result other than AUDIOFOCUS_REQUEST_FAILED, including a null result, counts as
        // granted: the callback gets true and the held flag is set.
        if (res != null && res == AudioManager.AUDIOFOCUS_REQUEST_FAILED){
            //请求失败
            Logger.d(TAG + " 请求音频焦点失败")
            mOnAudioFocusChange?.invoke(false)
        }else{
            Logger.d(TAG + " 请求焦点成功")
            mOnAudioFocusChange?.invoke(true)
            mHasGainAudioFocus = true
        }
    }

    /**
     * The callback is cleared here, so a later requestAudioFocus reports its result to no one
     * until initWithContext is called again.
     */
    fun abandonAudioFocus() {
        if (mAudioManager == null){
            return
        }
        mAudioManager?.abandonAudioFocus(mOnAudioFocusChangeListener)
        // Later focus changes go unreported; mHasGainAudioFocus is cleared so focus can be requested again.
        mOnAudioFocusChange = null
        mHasGainAudioFocus = false
    }

    companion object{
        const val TAG = "SCRTCCommonHelper  :"
    }
}

/*
 * A button that, when clicked, runs a 60-second countdown, showing its configured text plus the
 * remaining seconds and staying disabled until the countdown ends. The constructor reads the text
 * and a disable color from styled attributes. Each click cancels any running timer before starting
 * a new one, and detaching from the window cancels it too. isCountIng infers a running countdown
 * from a digit in the label.
 */
package com.dalvator.teacher.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatButton

import com.dalvator.teacher.R

import java.util.regex.Pattern

class TimeButton: AppCompatButton, View.OnClickListener {

    constructor(context: Context, attrs: AttributeSet): super(context,attrs) {
        setOnClickListener(this)
        val typedArray = context.obtainStyledAttributes(attrs,R.styleable.TimeButton)

        // Attributes are read by index 0 and 1 of the styleable array, so they depend on the
        // attribute order in that declaration.
        mButtonTextAfter = typedArray.getString(0)
        mDisableColor = typedArray.getColor(1,0)
        typedArray.recycle()
        mTextColor = currentTextColor
    }



    private var mButtonTextAfter:String? = null
    private var mDisableColor:Int? = null
    private var mTextColor:Int? = null
    private var mCountDownTimer:CountDownTimer? = null
    private fun initCountDownTimer() {
        // 60000 ms in total with a tick every 1000 ms.
        mCountDownTimer = object :CountDownTimer(60000,1000){
            override fun onFinish() {
                clearTask()
                isEnabled = true
                text = mButtonTextAfter
                isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the seconds, e.g. 59500 ms left shows "(59)".
                text = mButtonTextAfter + String.format("(%d)", millisUntilFinished/1000)
                isEnabled = false
            }

        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling here stops ticks from updating a view that is no longer attached.
        mCountDownTimer?.cancel()
        mCountDownTimer = null
    }

    /**
     * True for any label containing a digit, e.g. "(12)", not only while the timer is running.
     */
    fun isCountIng(): Boolean = hasDigit(text.toString())

    private fun hasDigit(content : String):Boolean{
        val p = Pattern.compile(".*\\d+.*")
        val m = p.matcher(content)
        return m.matches()
    }

    override fun onClick(v: View?) {
        startTickCount()
    }

    fun clearTask() {
        mCountDownTimer?.let {
            it.cancel()
            mCountDownTimer = null
        }
    }

    fun startTickCount() {
        // Clearing first prevents a repeated click from leaving two timers running.
        clearTask()
        initCountDownTimer()
        mCountDownTimer?.start()
    }
}

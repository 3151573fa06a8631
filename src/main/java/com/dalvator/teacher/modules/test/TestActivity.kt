package com.dalvator.teacher.modules.test

import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_test.*
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

class TestActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_test
    }

    override fun initialize() {
        super.initialize()
        // Turns the pointer 6 degrees per second, like a clock's second hand
        val pointerJob = async(context = Dispatchers.Main, start = CoroutineStart.LAZY) {
            // The range is inclusive, giving 181 ticks: the last sets 6 * 180 = 1080 degrees,
            // three full turns, about three minutes after start.
            for (index in 0..180){
                delay(1000)
                with(liveTimePointerImageView){
                    rotation = (6 * index).toFloat()
                }
            }
        }
        startButton.setNoDoubleClickCallback {
            pointerJob.start()
        }
    }
}

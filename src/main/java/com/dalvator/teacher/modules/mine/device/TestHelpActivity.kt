/*
 * A help screen that shows the device-setting help layout and closes itself when its confirmation
 * button is pressed.
 */
package com.dalvator.teacher.modules.mine.device

import android.widget.Button
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity

class TestHelpActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_device_setting_help
    }

    override fun initialize() {
        val iKnowBtn: Button = findViewById(R.id.iKnowBtn)
        iKnowBtn.setNoDoubleClickCallback {
            finish()
        }
    }

}

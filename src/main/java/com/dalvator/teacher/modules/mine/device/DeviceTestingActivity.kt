/*
 * Runs a four-step device check (sound playback, microphone, camera, then network) on one screen,
 * using a row of step icons and one content area. The left and right buttons store a fail or pass
 * result for the current step in mMapOfStepState and call onNext. onNext stops the finished test,
 * starts the next one, redraws the finished step's icon and advances mCurrentStep; nextStep then
 * swaps in the next test's layout. Step 4 ends when the network layout reports back: that callback
 * records the result, enables the complete button and stores an overall pass or fail. When opened
 * from the class entry, skip and complete both open the live broadcast screen if both course IDs
 * are present.
 */
package com.dalvator.teacher.modules.mine.device

import android.os.Handler
import android.os.Looper
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_device_setting.*

class DeviceTestingActivity : BaseActivity() {

    // Intent extra keys and stored result values; FROM_PAGE holds either TYPE_OF_ENTRY_LIVE or
    // TYPE_OF_MINE.
    companion object {
        /**
         * Values written under "key_device_testing2" when the network step reports; TYPE_FAILURE
         * is written if any recorded step failed.
         */
        const val TYPE_FAILURE = "type_failure"
        const val TYPE_OK = "type_ok"

        // 参数来源 1：表示从上课页面进来的
        // 参数来源 2：表示从我的页面进来的（仅仅查看设备调试）
        const val FROM_PAGE = "from_page"

        // 参数来源 1：表示从上课页面进来的
        const val TYPE_OF_ENTRY_LIVE = 1

        // 参数来源 2：表示从我的页面进来的（仅仅查看设备调试）
        const val TYPE_OF_MINE = 2

        /**
         * Extra keys read in beforeOnCreate; both IDs must be non-empty before the live broadcast
         * screen is opened.
         */
        const val COURSE_SCHEDULE_ID = "course_schedule_Id"
        const val COURSE_ID = "course_id"
        const val COURSE_TYPE_KEY = "course_type"
    }

    private var mCourseId: String? = null
    private var mCourseScheduleId: String? = null
    // Passed unchanged to the live broadcast screen; it defaults to 0 when the extra is absent.
    private var mLocalCourseType = 0

    // Keys are step numbers 1 to 4. A missing key means the step has no result yet, which
    // updateStepView draws as the current-state icon instead of ok or error.
    private val mMapOfStepState = hashMapOf<Int, Boolean>() // 标识每一步的测试结果

    private var fromPage: Int = TYPE_OF_MINE // 用户来自哪个页面，默认认为是从我的页面进来的

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Read before onCreate so that initView sees the right entry page; any value other than
        // TYPE_OF_ENTRY_LIVE gets the title bar.
        fromPage = intent.getIntExtra(FROM_PAGE, TYPE_OF_MINE)
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)
        mCourseId = intent.getStringExtra(COURSE_ID)
        mLocalCourseType = intent.getIntExtra(COURSE_TYPE_KEY, 0)
    }

    override fun initialize() {
        initView()
        initListener()
    }

    override fun layoutId() = R.layout.activity_device_setting

    private fun initView() {
        // Set each time the screen is built, before any step has run.
        KV.set("key_is_jump_device_check2", true)
        if (fromPage == TYPE_OF_ENTRY_LIVE) {
            skipLayout.beVisible()
            titleLayout.beGone()
        } else {
            titleLayout.beVisible()
            skipLayout.beGone()
        }
        // The check always starts at step 1, with the sound playback content.
        nextStep(1)
    }

    private fun initListener() {
        titleLayout.setOnBackClickListener {
            finish()
        }

        // Skipping leaves without recording any results. The live screen opens only from the class
        // entry with both IDs present; otherwise the activity just closes.
        skipBtn.setNoDoubleClickCallback {
            // 直接跳过
            if (fromPage == TYPE_OF_ENTRY_LIVE &&
                !mCourseId.isNullOrEmpty() && !mCourseScheduleId.isNullOrEmpty()) {
                Navigator.showLiveBroadCastActivity(this, mCourseId!!, mCourseScheduleId!!, mLocalCourseType)
            }
            finish()
        }

        leftBtn.setNoDoubleClickCallback {
            // The left button means failure for the step on screen. The result must be stored
            // before onNext runs, because onNext redraws this step's icon from the map.
            mMapOfStepState[mCurrentStep] = false
            onNext()
        }

        rightBtn.setNoDoubleClickCallback {
            mMapOfStepState[mCurrentStep] = true
            onNext()
        }

        helpLayout.setNoDoubleClickCallback {
            Navigator.showDeviceSettingHelpActivity(this)
        }

        // The first callback marks step 4's icon as in progress, and the second receives the
        // network result. By then onNext has already moved mCurrentStep to 4, so the result is
        // stored under key 4.
        mTestNetworkLayout.bindCallBack({
            stepFourIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
        }, { isSuccess ->
            mMapOfStepState[mCurrentStep] = isSuccess
            updateStepView(4)
            completeBtn.isEnabled = true
            completeBtn.setBackgroundResource(R.drawable.bg_btn_radius_4_3a78e6)
            //只要设备测试不通过就需要显示帮助页面
            val needHelp = mMapOfStepState.any { !it.value }
            if (needHelp) KV.set("key_device_testing2", TYPE_FAILURE) else KV.set("key_device_testing2", TYPE_OK) //设备调试是否成功
            if (needHelp) {
                helpLayout.beVisible()
            }
        })

        // Clickable only after the network result arrives, because nextStep(4) disables it.
        completeBtn.setNoDoubleClickCallback {
            if (fromPage == TYPE_OF_ENTRY_LIVE &&
                !mCourseId.isNullOrEmpty() && !mCourseScheduleId.isNullOrEmpty()) {
                Navigator.showLiveBroadCastActivity(this, mCourseId!!, mCourseScheduleId!!, mLocalCourseType)
            }
            // Notifies observers of this key, then finishes after a 200 ms delay on the main
            // looper instead of finishing at once.
            ObservableManager.get().notify("KEY_REFRESH_DEVICE_TESTING", 0)

            Handler(Looper.getMainLooper()).postDelayed({
                finish()
            }, 200)
        }
    }

    // Each layout is created on first access and then reused; it is added to contentGroupLayout
    // only while its step is shown.
    private val mTestAudioLayout: TestAudioLayout by lazy { TestAudioLayout(this) }
    private val mTestMicrophoneLayout: TestMicrophoneLayout by lazy { TestMicrophoneLayout(this) }
    private val mTestCameraLayout: TestCameraLayout by lazy { TestCameraLayout(this) }
    private val mTestNetworkLayout: TestNetworkLayout by lazy { TestNetworkLayout(this) }
    // Step index starting at 1, advanced only by onNext. Steps 1 to 3 use the left and right
    // buttons; step 4 waits for the network callback.
    private var mCurrentStep = 1

    // The order matters: stop the finished step's hardware, start the next one, redraw the
    // finished step's icon, then advance and swap content. For example, at step 2 recording stops,
    // the camera opens, step 2 shows ok or error, and mCurrentStep becomes 3.
    private fun onNext() {
        when (mCurrentStep) {
            1 -> {
                // 结束播放
                mTestAudioLayout.stopPlay()
                mTestMicrophoneLayout.startRecord()
            }
            2 -> {
                mTestMicrophoneLayout.stopRecord()
                // 打开摄像头
                mTestCameraLayout.setupCamera()
            }
            3 -> {
                // 进入网络状态检测
                mTestCameraLayout.closeCamera()
                mTestNetworkLayout.startTestNetwork()
            }
        }
        // Uses the old index so the step just answered shows its result.
        updateStepView(mCurrentStep)
        mCurrentStep += 1
        nextStep(mCurrentStep)
    }

    /**
     * 更新当前步骤是否完成的图标状态
     */
    private fun updateStepView(currentStep: Int) {
        // Every branch follows the same pattern for its own views: ok icon with blue text for
        // true, error icon with red text for false, and the current-state icon when no result is
        // stored. Numbers outside 1 to 4 change nothing.
        when (currentStep) {
            1 -> {
                stepOneIV.text = ""
                // 左右按钮的步骤
                if (mMapOfStepState.containsKey(currentStep)) {
                    if (mMapOfStepState[currentStep] == true) {
                        stepOneIV.setBackgroundResource(R.drawable.icon_device_setting_step_ok)
                        stepOneTV.setTextColorRes(R.color.blue_3a78e6)
                    } else {
                        stepOneIV.setBackgroundResource(R.drawable.icon_device_setting_step_error)
                        stepOneTV.setTextColorRes(R.color.gray_f9524b)
                    }
                } else {
                    stepOneIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                    stepOneTV.setTextColorRes(R.color.blue_3a78e6)
                }
            }
            2 -> {
                stepTwoIV.text = ""
                // 左右按钮的步骤
                if (mMapOfStepState.containsKey(currentStep)) {
                    if (mMapOfStepState[currentStep] == true) {
                        stepTwoIV.setBackgroundResource(R.drawable.icon_device_setting_step_ok)
                        stepTwoTV.setTextColorRes(R.color.blue_3a78e6)
                    } else {
                        stepTwoIV.setBackgroundResource(R.drawable.icon_device_setting_step_error)
                        stepTwoTV.setTextColorRes(R.color.gray_f9524b)
                    }
                } else {
                    stepTwoIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                    stepTwoTV.setTextColorRes(R.color.blue_3a78e6)
                }
            }
            3 -> {
                stepThreeIV.text = ""
                // 左右按钮的步骤
                if (mMapOfStepState.containsKey(currentStep)) {
                    if (mMapOfStepState[currentStep] == true) {
                        stepThreeIV.setBackgroundResource(R.drawable.icon_device_setting_step_ok)
                        stepThreeTV.setTextColorRes(R.color.blue_3a78e6)
                    } else {
                        stepThreeIV.setBackgroundResource(R.drawable.icon_device_setting_step_error)
                        stepThreeTV.setTextColorRes(R.color.gray_f9524b)
                    }
                } else {
                    stepThreeIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                    stepThreeTV.setTextColorRes(R.color.blue_3a78e6)
                }
            }
            4 -> {
                stepFourIV.text = ""
                if (mMapOfStepState.containsKey(currentStep)) {
                    if (mMapOfStepState[currentStep] == true) {
                        stepFourIV.setBackgroundResource(R.drawable.icon_device_setting_step_ok)
                        stepFourTV.setTextColorRes(R.color.blue_3a78e6)
                    } else {
                        stepFourIV.setBackgroundResource(R.drawable.icon_device_setting_step_error)
                        stepFourTV.setTextColorRes(R.color.gray_f9524b)
                    }
                } else {
                    stepFourIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                    stepFourTV.setTextColorRes(R.color.blue_3a78e6)
                }
            }
        }
    }

    /**
     * 确认进入下一步
     */
    private fun nextStep(nextStep: Int) {
        // Marks the new step as current and colours the connector line leading into it (step 1 has
        // none). It replaces the single child of contentGroupLayout with that step's test layout
        // and sets the button texts.
        when (nextStep) {
            1 -> {
                stepOneIV.text = ""
                // 左右按钮的步骤
                stepOneIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                stepOneTV.setTextColorRes(R.color.blue_3a78e6)
                // 填充内容
                contentGroupLayout.removeAllViews()
                contentGroupLayout.addView(mTestAudioLayout)
                leftBtn.text = "听不见"
                rightBtn.text = "听得见"
                completeBtn.beGone()
            }
            2 -> {
                stepTwoIV.text = ""
                // 左右按钮的步骤
                stepTwoIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                stepTwoTV.setTextColorRes(R.color.blue_3a78e6)
                stepOneLine.setBackgroundColor(getColorExt(R.color.blue_3a78e6))
                // 填充内容
                contentGroupLayout.removeAllViews()
                contentGroupLayout.addView(mTestMicrophoneLayout)
                leftBtn.text = "看不见"
                rightBtn.text = "看得见"
                completeBtn.beGone()
            }
            3 -> {
                stepThreeIV.text = ""
                // 左右按钮的步骤
                stepThreeIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                stepThreeTV.setTextColorRes(R.color.blue_3a78e6)
                stepTwoLine.setBackgroundColor(getColorExt(R.color.blue_3a78e6))
                // 填充内容
                contentGroupLayout.removeAllViews()
                contentGroupLayout.addView(mTestCameraLayout)
                leftBtn.text = "看不见"
                rightBtn.text = "看得见"
                completeBtn.beGone()

            }
            4 -> {
                stepFourIV.text = ""
                stepThreeLine.setBackgroundColor(getColorExt(R.color.blue_3a78e6))
                stepFourIV.setBackgroundResource(R.drawable.icon_device_setting_current_state)
                stepFourTV.setTextColorRes(R.color.blue_3a78e6)
                // 填充内容
                contentGroupLayout.removeAllViews()
                contentGroupLayout.addView(mTestNetworkLayout)
                // The last step has no yes or no answer, so the complete button is shown disabled
                // with a grey background until the network callback enables it.
                leftBtn.beGone()
                rightBtn.beGone()
                completeBtn.beVisible()
                completeBtn.isEnabled = false
                completeBtn.setBackgroundResource(R.drawable.bg_dcdceo_radius_4)
            }
        }
    }

    // Releases every test layout no matter which step was reached; because they are lazy, any
    // layout not yet shown is created here only to be stopped.
    override fun onDestroy() {
        Logger.d("onDestroy ")
        mTestAudioLayout.stopPlay()
        mTestMicrophoneLayout.stopRecord()
        mTestCameraLayout.closeCamera()
        mTestNetworkLayout.stopLastmileProbeTest()
        super.onDestroy()
    }
}

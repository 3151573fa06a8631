/*
 * Shows the teacher's classroom-settings popup in a live class, with rows for recording, free
 * talk, full-screen video, eye protection, battery, network, remaining time, rotation and
 * black-room count. `initialize` hides the rows that do not apply to the current course, wires the
 * click handlers and then fills the views from `mCurrentData`. Most clicks become an
 * `SCPopoverResponse` code sent through `setCallBack` to `mScInterface.responseFromPopover`.
 * Rotation, black room and the eye switch call dedicated interface methods instead. The public
 * `update*` methods let the owner refresh single rows while the panel exists, and the free-talk
 * state lives in the button's view tag, which both the click handler and `updateViewData` read and
 * write.
 */
package com.dalvator.teacher.modules.live.panels.classroomsetting

import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.NetUtil
import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.SCLiveConfig
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.panels.SCBasePopupWindowPanel
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestData
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestDataClassroomSetting
import com.dalvator.teacher.modules.live.popovers.SCPopoverResponse

/**
 * All constructor arguments are forwarded unchanged to the base panel; a non-null `requestData`
 * must be an `SCPopoverRequestDataClassroomSetting`, because `updateViewData` casts it without
 * checking.
 */
class SCClassroomSettingPanel(anchorView: View, popoverType: Int, allowedDirection: Int,
                              requestData: SCPopoverRequestData?, entityID: Long, scInterface: SCPopoverInterface)
    : SCBasePopupWindowPanel(anchorView, popoverType, allowedDirection, requestData, entityID, scInterface, false) {

    override fun layoutId(): Int {
        return R.layout.popup_live_class_classroom_setting_panel
    }

    /**
     * Width comes from whatever measure pass has already run on `mView`. Height is `WRAP_CONTENT`,
     * so the popup shrinks when `initView` hides rows.
     */
    override fun size(): Size {
        return Size(mView.measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * `initView` runs before `updateViewData`, so rows hidden for the course type stay hidden even
     * though `updateViewData` makes some child views visible again. `initListener` also runs
     * first, so the handlers are in place before the initial state is written.
     */
    override fun initialize() {
        super.initialize()
        initView()
        initListener()
        updateViewData(mCurrentData)
    }

    private fun initView() {
        // 录播课和网页课隐藏录制、自由发言、轮换、搜索和小黑屋设置
        if (SCDataModelBean.isRecordCourse() || SCDataModelBean.mOngoingCourse?.isWebCourse() == true) {
            mView.findViewById<RelativeLayout>(R.id.recordButton).beGone()
            mView.findViewById<ImageView>(R.id.freeTalkSwitchButton).beGone()
            mView.findViewById<RelativeLayout>(R.id.rotateSettingLayout).beGone()
            mView.findViewById<View>(R.id.rotateSettingLayoutDivider).beGone()
            mView.findViewById<RelativeLayout>(R.id.searchSettingLayout).beGone()
            mView.findViewById<View>(R.id.searchSettingLayoutDivider).beGone()
            mView.findViewById<RelativeLayout>(R.id.blackRoomLayout).beGone()
            mView.findViewById<View>(R.id.blackRoomLayoutDivider).beGone()
        } else if (SCDataModelBean.mOngoingCourse?.isRecordCourse() == true) {
            mView.findViewById<ImageView>(R.id.onFullScreenVideo).beGone()
        }
    }

    private fun initListener() {
        // The same response code is sent whether recording is idle, running or paused; the owner
        // decides what it means and can relabel the row through `updateRecordButtonText`.
        mView.findViewById<RelativeLayout>(R.id.recordButton).setNoDoubleClickCallback {
            //如果是自动录制，就不要响应这里的
            if (SCLiveConfig.isAutoRecord) {
                return@setNoDoubleClickCallback
            }
            //是否录制
            setCallBack(SCPopoverResponse.RESPONSE_START_RECORD)
        }
        mView.findViewById<ImageView>(R.id.onFullScreenVideo).setNoDoubleClickCallback {
            // Low-price courses get a note response and the panel stays open; no full-screen
            // change is requested.
            if (SCDataModelBean.mOngoingCourse?.isLowPriceCourse() == true) {
                setCallBack(SCPopoverResponse.RESPONSE_LOW_PRICE_NOTE)
            } else {
                // The panel is dismissed before the response is sent, for both entering and
                // leaving full screen.
                dismiss()
                if (SCDataModelBean.mOngoingCourse?.mTeacherVideoFullScreen == true) {
                    // Only the exit path resets the icon here; after entering full screen the icon
                    // is refreshed the next time `updateViewData` runs with `isFullScreenVideo`
                    // set.
                    mView.findViewById<ImageView>(R.id.onFullScreenVideo).setImageResource(R.drawable.icon_on_full_screen)
                    setCallBack(SCPopoverResponse.RESPONSE_EXIT_FULL_SCREEN_VIDEO)
                } else {
                    setCallBack(SCPopoverResponse.RESPONSE_FULL_SCREEN_VIDEO)
                }
            }
        }

        mView.findViewById<ImageView>(R.id.freeTalkSwitchButton).setNoDoubleClickCallback {
            //当前是打开自由发言的状态
            val tag = mView.findViewById<ImageView>(R.id.freeTalkSwitchButton).tag
            if (tag == true) {
                // The tag, the icon and the response are all flipped together, so the next click
                // takes the other branch.
                mView.findViewById<ImageView>(R.id.freeTalkSwitchButton).tag = false
                mView.findViewById<ImageView>(R.id.freeTalkSwitchButton).setImageResource(R.drawable.icon_classroom_unmute_voice)
                setCallBack(SCPopoverResponse.RESPONSE_FREE_TALK_CLOSE)
            } else {
                //当前是关闭自由发言的状态
                mView.findViewById<ImageView>(R.id.freeTalkSwitchButton).tag = true
                setCallBack(SCPopoverResponse.RESPONSE_FREE_TALK_OPEN)
                mView.findViewById<ImageView>(R.id.freeTalkSwitchButton).setImageResource(R.drawable.icon_classroom_mute_voice)
            }
        }

        mView.findViewById<TextView>(R.id.rechargeBtn).setNoDoubleClickCallback {
            setCallBack(SCPopoverResponse.RECHARGE_AT_ONCE)
        }

        mView.findViewById<RelativeLayout>(R.id.rotateSettingLayout).setNoDoubleClickCallback {
            // Rotation and black-room clicks pass the anchor view to the interface instead of a
            // response code, and the panel stays open.
            mScInterface.userClickRotateSettingIcon(mAnchorView)
        }

        mView.findViewById<RelativeLayout>(R.id.searchSettingLayout).setNoDoubleClickCallback {
            setCallBack(SCPopoverResponse.RESPONSE_SEARCH_STUDENT)
        }

        mView.findViewById<RelativeLayout>(R.id.blackRoomLayout).setNoDoubleClickCallback {
            mScInterface.blackRoomIconClicked(mAnchorView)
        }

        // The switch state is forwarded as is; this panel never writes the
        // `key_eye_protection_mode` value that `updateViewData` reads back.
        mView.findViewById<MySwitchButton>(R.id.eyeSwitchButton).setOnCheckedChangeListener(object : MySwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: MySwitchButton, isChecked: Boolean) {
                mScInterface.switchShieldAnEye(isChecked)
            }
        })
    }

    /**
     * Every response carries this panel's popover type, which is also passed as the second
     * argument, so the receiver can tell which popover answered.
     */
    private fun setCallBack(responseCode: Int) {
        val response = SCPopoverResponse()
        response.mPopoverType = mPopoverType
        response.mResponseCode = responseCode
        mScInterface.responseFromPopover(response, mPopoverType)
    }

    private fun updateViewData(requestData: SCPopoverRequestData?) {
        // The field is replaced even when the argument is null. With null data no view is touched
        // and the views keep their previous contents.
        mCurrentData = requestData
        requestData?.let {
            it as SCPopoverRequestDataClassroomSetting
            // Eye mode defaults to off when nothing is stored under the key.
            val eyeMode = KV.get("key_eye_protection_mode", false)
            mView.findViewById<MySwitchButton>(R.id.eyeSwitchButton).isChecked = eyeMode

            //有初始值，赋值为初始值
            if (it.mFreeAudio) {
                mView.findViewById<ImageView>(R.id.freeTalkSwitchButton).tag = true
                //true mute voice
                mView.findViewById<ImageView>(R.id.freeTalkSwitchButton).setImageResource(R.drawable.icon_classroom_mute_voice)
            } else {
                mView.findViewById<ImageView>(R.id.freeTalkSwitchButton).tag = false
                //false 需要点击打开自由发言
                mView.findViewById<ImageView>(R.id.freeTalkSwitchButton).setImageResource(R.drawable.icon_classroom_unmute_voice)
            }
            // The battery row is filled only for a non-null, non-negative level. In that case
            // `mIsCharging` must also be non-null, or the `!!` throws.
            if (it.mBatteryLevel != null && it.mBatteryLevel!! >= 0) {
                updateBatteryLevel(it.mBatteryLevel!!, it.mIsCharging!!)
            }
            updateNetworkDelay(it.mOverNetworkStats.mNetworkStatus)
            // Each label names what the row shows or offers. While recording, auto mode shows that
            // recording is running and manual mode offers pause. When not recording, an empty
            // record time means nothing has been recorded yet, so it offers start and resets the
            // time to 00:00; otherwise it offers resume and keeps the time.
            if (it.mIsRecording) {
                if (SCLiveConfig.isAutoRecord){
                    //当前正在录制
                    mView.findViewById<TextView>(R.id.recordStateTextView).text = "正在录制"
                }else{
                    mView.findViewById<TextView>(R.id.recordStateTextView).text = "暂停录制"
                }
                // A null or empty time leaves the previously shown time in place while recording.
                if (!it.mRecordTime.isNullOrEmpty()) {
                    mView.findViewById<TextView>(R.id.recordTimeTextView).text = it.mRecordTime
                }
            } else {
                //这里有可能是老师按了暂停
                if (it.mRecordTime.isNullOrEmpty()) {
                    mView.findViewById<TextView>(R.id.recordStateTextView).text = "开始录制"
                    mView.findViewById<TextView>(R.id.recordTimeTextView).text = "00:00"
                } else {
                    mView.findViewById<TextView>(R.id.recordStateTextView).text = "继续录制"
                    mView.findViewById<TextView>(R.id.recordTimeTextView).text = it.mRecordTime
                }
            }
            // The icon shows the opposite action: the "no full screen" icon while full screen is
            // on.
            if (it.isFullScreenVideo) {
                mView.findViewById<ImageView>(R.id.onFullScreenVideo).setImageResource(R.drawable.icon_no_full_screen)
            } else {
                mView.findViewById<ImageView>(R.id.onFullScreenVideo).setImageResource(R.drawable.icon_on_full_screen)
            }
            updateTimeAvailableText(it.timeAvailable)
            // Rotation text needs the flag and both numbers. Minutes use integer division, so 150
            // seconds with 6 students reads "2分钟轮换6人". Any missing value falls back to the
            // not-rotating text, and both branches make the text visible.
            if (it.mIsOpenRotate == true && it.mRotateSeconds != null && it.mMaxNumOfStudents != null) {
                val minutes = it.mRotateSeconds!! / 60
                val maxNumOfStudents = it.mMaxNumOfStudents
                mView.findViewById<TextView>(R.id.rotateSettingTV).beVisible()
                mView.findViewById<TextView>(R.id.rotateSettingTV).text = "${minutes}分钟轮换${maxNumOfStudents}人"
            } else {
                mView.findViewById<TextView>(R.id.rotateSettingTV).beVisible()
                mView.findViewById<TextView>(R.id.rotateSettingTV).text = "当前设置为不轮换"

            }
            mView.findViewById<TextView>(R.id.blackRoomStudentCountTextView).text = "${it.mInBlackRoomStudentCount}人"
        }
    }

    /**
     * `true` offers pause and `false` offers resume. Unlike `updateRecordTime`, this writes even
     * while the panel is not showing.
     */
    fun updateRecordButtonText(isStartingRecord: Boolean) {
        if (isStartingRecord) {
            mView.findViewById<TextView>(R.id.recordStateTextView).text = "暂停录制"
        } else {
            mView.findViewById<TextView>(R.id.recordStateTextView).text = "继续录制"
        }
    }

    /**
     * While hidden the time is not written; the old text stays until `updateViewData` sets it from
     * `mRecordTime` again.
     */
    fun updateRecordTime(recordTimeText: String) {
        if (this.isShowing()) {
            mView.findViewById<TextView>(R.id.recordTimeTextView).text = recordTimeText
        }
    }

    /**
     * Levels map to six icon buckets by upper bound, e.g. 37 falls in 21..40 and gets the 40 icon.
     * Negative values and values above 100 fall to `else` and show the full icon. The text always
     * shows the raw level, e.g. "37%".
     */
    fun updateBatteryLevel(level: Int, charging: Boolean) {
        mView.findViewById<ImageView>(R.id.batteryImageView).beVisible()
        when (level) {
            in 0..5 -> {
                if (charging) {
                    mView.findViewById<ImageView>(R.id.batteryImageView).setImageResource(R.drawable.live_class_battery_charging_5)
                } else {
                    mView.findViewById<ImageView>(R.id.batteryImageView).setImageResource(R.drawable.live_class_battery_5)
                }
            }
            in 6..20 -> {
                if (charging) {
                    mView.findViewById<ImageView>(R.id.batteryImageView).setImageResource(R.drawable.live_class_battery_charging_20)
                } else {
                    mView.findViewById<ImageView>(R.id.batteryImageView).setImageResource(R.drawable.live_class_battery_20)
                }
            }
            in 21..40 -> {
                if (charging) {
                    mView.findViewById<ImageView>(R.id.batteryImageView).setImageResource(R.drawable.live_class_battery_charging_40)
                } else {
                    mView.findViewById<ImageView>(R.id.batteryImageView).setImageResource(R.drawable.live_class_battery_40)
                }
            }
            in 41..60 -> {
                if (charging) {
                    mView.findViewById<ImageView>(R.id.batteryImageView).setImageResource(R.drawable.live_class_battery_charging_60)
                } else {
                    mView.findViewById<ImageView>(R.id.batteryImageView).setImageResource(R.drawable.live_class_battery_60)
                }
            }
            in 61..80 -> {
                if (charging) {
                    mView.findViewById<ImageView>(R.id.batteryImageView).setImageResource(R.drawable.live_class_battery_charging_80)
                } else {
                    mView.findViewById<ImageView>(R.id.batteryImageView).setImageResource(R.drawable.live_class_battery_80)
                }
            }
            in 81..100 -> {
                if (charging) {
                    mView.findViewById<ImageView>(R.id.batteryImageView).setImageResource(R.drawable.live_class_battery_charging_100)
                } else {
                    mView.findViewById<ImageView>(R.id.batteryImageView).setImageResource(R.drawable.live_class_battery_100)
                }
            }
            else -> {
                if (charging) {
                    mView.findViewById<ImageView>(R.id.batteryImageView).setImageResource(R.drawable.live_class_battery_charging_100)
                } else {
                    mView.findViewById<ImageView>(R.id.batteryImageView).setImageResource(R.drawable.live_class_battery_100)
                }
            }
        }
        mView.findViewById<TextView>(R.id.batteryTextView).text = "${level}%"
        mView.findViewById<TextView>(R.id.batteryTextView).beVisible()
    }

    /**
     * Only `first` (show or hide) and `third` (display text) are used; `second` is ignored here.
     * Null or a false flag hides both the row and its divider.
     */
    fun updateTimeAvailableText(timeAvailable: Triple<Boolean, Int, String>?) {
        if (timeAvailable != null && timeAvailable.first) {
            mView.findViewById<RelativeLayout>(R.id.timeAvailableLayout).beVisible()
            mView.findViewById<View>(R.id.timeDivider).beVisible()
            mView.findViewById<TextView>(R.id.timeAvailableView).text = timeAvailable.third
        } else {
            mView.findViewById<View>(R.id.timeDivider).beGone()
            mView.findViewById<RelativeLayout>(R.id.timeAvailableLayout).beGone()
        }
    }

    fun updateNetworkDelay(mNetworkStatus: Int) {
        // Connectivity and network type are read from the device on each call, independent of the
        // status code passed in.
        val isConnect = NetUtil.isConnected(mContext)
        val networkState = NetUtil.getNetWrokState(mContext)
        val isWifi = networkState == NetUtil.NETWORK_WIFI
        mView.findViewById<ImageView>(R.id.networkImageView).beVisible()
        // When disconnected, only the unknown icon is set, and the early return leaves the
        // network-type text as it was.
        if (!isConnect) {
            mView.findViewById<ImageView>(R.id.networkImageView).setImageResource(R.drawable.live_class_icon_mobile_unknow)
            return
        }
        when (mNetworkStatus) {
            // The Wi-Fi or mobile icon set is chosen by the current connection type. Codes 0 and 2
            // share the good icons, and any code not listed is treated like 6.
            0, 2 -> {
                //网络状态：好
                mView.findViewById<ImageView>(R.id.networkImageView).setImageResource(
                        if (isWifi) R.drawable.live_class_icon_wifi_good else R.drawable.live_class_icon_mobile_good
                )
            }
            3 -> {
                //网络状态：弱
                mView.findViewById<ImageView>(R.id.networkImageView).setImageResource(
                        if (isWifi) R.drawable.live_class_icon_wifi_weak else R.drawable.live_class_icon_mobile_weak
                )
            }
            5 -> {
                //网络状态：勉强
                mView.findViewById<ImageView>(R.id.networkImageView).setImageResource(
                        if (isWifi) R.drawable.live_class_icon_wifi_reluctantly else R.drawable.live_class_icon_mobile_reluctantly
                )
            }
            // On Wi-Fi the bad state reuses the reluctantly icon; only mobile has a separate bad
            // icon.
            6 -> {
                //网络状态：糟糕
                mView.findViewById<ImageView>(R.id.networkImageView).setImageResource(
                        if (isWifi) R.drawable.live_class_icon_wifi_reluctantly else R.drawable.live_class_icon_mobile_bad
                )
            }
            else -> {
                //网络状态：糟糕
                mView.findViewById<ImageView>(R.id.networkImageView).setImageResource(
                        if (isWifi) R.drawable.live_class_icon_wifi_reluctantly else R.drawable.live_class_icon_mobile_bad
                )
            }

        }

        mView.findViewById<TextView>(R.id.networkTypeTextView).beVisible()
        // Only Wi-Fi, 2G, 3G and 4G get a label; any other type hides the text view that was made
        // visible just above.
        when (networkState) {
            NetUtil.NETWORK_WIFI -> mView.findViewById<TextView>(R.id.networkTypeTextView).text = "wifi"
            NetUtil.NETWORK_2G -> mView.findViewById<TextView>(R.id.networkTypeTextView).text = "2G"
            NetUtil.NETWORK_3G -> mView.findViewById<TextView>(R.id.networkTypeTextView).text = "3G"
            NetUtil.NETWORK_4G -> mView.findViewById<TextView>(R.id.networkTypeTextView).text = "4G"
            else -> {
                mView.findViewById<TextView>(R.id.networkTypeTextView).beGone()
            }
        }
    }
}

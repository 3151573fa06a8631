/*
 * Shows a dialog in which the teacher picks how many students (0 to 12) go to the interactive area
 * and a rotation interval: off, 1, 5 or 10 minutes. The constructor inflates the layout, builds
 * and sizes the AlertDialog, then initView wires every control. All state lives in mUserGetNum,
 * mUserGetSecondSlot and mPreviousSecondSlot, and the button selection, visibility and tip text
 * are redrawn from them. Callers set handlers with setActionListener and load the current settings
 * with refresh before show. Choices are reported as seconds through secondWithSlot, and seconds
 * are read back through slotWithSecond and slotWithPreviousSecond.
 */
package com.dalvator.teacher.modules.live.userlist

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

/**
 * cancelable is passed to both the builder and setupDialogStuff, so back or outside taps close the
 * dialog only when it is true.
 */
class SCClassRotateSettingDialog(val activity: Activity, cancelable:Boolean = false) {

    private lateinit var mView: View

    /**
     * Both handlers stay null until setActionListener runs. Clicks made before then do nothing
     * because they are invoked with ?.
     */
    private var mCancelHandler: (() -> Unit)? = null
    private var mEnsureHandler: ((studentNum:Int, second:Int ,isRotate:Boolean) -> Unit)? = null

    /**
     * Receives the interval in seconds each time an interval button is chosen, so the caller can
     * keep the last non-off interval and pass it back to refresh later.
     */
    private var mUpdatePreviousSecondHandler: ((second:Int) -> Unit)? = null

    private lateinit var dialog: AlertDialog

    /**
     * Kept within 0..12 by the plus and minus buttons, but refresh stores the caller's value
     * without clamping it.
     */
    private var mUserGetNum:Int = 0
    private var mUserGetSecondSlot = 0 //0=不轮换  1=5分钟轮换  2=10分钟轮换  3=1分钟轮换
    /**
     * The last non-off slot, restored when rotation is turned back on. It starts at 1, which is 5
     * minutes.
     */
    private var mPreviousSecondSlot = 1

    init {
        //添加视图
        mView = activity.layoutInflater.inflate(R.layout.view_class_rotate_setting, null)

        dialog = AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnDismissListener{}
            .create()
            .apply {
                mView.run {
                    activity.setupDialogStuff(this, this@apply, cancelable = cancelable)
                }
            }

        // The attributes are null when the dialog has no window, in which case the size lines are
        // skipped. Assigning them back is what applies the new size.
        val params = dialog.window?.attributes

        // A fixed 310 by 220 dp box, converted to pixels for the current screen density.
        params?.width = DisplayUtils.dp2px(activity,310f)
        params?.height = DisplayUtils.dp2px(activity,220f)

        dialog.window?.attributes = params


        //设置窗口颜色
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)

        // Must run after mView is inflated, because every listener looks up its views from mView.
        initView()

    }

    /**
     * Each call replaces all three handlers.
     */
    fun setActionListener(cancelListener: () -> Unit, ensureListener:(studentCount:Int, second:Int, isRotate: Boolean)->Unit,updatePreviousSecond:((second:Int)->Unit)) {
        mCancelHandler = cancelListener
        mEnsureHandler = ensureListener
        mUpdatePreviousSecondHandler = updatePreviousSecond
    }

    /**
     * 初始化视图
     */
    fun initView() {
        val rotateInfoTV = mView.findViewById<TextView>(R.id.rotateInfoTV)
        rotateInfoTV.text = "互动区人数（0-12人）"

        val m5MinRoateButton = mView.findViewById<Button>(R.id.m5MinRoateButton)
        // The three interval buttons act as one exclusive group, and none is selected at start.
        m5MinRoateButton.isSelected = false

        val m10MinRoateButton = mView.findViewById<Button>(R.id.m10MinRoateButton)
        m10MinRoateButton.isSelected = false

        val m1MinRoateButton = mView.findViewById<Button>(R.id.m1MinRoateButton)
        m1MinRoateButton.isSelected = false

        mView.findViewById<TextView>(R.id.mCancelBtn).run {
            setOnClickListener {
                // Neither cancel nor confirm dismisses the dialog. The handler has to call
                // dismiss.
                mCancelHandler?.invoke()
            }
        }

        mView.findViewById<TextView>(R.id.mEnsureBtn).run {
            setOnClickListener {
                // The confirm result is built from the slot. For example, slot 2 gives (count,
                // 600, true), and a closed rotation gives (count, 0, false).
                val isRotate = (mUserGetSecondSlot != 0)
                mEnsureHandler?.invoke(mUserGetNum,secondWithSlot(mUserGetSecondSlot), isRotate)
            }
        }

        //+ -
        mView.findViewById<ImageButton>(R.id.mMinusImageView).run {
            this.setNoDoubleClickCallback{
                mUserGetNum -= 1
                // Clamps at the lower bound, so pressing minus at 0 leaves 0.
                if (mUserGetNum < 0){
                    mUserGetNum = 0
                }

                mView.findViewById<TextView>(R.id.mNumTextView).run {
                    text = "${mUserGetNum}"
                }
                // Redraws the tip text and the plus and minus icons for the new count.
                updateTips()
            }
        }

        mView.findViewById<ImageButton>(R.id.mAddImageView).run {
            this.setNoDoubleClickCallback{
                mUserGetNum += 1
                // The upper bound of 12 matches the range shown in rotateInfoTV.
                if (mUserGetNum > 12){
                    mUserGetNum = 12
                }

                mView.findViewById<TextView>(R.id.mNumTextView).run {
                    text = "${mUserGetNum}"
                }
                updateTips()
            }
        }

        //5分钟轮换
        mView.findViewById<Button>(R.id.m5MinRoateButton).run {
            this.setNoDoubleClickCallback{
                // Selects this button and clears the other two, so only one interval shows as
                // selected.
                mView.findViewById<Button>(R.id.m5MinRoateButton).run {
                    isSelected = true
                }
                mView.findViewById<Button>(R.id.m10MinRoateButton).run {
                    isSelected = false
                }
                mView.findViewById<Button>(R.id.m1MinRoateButton).run {
                    isSelected = false
                }

                // Both fields are set, so closing and reopening rotation returns to 5 minutes.
                mPreviousSecondSlot = 1
                mUserGetSecondSlot = 1
                // Reports 300 seconds to the caller.
                mUpdatePreviousSecondHandler?.invoke(secondWithSlot(mUserGetSecondSlot))
                updateTips()
            }
        }

        //10分钟轮换
        mView.findViewById<Button>(R.id.m10MinRoateButton).run {
            this.setNoDoubleClickCallback{
                mView.findViewById<Button>(R.id.m5MinRoateButton).run {
                    isSelected = false
                }
                mView.findViewById<Button>(R.id.m10MinRoateButton).run {
                    isSelected = true
                }
                mView.findViewById<Button>(R.id.m1MinRoateButton).run {
                    isSelected = false
                }
                // Reports 600 seconds through the handler below.
                mPreviousSecondSlot = 2
                mUserGetSecondSlot = 2
                mUpdatePreviousSecondHandler?.invoke(secondWithSlot(mUserGetSecondSlot))
                updateTips()
            }
        }

        //1分钟轮换
        mView.findViewById<Button>(R.id.m1MinRoateButton).run {
            this.setNoDoubleClickCallback{
                mView.findViewById<Button>(R.id.m5MinRoateButton).run {
                    isSelected = false
                }
                mView.findViewById<Button>(R.id.m10MinRoateButton).run {
                    isSelected = false
                }
                mView.findViewById<Button>(R.id.m1MinRoateButton).run {
                    isSelected = true
                }
                // Slot 3 is 60 seconds, even though its number is higher than the 5 and 10 minute
                // slots.
                mUserGetSecondSlot = 3
                mPreviousSecondSlot = 3
                mUpdatePreviousSecondHandler?.invoke(secondWithSlot(mUserGetSecondSlot))
                updateTips()
            }
        }

        mView.findViewById<Button>(R.id.openRotateSettingButton).run {
            this.setNoDoubleClickCallback{
                // markView is hidden while rotation is on and shown again by the close button.
                mView.findViewById<View>(R.id.markView).run {
                    beGone()
                }
                //打开上一次
                when(mPreviousSecondSlot){
                    1 -> {
                        mView.findViewById<Button>(R.id.m5MinRoateButton).run {
                            callOnClick()
                        }
                    }
                    2 -> {
                        mView.findViewById<Button>(R.id.m10MinRoateButton).run {
                            callOnClick()
                        }
                    }
                    3 -> {
                        mView.findViewById<Button>(R.id.m1MinRoateButton).run {
                            callOnClick()
                        }
                    }
                    else -> {
                        // A previous slot outside 1..3 falls back to 5 minutes.
                        mView.findViewById<Button>(R.id.m5MinRoateButton).run {
                            callOnClick()
                        }
                    }
                }

                // The open and close buttons swap, so only one of them is visible at a time.
                mView.findViewById<Button>(R.id.openRotateSettingButton).run {
                    beGone()
                }

                mView.findViewById<Button>(R.id.closeRotateSettingButton).run {
                    beVisible()
                }

                mView.findViewById<View>(R.id.line).run {
                    beVisible()
                }

            }
        }

        mView.findViewById<Button>(R.id.closeRotateSettingButton).run {
            this.setNoDoubleClickCallback{
                // Closing rotation shows markView again, clears all interval selections and sets
                // the slot to 0.
                mView.findViewById<View>(R.id.markView).run {
                    beVisible()
                }

                mView.findViewById<Button>(R.id.m5MinRoateButton).run {
                    isSelected = false
                }
                mView.findViewById<Button>(R.id.m10MinRoateButton).run {
                    isSelected = false
                }
                mView.findViewById<Button>(R.id.m1MinRoateButton).run {
                    isSelected = false
                }

                mView.findViewById<Button>(R.id.openRotateSettingButton).run {
                    beVisible()
                }

                mView.findViewById<Button>(R.id.closeRotateSettingButton).run {
                    beGone()
                }

                mView.findViewById<View>(R.id.line).run {
                    beGone()
                }

                // mPreviousSecondSlot is left unchanged so the next open can restore it. The
                // update-previous handler is not called here.
                mUserGetSecondSlot = 0
                updateTips()
            }
        }


    }

    private fun updateTips(){
        // A slot outside 0..3 leaves the tip text as it was.
        when(mUserGetSecondSlot){
            0 -> {
                mView.findViewById<TextView>(R.id.mTipsTextView).run {
                    text = "设置不轮换，你仍然可以手动替换互动区的学生"
                }
            }
            1 -> {
                mView.findViewById<TextView>(R.id.mTipsTextView).run {
                    text = "每5分钟，会有${mUserGetNum}个学生轮换到互动区"
                }
            }
            2 -> {
                mView.findViewById<TextView>(R.id.mTipsTextView).run {
                    text = "每10分钟，会有${mUserGetNum}个学生轮换到互动区"
                }
            }
            3 -> {
                mView.findViewById<TextView>(R.id.mTipsTextView).run {
                    text = "每1分钟，会有${mUserGetNum}个学生轮换到互动区"
                }
            }
        }

        // Only the end values grey out an icon. At 0 minus is disabled, at 12 plus is disabled,
        // and from 1 to 11 both are enabled.
        when(mUserGetNum){
            0 -> {
                mView.findViewById<ImageButton>(R.id.mMinusImageView).run {
                    this.setImageResource(R.drawable.icon_rotate_setting_minus_disable)
                }
                mView.findViewById<ImageButton>(R.id.mAddImageView).run {
                    this.setImageResource(R.drawable.icon_rotate_setting_add_enable)
                }
            }
            12 -> {
                mView.findViewById<ImageButton>(R.id.mMinusImageView).run {
                    this.setImageResource(R.drawable.icon_rotate_setting_minus_enable)
                }
                mView.findViewById<ImageButton>(R.id.mAddImageView).run {
                    this.setImageResource(R.drawable.icon_rotate_setting_add_disable)
                }
            }
            else -> {
                mView.findViewById<ImageButton>(R.id.mMinusImageView).run {
                    this.setImageResource(R.drawable.icon_rotate_setting_minus_enable)
                }
                mView.findViewById<ImageButton>(R.id.mAddImageView).run {
                    this.setImageResource(R.drawable.icon_rotate_setting_add_enable)
                }
            }
        }
    }

    /**
     * 刷新
     */
    fun refresh(studentNum:Int,rotateSecond: Int, isRotate: Boolean, previousRotateSecond: Int){
        // Loads the caller's saved settings into the dialog and then redraws it. This is expected
        // to run before show.
        mUserGetNum = studentNum

        mView.findViewById<TextView>(R.id.mNumTextView).run {
            text = "${mUserGetNum}"
        }
        // When isRotate is false, rotateSecond is ignored.
        if (!isRotate){
            mUserGetSecondSlot = 0
        }else{
            // Maps 600 to slot 2. A second value with no known mapping gives slot 0, so rotation
            // is treated as off even though isRotate is true.
            mUserGetSecondSlot = slotWithSecond(rotateSecond)
            //需要打开
            mView.findViewById<Button>(R.id.closeRotateSettingButton).run {
                beVisible()
            }
            mView.findViewById<Button>(R.id.openRotateSettingButton).run {
                beGone()
            }
            mView.findViewById<View>(R.id.markView).run {
                beGone()
            }
        }
        // An unknown previous value, 0 included, becomes slot 1, so reopening always has an
        // interval to restore.
        mPreviousSecondSlot = slotWithPreviousSecond(previousRotateSecond)
        // All selections are cleared first, then at most one is set below, based on the slot.
        mView.findViewById<Button>(R.id.m5MinRoateButton).isSelected = false
        mView.findViewById<Button>(R.id.m10MinRoateButton).isSelected = false
        mView.findViewById<Button>(R.id.m1MinRoateButton).isSelected = false
        //切换更新选中
        when(mUserGetSecondSlot){
            0 -> {
                mView.findViewById<Button>(R.id.openRotateSettingButton).run {
                    beVisible()
                }
                mView.findViewById<Button>(R.id.closeRotateSettingButton).run {
                    beGone()
                }
                // Runs the close handler, which shows markView, hides the line, sets the slot to 0
                // and updates the tips. The visibility set just above is set again by that
                // handler.
                mView.findViewById<Button>(R.id.closeRotateSettingButton).callOnClick()
            }
            1 -> {
                mView.findViewById<Button>(R.id.m5MinRoateButton).run {
                    isSelected = true
                }
            }
            2 -> {
                mView.findViewById<Button>(R.id.m10MinRoateButton).run {
                    isSelected = true
                }
            }
            3 -> {
                mView.findViewById<Button>(R.id.m1MinRoateButton).run {
                    isSelected = true
                }
            }
        }

        // Needed for slots 1 to 3, since only the slot 0 path updates the tips through the close
        // handler.
        updateTips()
    }

    /**
     * 显示
     */
    fun show(){
        // show, isShowing and dismiss pass straight through to the single AlertDialog built in
        // init.
        dialog.show()
    }

    /**
     * 是否显示
     */
    fun isShowing():Boolean{
        return dialog.isShowing
    }

    /**
     * 隐藏
     */
    fun dismiss(){
        dialog.dismiss()
    }

    /**
     * Converts a slot code to seconds. Slot 0 and any unknown slot give 0.
     */
    private fun secondWithSlot(slot:Int):Int{
        when(slot){
            0 -> {
                return 0
            }
            1 -> {
                return 5 * 60
            }
            2 -> {
                return 10 * 60
            }
            3 -> {
                return 1 * 60
            }
            else -> {
                return 0
            }
        }
    }

    /**
     * Unlike slotWithSecond, any second value with no known mapping gives 1 instead of 0, because
     * a previous interval is never "off".
     */
    private fun slotWithPreviousSecond(second: Int):Int{
        when(second){
            600 -> {
                return 2
            }
            300 -> {
                return 1
            }
            60 -> {
                return 3
            }
            else -> {
                return 1
            }

        }
    }

    /**
     * Reverses secondWithSlot for 0, 60, 300 and 600. Any other value gives 0, which means
     * rotation is off.
     */
    private fun slotWithSecond(second:Int):Int{

        when(second){
            0 -> {
                return 0
            }
            600 -> {
                return 2
            }
            300 -> {
                return 1
            }
            60 -> {
                return 3
            }
            else -> {
                return 0
            }
        }
    }

}

/*
 * An abstract screen that edits a sequence of images one page at a time, leaving storage and the
 * editing actions to a subclass. initialize starts at page 0 and loads it with changeBitmap only
 * if checkPage(page) accepts it. It then sets the prev and next buttons and wires the listeners.
 * Paging saves the current bitmap first, then after 200 ms checks the target page, moves
 * mCurrentPosition and loads it. setViewBitmap shows a bitmap and switches to doodle mode half a
 * second later through onModeClick.
 */
package com.dalvator.teacher.modules.homeworknew

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_image_edit.*
import me.kareluo.imaging.IMGTextEditDialog
import me.kareluo.imaging.core.IMGMode
import me.kareluo.imaging.core.IMGText

abstract class BaseImageEditActivity : BaseActivity(), View.OnClickListener,
    IMGTextEditDialog.Callback {

    companion object {
        const val OP_NORMAL = 0
        const val OP_CLIP = 1
        const val OP_HIDE = -1

        const val OP_SUB_DOODLE = 0
        const val OP_SUB_MOSAIC = 1

    }
    /**
     * Index of the shown page; initialize sets it to 0 and the paging handlers move it by one.
     */
    var mCurrentPosition = 0
    /**
     * A null bitmap only shows a toast and leaves the view and mode unchanged.
     */
    fun setViewBitmap(bitmap: Bitmap?) {
        if (bitmap != null) {
            mImgView.setImageBitmap(bitmap)
            // Switch to doodle mode shortly after the image is shown
            Handler(Looper.getMainLooper()).postDelayed({
                onModeClick(IMGMode.DOODLE)
            }, 500)
        } else {
            toast("获取图片失败")
        }
    }

    override fun initialize() {
        super.initialize()
        mCurrentPosition = 0
        // If page 0 is rejected, nothing is loaded, but the buttons are still updated and the
        // listeners are still wired.
        if (checkPage(mCurrentPosition)) {
            changeBitmap(mCurrentPosition)
        }
        checkPage()
        initListener()
    }


    override fun layoutId(): Int {
        return R.layout.activity_image_edit
    }

    /**
     * Example: on page 2, preBtn is enabled, and nextBtn is disabled when isLastPage(2) is true.
     */
    fun checkPage() {
        preBtn.isEnabled = mCurrentPosition != 0
        nextBtn.isEnabled = !isLastPage(mCurrentPosition)
    }

    private fun initListener() {
        titleLayout.setOnBackClickListener {
            onCancelClick()
        }
        titleLayout.setRightButtonListener("确定") {
            onDoneClick()
        }
        preBtn.setNoDoubleClickCallback {
            // Stops paging below 0 even if a click arrives while the button is enabled.
            if (mCurrentPosition <= 0) return@setNoDoubleClickCallback
            // Saving happens before the delay, under the old index; the position changes only
            // after checkPage passes, so a rejected page keeps the current one shown.
            saveCurrentBitmap(mCurrentPosition)
            Handler(Looper.getMainLooper()).postDelayed({
                if (checkPage(mCurrentPosition - 1)) {
                    mCurrentPosition--
                    changeBitmap(mCurrentPosition)
                    checkPage()
                }
            }, 200)
        }

        nextBtn.setNoDoubleClickCallback {
            // There is no upper bound check before saving; checkPage(mCurrentPosition + 1) after
            // the delay is what stops paging past the end.
            saveCurrentBitmap(mCurrentPosition)
            Handler(Looper.getMainLooper()).postDelayed({
                if (checkPage(mCurrentPosition + 1)) {
                    mCurrentPosition++
                    changeBitmap(mCurrentPosition)
                    checkPage()
                }
            }, 200)
        }

    }

    override fun onClick(v: View) {
        when {
            // Red only changes the color, while blue also forces doodle mode first.
            v.id == R.id.redPenIV -> {
                onColorChanged(Color.RED)
            }
            v.id == R.id.bluePenIV -> {
                onModeClick(IMGMode.DOODLE)
                onColorChanged(Color.BLUE)
            }
            v.id == R.id.undoIV -> {
                onUndoClick()
            }
        }
    }

    abstract fun checkPage(page: Int): Boolean

    abstract fun saveCurrentBitmap(position: Int)

    abstract fun changeBitmap(position: Int)

    abstract fun isLastPage(page: Int): Boolean

    @Suppress("UNUSED_PARAMETER")
    fun setOpDisplay(op: Int) {


    }

    @Suppress("UNUSED_PARAMETER")
    fun setOpSubDisplay(opSub: Int) {

    }

    fun updateModeUI() {
        val mode = mImgView!!.getMode()
        when (mode) {
            IMGMode.DOODLE -> {

            }
            IMGMode.MOSAIC -> {

            }
            IMGMode.NONE -> {

            }
            else -> {
            }
        }
    }

    abstract fun onModeClick(mode: IMGMode)

    abstract fun onCancelClick()

    abstract fun onUndoClick()

    abstract fun onColorChanged(checkedColor: Int)

    abstract fun onRotateClipClick()

    abstract fun onResetClipClick()

    abstract fun onCancelClipClick()

    abstract fun onDoneClick()

    abstract fun onDoneClipClick()

    /**
     * Receives the text from IMGTextEditDialog; each subclass decides how to apply it.
     */
    override abstract fun onText(text: IMGText?)

}

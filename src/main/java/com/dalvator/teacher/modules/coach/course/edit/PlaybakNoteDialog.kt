/*
 * Shows a fixed note dialog sized relative to the screen and closed by its confirm button. The
 * dialog and its content view are built once in the constructor. Each call to show() sizes the
 * window and attaches that same content view.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.app.Activity
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

class PlaybakNoteDialog(val mActivity: Activity) {

    private var mDialog: AlertDialog
    private var mContentView: View

    init {
        mDialog = AlertDialog.Builder(mActivity).create()
        // Inflated without a parent, so its size comes from the window sizing done in show().
        mContentView = LayoutInflater.from(mActivity.applicationContext).inflate(R.layout.dialog_playback_note, null)
        mContentView.findViewById<View>(com.dalvator.wuyiteacher.R.id.confirmButton).setOnClickListener {
            mDialog.dismiss()
        }
    }

    fun show() {
        mDialog.show()
        val marginPx = DisplayUtils.dp2px(mActivity.applicationContext, 80f)
        mDialog.window!!.attributes.width = DisplayUtils.getScreenWidthPixels(mActivity.applicationContext) - marginPx
        // Height is the smaller of 450 dp and the screen height minus 80 dp. At density 2.0 on a
        // 1080×1920 screen, the width is 1080 − 160 = 920 px and the height is min(900, 1760) =
        // 900 px.
        var maxHeight = DisplayUtils.getScreenHeightPixels(mActivity.applicationContext) - marginPx
        val preferredHeight = DisplayUtils.dp2px(mActivity.applicationContext, 450f)
        maxHeight = if (preferredHeight < maxHeight) {
            preferredHeight
        } else {
            maxHeight
        }
        mDialog.window!!.attributes.height = maxHeight
        // Assigning the attributes back is what applies the changed width and height to the
        // window.
        mDialog.window!!.attributes = mDialog.window!!.attributes
        mDialog.window!!.setBackgroundDrawableResource(R.drawable.bg_dialog_background)
        mDialog.window!!.setContentView(mContentView)
    }
}

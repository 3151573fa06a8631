/*
 * Wraps an AlertDialog as a small text-entry popup. The init block inflates the layout, sizes the
 * window and wires the clear and confirm buttons. The chainable setters configure hint, default
 * text and listener, and show() then attaches the content and brings up the keyboard. Confirming
 * does not close the dialog; the caller must call dismiss().
 */
package com.dalvator.teacher.modules.live.panels.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

class SCLiveSaveVideoDialog(val mActivity: Activity) {

    //对话框
    private var mDialog: AlertDialog = AlertDialog.Builder(mActivity).create()
    //内容所在的view
    private lateinit var mContentView: View
    //内容输入框
    private lateinit var mContentEditText: EditText
    //确定按钮
    private lateinit var confirmButton: Button
    //清除输入框按钮
    private lateinit var clearTextIV: ImageView
    //编辑完成的监听器
    private var mOnEditFinishListener: ((String)->Unit)? = null

    init {
        //根据xml生成view
        val inflater = LayoutInflater.from(mActivity.applicationContext)
        // Inflated with a null parent, so the layout's root params are not applied; the view is
        // attached to the dialog in show().
        mContentView = inflater.inflate(R.layout.dialog_live_save_video, null)
        //设置dialog的宽高
        val dialogWindow = mDialog.window
        // If the dialog has no window yet, lp is null and the 360x70 dp size is silently skipped.
        val lp = dialogWindow?.attributes
        lp?.width = DisplayUtils.dp2px(mActivity, 360F)
        lp?.height = DisplayUtils.dp2px(mActivity, 70F)
        mDialog.window?.attributes = lp
        mDialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)
        //获取控件对象
        mContentEditText = mContentView.findViewById(R.id.content_editText)
        confirmButton = mContentView.findViewById(com.dalvator.wuyiteacher.R.id.confirmButton)
        clearTextIV = mContentView.findViewById(R.id.clearTextIV)
        // Clearing only empties the field and does not notify the listener.
        clearTextIV.setNoDoubleClickCallback {
            mContentEditText.setText("")
        }
        //确定按钮的事件处理
        confirmButton.setOnClickListener {
            // The text is passed as it is, possibly empty. Without a listener the click only hides
            // the keyboard.
            mContentEditText.hideSoftInput()
            mOnEditFinishListener?.invoke(mContentEditText.text.toString())
        }
    }
    /**
     * 设置输入框的提示文字
     */
    fun setHint(hintStr: String) : SCLiveSaveVideoDialog {
        mContentEditText.hint = hintStr
        return this
    }
    /**
     * 设置默认的文字内容
     */
    fun setDefaultContentText(defaultStr: String?) : SCLiveSaveVideoDialog {
        // A null value clears the field. For "abc" the cursor is placed at index 3, after the last
        // character.
        mContentEditText.setText(defaultStr)
        //设置光标移动到最后
        defaultStr?.let { mContentEditText.setSelection(it.length) }
        return this
    }

    /**
     * 设置完成编辑的监听器
     */
    fun setEditFinishListener(onEditFinishListener: (String)->Unit) : SCLiveSaveVideoDialog {
        // Replaces any earlier listener; only one is kept.
        mOnEditFinishListener = onEditFinishListener
        return this
    }

    /**
     * 关闭弹窗
     */
    fun dismiss() {
        mDialog.dismiss()
    }

    fun show() {
        mDialog.show()
        // Set after show(), because AlertDialog installs its own layout on first show and would
        // otherwise replace this view.
        mDialog.setContentView(mContentView)

        // Clearing these flags lets the dialog window take focus and lets the soft keyboard attach
        // to the EditText.
        mDialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        //获取焦点
        mContentEditText.isFocusable = true
        mContentEditText.isFocusableInTouchMode = true
        mContentEditText.requestFocus()
        var showSoftInputRunnable = Runnable {
            val inputMgr =
                mContentEditText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMgr.showSoftInput(mContentEditText, 0)
        }
        // The 200 ms delay gives the window time to gain focus before the keyboard is requested.
        // The runnable is not cancelled, so it still runs if the dialog is dismissed within that
        // time.
        Handler(Looper.getMainLooper()).postDelayed(showSoftInputRunnable, 200)
    }

    interface OnEditFinishListener{
        fun onEditFinish(contentStr: String)
    }

}

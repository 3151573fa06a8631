/*
 * Builds a dialog for adding a teacher by mobile number, with an input mode (text box and search
 * row) and a result mode (one found user with an add button). Typing refreshes the search row.
 * Tapping it checks the number and hands it to onSearchListener, and the caller is expected to
 * answer through showSearchInfo. showSearchInfo picks between the result panel and the no-user
 * note and sets userId, the one piece of state the add button reads. Callers attach listeners
 * through the chaining setters before calling show.
 */
package com.dalvator.teacher.modules.mine.addressbook.panel

import android.app.Activity
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.common.extensions.afterTextChanged
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean

class AddTeacherDialog(val activity: Activity) {
    private val mDialog: AlertDialog
    private var viewContent: View
    private var inputEditText: EditText
    private var cleanImageView: ImageView
    private var searchTextView: TextView
    private var searchLinearLayout: LinearLayout
    private var closeBtn: ImageButton
    private var backImageView: ImageView
    private var cancelTextView: TextView
    private var inputLinearLayout: LinearLayout
    private var searchResultLinearLayout: RelativeLayout
    private var phoneNumberTextView: TextView
    private var addButton: Button
    private var infoTextView: TextView
    private var titleTextView: TextView
    private var noUserLinearLayout: LinearLayout
    private var noteTextView: TextView
    private var userIconImageView: ImageView
    private var userNameTextView: TextView
    /**
     * Stored by setOnCancelClickListener; the cancel and close clicks in this class only dismiss
     * the dialog.
     */
    var onCancelClick: (() -> Unit)? = null
    var onSearchListener: ((String) -> Unit)? = null
    /**
     * Receives the chosen userId and a remark name; the add button always passes an empty remark.
     */
    var onAddListener: ((String?, String) -> Unit)? = null
    /**
     * Holds a user id only after showSearchInfo finds someone other than the logged-in user; an
     * invalid number, a missing user or the user's own account all reset it to null.
     */
    private var userId: String? = null

    init {
        mDialog = AlertDialog.Builder(activity).create()
        // Inflated with no parent so the same view can be handed to the dialog later in show.
        viewContent = LayoutInflater.from(activity).inflate(R.layout.view_add_teacher, null)
        inputEditText = viewContent.findViewById(com.dalvator.wuyiteacher.R.id.inputEditText)
        cleanImageView = viewContent.findViewById(R.id.cleanImageView)
        searchTextView = viewContent.findViewById(R.id.searchTextView)
        searchLinearLayout = viewContent.findViewById(R.id.searchLinearLayout)
        closeBtn = viewContent.findViewById(com.dalvator.wuyiteacher.R.id.closeBtn)
        backImageView = viewContent.findViewById(R.id.backImageView)
        cancelTextView = viewContent.findViewById(com.dalvator.wuyiteacher.R.id.cancelTextView)
        inputLinearLayout = viewContent.findViewById(R.id.inputLinearLayout)
        searchResultLinearLayout = viewContent.findViewById(com.dalvator.wuyiteacher.R.id.searchResultLinearLayout)
        phoneNumberTextView = viewContent.findViewById(com.dalvator.wuyiteacher.R.id.phoneNumberTextView)
        addButton = viewContent.findViewById(com.dalvator.wuyiteacher.R.id.addButton)
        infoTextView = viewContent.findViewById(com.dalvator.wuyiteacher.R.id.infoTextView)
        titleTextView = viewContent.findViewById(com.dalvator.wuyiteacher.R.id.titleTextView)
        noUserLinearLayout = viewContent.findViewById(com.dalvator.wuyiteacher.R.id.noUserLinearLayout)
        noteTextView = viewContent.findViewById(R.id.noteTextView)
        userIconImageView = viewContent.findViewById(com.dalvator.wuyiteacher.R.id.userIconImageView)
        userNameTextView = viewContent.findViewById(com.dalvator.wuyiteacher.R.id.userNameTextView)

        // Any edit clears an earlier no-user note, so a stale error never stays beside new input.
        inputEditText.afterTextChanged {
            noUserLinearLayout.beGone()
            if (it.isNullOrEmpty()) {
                searchLinearLayout.beGone()
                cleanImageView.beGone()
            } else {
                cleanImageView.beVisible()
                searchLinearLayout.beVisible()
                // The current text is substituted into the search_x resource, so typing 138 makes
                // the row show that string formatted with 138.
                searchTextView.text = activity.getString(R.string.search_x).format(it)
            }
        }

        searchLinearLayout.setNoDoubleClickCallback {
            // Only the character count is checked: 12345 has 5 characters, so the no-user note
            // shows the wrong-number message and no search is sent, while any 11 characters go
            // through.
            if (inputEditText.text.toString().length != 11) {
                userId = null
                noUserLinearLayout.beVisible()
                searchLinearLayout.beGone()
                noteTextView.text = activity.getString(R.string.error_wrong_phone_num)
                return@setNoDoubleClickCallback
            }
            // The result comes back asynchronously through showSearchInfo, not as a return value.
            onSearchListener?.invoke(inputEditText.text.toString())
        }

        //关闭弹窗
        closeBtn.setNoDoubleClickCallback {
            dismiss()
        }

        //清空文本
        cleanImageView.setNoDoubleClickCallback {
            inputEditText.setText("")
        }

        //返回键
        backImageView.setNoDoubleClickCallback {
            // Undoes the result mode set in showSearchInfo: the input controls come back and both
            // result and no-user panels are hidden, while userId keeps its last value.
            backImageView.beGone()
            cancelTextView.beGone()

            closeBtn.beVisible()
            inputLinearLayout.beVisible()
            searchLinearLayout.beVisible()

            searchResultLinearLayout.beGone()
            noUserLinearLayout.beGone()
        }

        //取消
        cancelTextView.setNoDoubleClickCallback {
            dismiss()
        }

        addButton.setNoDoubleClickCallback {
            // The button is only set visible in the branch of showSearchInfo that assigns a
            // non-null userId.
            onAddListener?.invoke(userId, "")
            dismiss()
        }
    }

    /**
     * Null means the number is not registered; any non-null info switches the dialog from input
     * mode to result mode.
     */
    fun showSearchInfo(info: UserBriefInfoBean?) {

        if (info == null) {
            userId = null
            noUserLinearLayout.beVisible()
            searchLinearLayout.beGone()
            noteTextView.text = "该用户未注册。"
        } else {
            searchResultLinearLayout.beVisible()
            backImageView.beVisible()
            cancelTextView.beVisible()

            closeBtn.beGone()
            inputLinearLayout.beGone()
            searchLinearLayout.beGone()
            noUserLinearLayout.beGone()

            userIconImageView.loadUserIcon(info.imageFileAddr)
            userNameTextView.text = info.userName
            phoneNumberTextView.text = info.mobilePhone

            // Comparing with LoginManager.userId blocks adding oneself: the user is still
            // displayed, but the add button is hidden and userId is cleared.
            if (info.userId == LoginManager.userId) {
                infoTextView.text = activity.getString(R.string.can_not_add_myself)
                infoTextView.beVisible()

                addButton.beGone()
                userId = null
            } else {
                userId = info.userId
                infoTextView.beGone()
                addButton.beVisible()
            }

        }
    }

    fun show() {
        mDialog.show()
        // The content is set after show, once the dialog window exists, and it replaces the
        // default AlertDialog layout.
        mDialog.setContentView(viewContent)
        // Clearing these flags lets the EditText inside the dialog take focus and bring up the
        // soft keyboard, which the next line then asks to be shown; the !! throws if the dialog
        // has no window.
        mDialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    private fun dismiss() =
            mDialog.dismiss()


    /**
     * The setters store the callback and return this so calls can be chained before show.
     */
    fun setOnCancelClickListener(onCancelClick: () -> Unit): AddTeacherDialog {
        this.onCancelClick = onCancelClick
        return this
    }

    fun setAddListener(onAddListener: ((userId: String?, remarkName: String) -> Unit)?): AddTeacherDialog {
        this.onAddListener = onAddListener
        return this
    }

    fun setSearchListener(onSearchListener: ((mobilePhone: String) -> Unit)?): AddTeacherDialog {
        this.onSearchListener = onSearchListener
        return this
    }

    fun isShowing(): Boolean {
        return mDialog.isShowing
    }
}

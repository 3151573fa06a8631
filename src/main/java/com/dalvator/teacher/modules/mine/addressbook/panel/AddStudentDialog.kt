/*
 * A single AlertDialog wraps one inflated view whose three panels (the search row, the found-user
 * card and the register form) are switched by typing in the input and by showSearchInfo. The
 * caller chains the setters, calls show, then answers each search callback with showSearchInfo.
 * The userId field carries the state between showSearchInfo and the add button. Both add and
 * register invoke their listener and then dismiss the dialog, whether or not a listener was set.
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
import android.widget.TextView
import com.dalvator.common.extensions.afterTextChanged
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean

/**
 * Adds a student by phone number, in the way of [AddTeacherDialog]: the caller searches through
 * onSearchListener and answers with showSearchInfo. A found user is added with a remark; a number
 * with no user can be registered with a name.
 */
class AddStudentDialog(val activity: Activity, val orgId: String? = null) {
    private val mDialog: AlertDialog = AlertDialog.Builder(activity).create()
    private val viewContent: View = LayoutInflater.from(activity).inflate(R.layout.view_add_student, null)
    private val inputEditText: EditText = viewContent.findViewById(R.id.inputEditText)
    private val cleanImageView: ImageView = viewContent.findViewById(R.id.cleanImageView)
    private val searchTextView: TextView = viewContent.findViewById(R.id.searchTextView)
    private val searchLinearLayout: LinearLayout = viewContent.findViewById(R.id.searchLinearLayout)
    private val closeBtn: ImageButton = viewContent.findViewById(R.id.closeBtn)
    private val searchResultLinearLayout: LinearLayout = viewContent.findViewById(R.id.searchResultLinearLayout)
    private val userIconImageView: ImageView = viewContent.findViewById(R.id.userIconImageView)
    private val userNameTextView: TextView = viewContent.findViewById(R.id.userNameTextView)
    private val phoneNumberTextView: TextView = viewContent.findViewById(R.id.phoneNumberTextView)
    private val infoTextView: TextView = viewContent.findViewById(R.id.infoTextView)
    private val remarkEditText: EditText = viewContent.findViewById(R.id.remarkEditText)
    private val addButton: Button = viewContent.findViewById(R.id.addButton)
    private val noUserLinearLayout: LinearLayout = viewContent.findViewById(R.id.noUserLinearLayout)
    private val noteTextView: TextView = viewContent.findViewById(R.id.noteTextView)
    private val nameEditText: EditText = viewContent.findViewById(R.id.nameEditText)
    private val registerButton: Button = viewContent.findViewById(R.id.registerButton)
    private var onSearchListener: ((String) -> Unit)? = null
    private var onRegisterListener: ((String, String) -> Unit)? = null
    private var onAddListener: ((String?, String) -> Unit)? = null
    /**
     * Written only by showSearchInfo. It is null before any result, after a search that found no
     * user, and for the logged-in user's own number.
     */
    private var userId: String? = null

    val isShowing: Boolean
        get() = mDialog.isShowing

    init {
        // Every edit hides both result panels, so a card or register form for an earlier number
        // never stays under changed text. For example, typing "138" shows the search row with the
        // search_x string formatted with "138", and emptying the field hides that row and the
        // clear icon.
        inputEditText.afterTextChanged {
            noUserLinearLayout.beGone()
            searchResultLinearLayout.beGone()
            if (it.isNullOrEmpty()) {
                searchLinearLayout.beGone()
                cleanImageView.beGone()
            } else {
                cleanImageView.beVisible()
                searchLinearLayout.beVisible()
                searchTextView.text = activity.getString(R.string.search_x).format(it)
            }
        }
        searchLinearLayout.setNoDoubleClickCallback {
            // The number is read from the input at click time and passed unchanged. The dialog
            // stays open until the caller answers with showSearchInfo.
            onSearchListener?.invoke(inputEditText.text.toString())
        }
        closeBtn.setNoDoubleClickCallback { mDialog.dismiss() }
        cleanImageView.setNoDoubleClickCallback { inputEditText.setText("") }
        addButton.setNoDoubleClickCallback {
            // The userId passed on can be null. The remark is sent as typed, even if it is empty.
            onAddListener?.invoke(userId, remarkEditText.text.toString())
            mDialog.dismiss()
        }
        registerButton.setNoDoubleClickCallback {
            // The phone number comes from the search input, which any edit would have cleared the
            // register form for, so it matches the searched number.
            onRegisterListener?.invoke(inputEditText.text.toString(), nameEditText.text.toString())
            mDialog.dismiss()
        }
    }

    /**
     * Null means the number has no user: the register form shows. The logged-in user can't be
     * added, so userId stays null for them.
     */
    fun showSearchInfo(info: UserBriefInfoBean?) {
        // Hidden in both branches. It reappears only when the input text changes again.
        searchLinearLayout.beGone()
        if (info == null) {
            userId = null
            searchResultLinearLayout.beGone()
            noUserLinearLayout.beVisible()
            noteTextView.text = "该用户未注册。"
            return
        }
        noUserLinearLayout.beGone()
        searchResultLinearLayout.beVisible()
        userIconImageView.loadUserIcon(info.imageFileAddr)
        userNameTextView.text = info.userName
        phoneNumberTextView.text = info.mobilePhone
        // Finding your own number still shows the card with icon, name and phone, but the add
        // button is replaced by the can_not_add_myself note.
        if (info.userId == LoginManager.userId) {
            userId = null
            infoTextView.text = activity.getString(R.string.can_not_add_myself)
            infoTextView.beVisible()
            addButton.beGone()
        } else {
            // Kept for the add button. A later search overwrites it.
            userId = info.userId
            infoTextView.beGone()
            addButton.beVisible()
        }
    }

    fun show() {
        mDialog.show()
        // As in AddTeacherDialog: the content goes in after show(), and the flags let the input
        // take focus and open the keyboard.
        mDialog.setContentView(viewContent)
        // window is taken after show() here, and the content view must already be set for the
        // cleared flags and visible-keyboard mode to apply to the shown input.
        mDialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    /**
     * Each setter stores its listener and returns this, so calls chain. Passing null removes the
     * listener, and the matching click then only dismisses or does nothing.
     */
    fun setSearchListener(onSearchListener: ((mobilePhone: String) -> Unit)?): AddStudentDialog {
        this.onSearchListener = onSearchListener
        return this
    }

    fun setRegisterListener(onRegisterListener: ((mobilePhone: String, name: String) -> Unit)?): AddStudentDialog {
        this.onRegisterListener = onRegisterListener
        return this
    }

    fun setAddListener(onAddListener: ((userId: String?, remarkName: String) -> Unit)?): AddStudentDialog {
        this.onAddListener = onAddListener
        return this
    }
}

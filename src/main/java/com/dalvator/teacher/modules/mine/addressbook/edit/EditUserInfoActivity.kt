/*
 * Shows one address-book contact and lets the user change the contact's remark name or delete the
 * contact. ARouter injection in beforeOnCreate fills userData, isTeacher and mOrgId from the
 * launching intent, and this must happen before initialize reads those fields to build the views
 * and listeners. Edit and delete requests go through EditUserInfoViewModel. Its results come back
 * to the handlers registered in initViewModel. Those handlers notify the teacher or student
 * address-book refresh key, hide the progress indicator and show a toast. Every request falls back
 * to LoginManager.selectOrgId when no org id was passed.
 */
package com.dalvator.teacher.modules.mine.addressbook.edit

import android.os.Handler
import android.os.Looper

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.MyEditDialog
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.platform.navigation.Navigator

import kotlinx.android.synthetic.main.activity_edit_profile.*

import org.koin.android.viewmodel.ext.android.viewModel

class EditUserInfoActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_edit_profile

    /**
     * The ViewModel comes from Koin, and its three observed streams decide how every edit and
     * delete request ends.
     */
    val mViewModel by viewModel<EditUserInfoViewModel>()

    /**
     * This is the contact on screen. It is null when the intent carried nothing under
     * USER_INFO_DATA, and then edits and deletes quietly do nothing.
     */
    @JvmField
    var userData: ContactBean? = null

    /**
     * This flag defaults to false when the extra is missing. It picks the refresh key, the update
     * type code and the delete flag.
     */
    @JvmField
    var isTeacher: Boolean = false


    /**
     * When this is null, every request uses LoginManager.selectOrgId instead.
     */
    @JvmField
    var mOrgId: String? = null

    /**
     * The key strings match the field names, which lets the injector read each extra into its
     * field.
     */
    companion object {
        const val USER_INFO_DATA = "userData"
        const val USER_IS_TEACHER = "isTeacher"
        const val ORG_ID = "mOrgId"
    }


    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // This must run before initialize, because initView and the click handlers read the
        // injected fields.
        ARouter.getInstance().inject(this)
    }

    override fun initialize() {
        super.initialize()
        // Observers are registered before any listener exists, so every request's result is
        // caught.
        initViewModel()
        initView()
        initListener()
    }


    private fun initViewModel() {
        observe(mViewModel.updateUserInfoSuccess, ::handleUpdateUserInfoSuccess)
        observe(mViewModel.deleteUserSuccess, ::handleDeleteUserSuccess)
        observe(mViewModel.failure, ::handleFailure)
    }

    private fun handleDeleteUserSuccess(isSuccess: Boolean?) {
        // A null emission is ignored, so nothing is refreshed and the screen stays open.
        isSuccess ?: return
        if (isTeacher) {
            //老师
            ObservableManager.get().notify("KEY_REFRESH_TEACHER_ADDRESS_BOOK", 0)
        } else {
            ObservableManager.get().notify("KEY_REFRESH_STUDENT_ADDRESS_BOOK", 0)
        }
        hideProgress()
        toast("删除成功")
        // Finishing waits 500 ms so the toast is seen before the screen closes.
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 500)
    }

    private fun initListener() {
        remarkLayout.setNoDoubleClickCallback {
            val editNameDialog = MyEditDialog(this)
                .setHint(getString(R.string.enter_note))
                .setTitle(getString(R.string.note_name))
                .setDefaultContentText(userData?.remarkName)
                .setEditFinishListener {
                    // Blank or whitespace-only input is rejected, while other input is sent as
                    // typed, without trimming.
                    if (it.trim().isEmpty()) {
                        toast("备注为空")
                        return@setEditFinishListener
                    }
                    userData?.let { data ->
                        Logger.d(data.toString())
                        showProgress()
                        // The two branches differ only in the type code: "8" for a teacher, "1"
                        // otherwise.
                        if (isTeacher) {
                            //老师
                            mViewModel.updateUserInfo(
                                mOrgId ?: LoginManager.selectOrgId,
                                data.contactUserId,
                                "8",
                                it
                            )
                        } else {
                            mViewModel.updateUserInfo(
                                mOrgId ?: LoginManager.selectOrgId,
                                data.contactUserId,
                                "1", it
                            )
                        }
                    }

                }
            editNameDialog.show()
        }
        courseRecordLayout.setNoDoubleClickCallback {
            // Only the teacher branch navigates. It passes the logged-in user's id and the
            // contact's user name, or an empty string if the name is null.
            if (isTeacher) {
                Navigator.showMaterialAuthorSelfHomeActivity(
                    this,
                    LoginManager.userId,
                    userData?.userName ?: ""
                )
            }
        }
        deleteLayout.setNoDoubleClickCallback {
            val teacherOrStudent = if (isTeacher) "老师" else "学生"
            TwoButtonDialog(
                this@EditUserInfoActivity,
                "提示",
                "确定删除该${teacherOrStudent}?",
                onOk = {
                    userData?.let {
                        val id = it.userAbsoluteId
                        // Without an absolute id, no request is sent and no progress indicator is
                        // shown.
                        if (id != null) {
                            showProgress()
                            if (isTeacher) {
                                // The boolean argument is false for a teacher and true for a
                                // student.
                                mViewModel.requestDeleteContactsFromMyContact(
                                    mOrgId ?: LoginManager.selectOrgId,
                                    id,
                                    false
                                )
                            } else {
                                mViewModel.requestDeleteContactsFromMyContact(
                                    mOrgId ?: LoginManager.selectOrgId,
                                    id,
                                    true
                                )
                            }
                        }
                    }
                },
                okTextColor = R.color.red_f5222d
            )
        }
    }

    private fun handleUpdateUserInfoSuccess(remark: Pair<String?, String?>?) {
        if (isTeacher) {
            //老师
            ObservableManager.get().notify("KEY_REFRESH_TEACHER_ADDRESS_BOOK", 0)
        } else {
            ObservableManager.get().notify("KEY_REFRESH_STUDENT_ADDRESS_BOOK", 0)
        }
        // The label shows the first element of the pair, which may be null and would leave the
        // visible label empty.
        userNameTextView.text = remark?.first
        userNameTextView.beVisible()
        hideProgress()
        toast("修改成功")

    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // The base class handles the failure first, then handleRequestFailure runs.
        handleRequestFailure(failure)
    }

    private fun initView() {
        mTtitleView.setOnBackClickListener {
            finish()
        }
        userIconImageView.loadUserIcon(
            userData?.imageFileAddr
        )
        // A null or empty remark hides the label, but a whitespace-only remark stays visible and
        // shows as empty after trimming.
        if (userData?.remarkName.isNullOrEmpty()) {
            userNameTextView.beGone()
        } else {
            userNameTextView.beVisible()
            userNameTextView.text = userData?.remarkName?.trim() ?: ""
        }
        phoneNumberTextView.text = userData?.mobilePhone
        if (userData?.userNickName.isNullOrBlank()) {
            nickNameTextView.beGone()
        } else {
            nickNameTextView.beVisible()
            // The !! is reached only after the isNullOrBlank check failed, so userData is non-null
            // here.
            nickNameTextView.text = "昵称：${userData!!.userNickName?.trim()}"
        }
        // For teachers, the info label gets different text and the course-record row is hidden.
        if (isTeacher) {
            //是老师
            infoTextView.text = "个人主页"
            courseRecordLayout.beGone()
        }
    }
}

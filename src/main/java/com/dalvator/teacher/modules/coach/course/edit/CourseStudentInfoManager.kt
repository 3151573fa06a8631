/*
 * Shows one course student's details in a dialog fragment, where the teacher can see whether the
 * student is auditing, switch the tuition state between free and needs-to-pay, or remove the
 * student. A caller builds it with newInstance, can chain setOnCompleteListener, and then calls
 * show. initialize then runs initView and initListener, which read the flags and userData set
 * before showing. The header is refilled from ContactDataBundleManager on every onResume, and the
 * organization's contact record wins over the fields of userData. Changes leave this dialog
 * through ObservableManager notifications and through the completion listener, which gets the same
 * userData object that was edited in place.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragmentDialog
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.dalvator.teacher.modules.coach.bean.CourseStudentInfoBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.data.ContactDataBundleManager
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_course_student_info.*
import org.koin.android.viewmodel.ext.android.getViewModel

class CourseStudentInfoManager : BaseFragmentDialog() {

    /**
     * Set by newInstance before show and changed in place here (payStatus, userRemarkName,
     * isCanDelete), so whoever holds the same bean sees those edits.
     */
    var userData: CourseStudentInfoBean? = null
    private var mCompleteListener: ((CourseStudentInfoBean?) -> Unit)? = null
    /**
     * Both flags are read only in initView, so they must be set before the view is created;
     * changing them later does not touch the title or the pay section.
     */
    var mIsCanEditStudentType: Boolean = false
    var mIsCanEditPayStatus: Boolean = false

    /**
     * Dialog height is the content height from DisplayUtils minus 30dp in pixels; for example,
     * 1800 px of content at density 3 gives 1800 - 90 = 1710 px.
     */
    override fun contentHeight(): Int {
        return DisplayUtils.getContentHeightOutStatusAndStatus(requireContext()) - DisplayUtils.dp2px(
                requireContext(), 30f
            )
    }

    override fun layoutId(): Int {
        return R.layout.activity_course_student_info
    }

    /**
     * The setup runs after super.initialize because both helpers use the synthetic views of the
     * inflated layout.
     */
    override fun initialize(view: View) {
        super.initialize(view)
        initView()
        initListener()
    }

    fun show(activity: FragmentActivity) {
        super.show(activity.supportFragmentManager, "CourseStudentInfoManager")
    }

    /**
     * Returns this so the call can be chained between newInstance and show.
     */
    fun setOnCompleteListener(listener: (CourseStudentInfoBean?) -> Unit): CourseStudentInfoManager {
        mCompleteListener = listener;
        return this
    }

    private fun initListener() {
        // A course that is not yet saved (isNewCourse) drops the student only locally by
        // broadcasting the bean; any other course asks the server. If userData or its userId is
        // null on a saved course, confirming does nothing.
        deleteLayout.setNoDoubleClickCallback {
            TwoButtonDialog(requireActivity(), "提示", "确定删除该学生？", onOk = {
                if (userData?.isNewCourse == true) {
                    userData?.let {
                        ObservableManager.get()
                            .notify("KEY_DELETE_STUDENT_OF_NEW_COURSE", it)
                        toast("删除成功")
                        // Dismissal waits 500 ms on the main looper so the success toast is shown
                        // before the dialog closes.
                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                dismiss()
                            }, 500
                        )

                    }
                } else if (null != userData?.userId) {
                    showProgress()
                    // The server removes the student, as CourseStudentInfoActivity does; the
                    // course pages reload on KEY_COURSE_STUDENT_CHNAGE.
                    val viewModel = getViewModel<CourseDetailViewModel>()
                    // The observers are attached only when a delete is confirmed; on failure,
                    // handleFailure hides the progress shown just above.
                    observe(viewModel.failure, ::handleFailure)
                    observe(viewModel.editCourseStudentSuccess) {
                        hideProgress()
                        ObservableManager.get().notify("KEY_COURSE_STUDENT_CHNAGE", 0)
                        dismiss()
                    }
                    // The else-if has already checked userId for null. A missing schedule id is
                    // sent as an empty string, and a missing isByStand is sent as true.
                    viewModel.deleteSingleCourseStudent(userData!!.userId!!, userData?.courseScheduleId ?: "", userData?.isByStand ?: true)
                }
            })
        }
    }

    /**
     * Stores the new remark on userData, then broadcasts the whole bean, or 0 when it is null,
     * before the name view and the progress indicator are updated.
     */
    private fun handleUpdateUserInfoSuccess(remark: String) {
        userData?.userRemarkName = remark
        ObservableManager.get().notify("KEY_COURSE_STUDENT_CHNAGE", userData ?: 0)
        userNameTextView.text = remark
        hideProgress()
        toast("修改成功")
    }

    /**
     * Hides the progress indicator so a failed delete does not leave it spinning, then hands the
     * failure to handleRequestFailure for reporting.
     */
    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }

    /**
     * Runs on every resume, so contact edits made in the detail screen opened from the header
     * appear on return. On first show it also runs after initView, so it fills the header twice.
     */
    override fun onResume() {
        super.onResume()
        updateBaseInfo()
    }

    fun updateBaseInfo() {
        // A null orgId falls back to "0"; a missing manager and an unknown student both yield null
        // and take the non-contact branch.
        val contactBean = ContactDataBundleManager.getSpecificContactManager(
            userData?.orgId
                ?: "0"
        )?.getStudentContactById(userData?.userId)
        // Without a contact record, the header uses userData's own fields and the note is cleared.
        if (contactBean == null) {
            //非联系人
            userData?.let {
                userIconImageView.loadUserIcon(it.imageFileAddr)
                userNameTextView.text = it.userRemarkName
                phoneNumberTextView.text = "电话：${it.mobilePhone}"
                classValueTV.text =
                    ContactDataBundleManager.getSpecificContactManager(userData?.orgId ?: "0")
                        ?.getClassStrByStudentUserId(it.userId)
                studentNoteValueTV.text = ""

                // The detail screen gets a ContactBean built from userData, with empty strings in
                // place of a null userId or remark name.
                userInfoRelativeLayout.setNoDoubleClickCallback {
                    userData?.let {
                        Navigator.showStudentInfoDetailActivity(
                            requireActivity(),
                            it.orgId,
                            ContactBean(
                                contactUserId = it.userId ?: "",
                                remarkName = it.userRemarkName ?: ""
                            )
                        )
                    }
                }
            }
        } else {
            //联系人

            userIconImageView.loadUserIcon(contactBean.imageFileAddr)
            userNameTextView.text = contactBean.getUserName()
            phoneNumberTextView.text = "电话：${contactBean.mobilePhone}"
            classValueTV.text =
                ContactDataBundleManager.getSpecificContactManager(userData?.orgId ?: "0")
                    ?.getClassStrByStudentUserId(contactBean.getUserAbsoluteId())
            studentNoteValueTV.text = contactBean.remarkContent ?: ""

            userInfoRelativeLayout.setNoDoubleClickCallback {
                userData?.let {
                    Navigator.showStudentInfoDetailActivity(
                        requireActivity(),
                        it.orgId,
                        contactBean
                    )
                }
            }
        }
    }

    private fun initView() {
        // Only an editable dialog gets a right title button; a tap hands userData to the listener
        // and then dismisses.
        if (mIsCanEditStudentType) {
            titleView.setRightTitle("完成")
            titleView.setOnRightBtnClickListener {
                mCompleteListener?.invoke(userData)
                dismiss()
            }
        } else {
            titleView.setRightTitle("")
            titleView.setNoDoubleClickCallback {

            }
        }

        // The pay section appears only when the flag is set and LoginManager.isMySelfOrg() is
        // true; otherwise both its title and its body are removed from the layout.
        if (mIsCanEditPayStatus && LoginManager.isMySelfOrg()) {
            payStatusItemTitleTV.beVisible()
            payStatusLayout.beVisible()
        } else {
            payStatusItemTitleTV.beGone()
            payStatusLayout.beGone()
        }

        titleView.setLeftTextViewClickListener {
            dismiss()
        }

        // Fields are filled only when userData is present; a null bean leaves the layout's default
        // contents.
        userData?.let {
            updateBaseInfo()
            updateStudentType()
            updatePayStatusView()
        }
    }

    private fun updateStudentType() {
        // A null isByStand is shown as a formal student.
        if (userData?.isByStand == true) {
            studentTypeMarkTV.text = "旁听"
            studentTypeMarkTV.setTextColor(requireContext().getColorExt(R.color.color_theme))
            studentTypeMarkTV.setBackgroundResource(R.drawable.bg_border_bule_circle)
        } else {
            studentTypeMarkTV.text = "正式"
            studentTypeMarkTV.setTextColor(requireContext().getColorExt(R.color.color_white))
            studentTypeMarkTV.setBackgroundResource(R.drawable.bg_can_enter_live)
        }
    }

    /**
     * Draws the pay section from payStatus. FREE and NEED_TO_PAY buttons switch into each other by
     * changing userData and calling this method again, with no request sent; for example, a tap on
     * FREE sets NEED_TO_PAY and redraws with the button set to free. A status that matches no
     * branch leaves the views as they were.
     */
    fun updatePayStatusView() {
        val data = userData ?: return
        when (data.payStatus) {
            CourseStudnetPayStatus.STATUS_NO_NEED_PAY_BYSTAND -> {
                //0	无需支付
                payStatusTitleTV.text = "付学费状态：无需付费"
                payStatusDescTV.text = "旁听生可以免费上课"
                payStatusValueTV.beGone()
            }
            CourseStudnetPayStatus.STATUS_NO_NEED_PAY -> {
                payStatusTitleTV.text = "付学费状态：无需付费"
                payStatusDescTV.text = "该课程为免费课，学生可以免费上课"
                payStatusValueTV.beGone()
            }
            CourseStudnetPayStatus.STATUS_PAYED -> {
                payStatusTitleTV.text = "付学费状态：已付学费"
                payStatusDescTV.text = "课程结束后24小时内将转入你的账户，你可通过公众号示例学堂进行提现"
                payStatusValueTV.beGone()
                // A paid student cannot be removed: the delete row is hidden and isCanDelete is
                // cleared on the shared bean.
                deleteLayout.beGone()
                userData?.isCanDelete = false
            }
            CourseStudnetPayStatus.STATUS_FREE -> {
                payStatusTitleTV.text = "付学费状态：免学费"
                payStatusDescTV.text = "学生不需要付费就可听课"
                payStatusValueTV.text = "设置成需要付学费"
                payStatusValueTV.beVisible()
                payStatusValueTV.setTextColor(requireContext().getColorExt(R.color.color_course_price))
                payStatusValueTV.setBackgroundResource(R.drawable.bg_border_origin_circle)
                payStatusValueTV.setOnClickListener {
                    // userData was non-null when this listener was set, because the method returns
                    // early on null.
                    userData!!.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                    updatePayStatusView()
                }
            }
            CourseStudnetPayStatus.STATUS_NEED_TO_PAY -> {
                payStatusTitleTV.text = "付学费状态：待付学费"
                payStatusDescTV.text = "学生只有付完学费才允许进入课程"
                payStatusValueTV.text = "设置成免学费"
                payStatusValueTV.beVisible()
                payStatusValueTV.setTextColor(requireContext().getColorExt(R.color.color_theme))
                payStatusValueTV.setBackgroundResource(R.drawable.bg_border_bule_circle)
                payStatusValueTV.setOnClickListener {
                    userData!!.payStatus = CourseStudnetPayStatus.STATUS_FREE
                    updatePayStatusView()
                }
            }
        }
    }

    companion object {
        /**
         * Both edit flags default to true here, while the fields themselves start as false.
         */
        fun newInstance(
            userData: CourseStudentInfoBean?,
            isCanEditStudentType: Boolean = true,
            isCanEditPayStatus: Boolean = true
        ): CourseStudentInfoManager {
            val manager = CourseStudentInfoManager()
            manager.userData = userData
            manager.mIsCanEditStudentType = isCanEditStudentType
            manager.mIsCanEditPayStatus = isCanEditPayStatus
            return manager
        }
    }
}

/*
 * Shows one course student's profile (avatar, remark name, phone, auditing or regular badge,
 * tuition status) and lets the teacher rename the remark, open the student's course records,
 * delete the student or toggle free tuition. userData is injected from the intent in
 * beforeOnCreate, and initialize then builds views and listeners from it. Server-backed changes go
 * through EditUserInfoViewModel and CourseDetailViewModel. Their success streams update userData,
 * redraw the views and broadcast string keys through ObservableManager. Students of a new course
 * (isNewCourse) never reach the server: deletions and pay changes are only broadcast with the bean
 * as payload.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.view.MyAffirmDialog
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.dalvator.teacher.modules.coach.bean.CourseStudentInfoBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.mine.addressbook.edit.EditUserInfoViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.common.platform.observe.ObservableManager

import org.koin.android.viewmodel.ext.android.getViewModel

class CourseStudentInfoActivity : BaseActivity() {
    /**
     * Filled from the "userData" extra; when the extra is absent it stays null, the views keep
     * their layout defaults and most actions below do nothing.
     */
    @JvmField
    var userData: CourseStudentInfoBean? = null

    /**
     * Resolved from Koin on first use, which is the observe call in initViewModel; serves only the
     * remark rename.
     */
    val mViewModel: EditUserInfoViewModel by lazy {
        getViewModel<EditUserInfoViewModel>()
    }

    /**
     * Serves deleting the student and editing the pay status; its failure stream goes to the same
     * handleFailure as mViewModel's.
     */
    private val mCourseDetailViewModel: CourseDetailViewModel by lazy {
        getViewModel<CourseDetailViewModel>()

    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // initView and initListener read userData, so this injection has to happen before
        // initialize.
        ARouter.getInstance().inject(this)
    }


    override fun initialize() {
        super.initialize()
        // Observers are registered before any listener exists, so every request a listener fires
        // already has a subscriber for its result.
        initViewModel()
        initView()
        initListener()
    }

    private fun initViewModel() {
        observe(mViewModel.updateUserInfoSuccess, ::handleUpdateUserInfoSuccess)
        observe(mViewModel.failure, ::handleFailure)

        observe(mCourseDetailViewModel.editCourseStudentSuccess, ::handleDeleteUserSuccess)
        observe(mCourseDetailViewModel.editSingleCourseStudentPayStatusSuccess, ::handleEditSingleCourseStudentPayStatusSuccess)
        observe(mCourseDetailViewModel.failure, ::handleFailure)
    }

    /**
     * isFree echoes the value sent by updatePayStatusView: true from the "set free" button, false
     * from the "set need-to-pay" button. Null is ignored, and payStatus is set locally rather than
     * reloaded.
     */
    private fun handleEditSingleCourseStudentPayStatusSuccess(isFree: Boolean?) {
        if (isFree == null) {
            return
        }
        hideProgress()
        // Sends 0 as the payload, while handleUpdateUserInfoSuccess sends the updated bean under
        // the same key.
        ObservableManager.get().notify("KEY_COURSE_STUDENT_CHNAGE", 0)

        if (isFree) {
            userData!!.payStatus = CourseStudnetPayStatus.STATUS_FREE//设置为免学费
        } else {
            userData!!.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY//设置为待付学费
        }
        updatePayStatusView()
    }

    /**
     * Null is ignored; any non-null value, even false, is treated as a successful delete. It
     * broadcasts both keys and closes the screen 500 ms later on the main looper.
     */
    private fun handleDeleteUserSuccess(isSuccess: Boolean?) {
        if (isSuccess == null) {
            return
        }

        ObservableManager.get().notify("KEY_COURSE_STUDENT_CHNAGE", 0)
        ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", true)

        hideProgress()
        toast("删除成功")
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            finish()
        }, 500)
    }

    private fun initListener() {
        findViewById<LinearLayout>(R.id.remarkLayout).setNoDoubleClickCallback {
            // The dialog opens pre-filled with the current remark name. Input that is blank after
            // trimming is rejected with a toast. Otherwise the request runs only when userId is
            // non-null, and orgId is read through !!.
            val myEditDialog: MyEditDialog = MyEditDialog(this).setHint(getString(R.string.enter_note))
                .setTitle(getString(R.string.note_name)).setDefaultContentText(userData?.userRemarkName).setEditFinishListener { remark ->
                    if (remark.trim().toString().length == 0) {
                        toast("备注为空")
                        return@setEditFinishListener
                    }
                    userData?.userId?.let {
                        showProgress()
                        mViewModel.updateUserInfo(userData!!.orgId, it, "1", remark)
                    }
                }
            myEditDialog.show()
        }
        findViewById<LinearLayout>(R.id.courseRecordLayout).setNoDoubleClickCallback {
            userData?.let {

                Navigator.showStudentCourseListActivity(this, it.userRemarkName, it.userId, null, null, it.imageFileAddr)
            }
        }

        // initView already ran updatePayStatusView, so a STATUS_PAYED student has isCanDelete
        // false here and the row stays hidden. With null userData the row is shown.
        if (userData != null && userData?.isCanDelete == false) {
            findViewById<LinearLayout>(R.id.deleteLayout).beGone()
        } else {
            findViewById<LinearLayout>(R.id.deleteLayout).beVisible()
        }

        findViewById<LinearLayout>(R.id.deleteLayout).setNoDoubleClickCallback {
            MyAffirmDialog(this).setAffirmStr("确定删除该学生?").setYesClickListener(object : MyAffirmDialog.OnButtonClickListener{
                override fun onClick() {

                    /**
                     *  判断是否新课程列表添加的学生
                     *  是：删除local中add的student
                     *  否：之际server删除
                     */
                    userData?.also {
                        // A student added to a new course is removed only by broadcasting the bean
                        // under KEY_DELETE_STUDENT_OF_NEW_COURSE, with no request and no progress,
                        // then the screen closes after 500 ms.
                        if(it.isNewCourse){
                            if(userData!=null){
                                ObservableManager.get().notify("KEY_DELETE_STUDENT_OF_NEW_COURSE",userData!!)
                                toast("删除成功")
                                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                                    finish()
                                }, 500)
                            }
                        }else{
                            // Server delete: a missing courseScheduleId is sent as "" and a
                            // missing isByStand as true. The outcome arrives in
                            // handleDeleteUserSuccess or handleFailure.
                            userData?.userId?.let {
                                showProgress()
                                mCourseDetailViewModel.deleteSingleCourseStudent(it,userData?.courseScheduleId?:"",userData?.isByStand ?: true)
                            }
                        }
                    }
                }
            }).show()
        }
    }

    /**
     * first holds the new remark; a null pair or a null first element returns before anything
     * changes, so the progress started in initListener stays up.
     */
    private fun handleUpdateUserInfoSuccess(result: Pair<String?, String?>?) {
        val remark = result?.first ?: return
        userData?.userRemarkName = remark
        // Falls back to 0 as payload when userData is null.
        ObservableManager.get().notify("KEY_COURSE_STUDENT_CHNAGE", userData ?: 0)
        findViewById<AppCompatTextView>(R.id.userNameTextView).text = remark
        hideProgress()
        toast("修改成功")
    }

    /**
     * Both view models report here, so whichever request showed progress has it hidden before the
     * failure is passed on.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }


    private fun initView() {
        findViewById<TitleView>(R.id.mTtitleView).setOnBackClickListener { finish() }

        userData?.let {
            findViewById<ImageView>(R.id.userIconImageView).loadUserIcon(it.imageFileAddr)
            findViewById<AppCompatTextView>(R.id.userNameTextView).text = it.userRemarkName
            findViewById<TextView>(R.id.phoneNumberTextView).text = it.mobilePhone

            // Only isByStand == true gets the auditing badge in the theme colour with a blue
            // border; false or null gets the regular badge.
            if(userData?.isByStand == true){//旁听生
                findViewById<TextView>(R.id.studentTypeMarkTV).text="旁听"
                findViewById<TextView>(R.id.studentTypeMarkTV).setTextColor(getColorExt(this, R.color.color_theme))
                findViewById<TextView>(R.id.studentTypeMarkTV).setBackgroundResource(R.drawable.bg_border_bule_circle)
            }else{//正式生
                findViewById<TextView>(R.id.studentTypeMarkTV).text="正式"
                findViewById<TextView>(R.id.studentTypeMarkTV).setTextColor(getColorExt(this, R.color.color_white))
                findViewById<TextView>(R.id.studentTypeMarkTV).setBackgroundResource(R.drawable.bg_can_enter_live)
            }

            updatePayStatusView()
        }
    }

    /**
     * Redraws the tuition section from payStatus; it is called from initView and after every
     * change. Only STATUS_NEED_TO_PAY and STATUS_FREE show the toggle button. Any payStatus
     * matching none of the branches leaves the section as it was.
     */
    fun updatePayStatusView() {
        val mUserData = userData ?: return

        when(mUserData.payStatus){
            CourseStudnetPayStatus.STATUS_NO_NEED_PAY_BYSTAND->{//旁听生
                findViewById<TextView>(R.id.payStatusTitleTV).text="付学费状态：无需付费"
                findViewById<TextView>(R.id.payStatusDescTV).text="旁听生可以免费上课"
                findViewById<TextView>(R.id.payStatusValueTV).beGone()
            }
            CourseStudnetPayStatus.STATUS_NEED_TO_PAY->{//待付学费
                findViewById<TextView>(R.id.payStatusTitleTV).text="付学费状态：待付学费"
                findViewById<TextView>(R.id.payStatusDescTV).text="学生只有付完学费才允许进入课程"
                findViewById<TextView>(R.id.payStatusValueTV).text="设置成免学费"
                findViewById<TextView>(R.id.payStatusValueTV).beVisible()
                findViewById<TextView>(R.id.payStatusValueTV).setTextColor(getColorExt(this, R.color.color_theme))
                findViewById<TextView>(R.id.payStatusValueTV).setBackgroundResource(R.drawable.bg_border_bule_circle)
                // Each redraw replaces this click listener, so it always acts on the branch
                // currently shown.
                findViewById<TextView>(R.id.payStatusValueTV).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {

                        if(userData!!.isNewCourse){//新课程分配的学生
                            // For a new-course student the bean is broadcast before payStatus is
                            // changed to FREE and the section is redrawn locally.
                            ObservableManager.get().notify("KEY_CHANGE_STUDENT_PAY_STATUS_OF_NEW_COURSE",userData!!)
                            userData!!.payStatus=CourseStudnetPayStatus.STATUS_FREE
                            updatePayStatusView()
                        }else{
                            userData?.let {
                                it.userId?.let {
                                    showProgress()
                                    // Sends true (free); the result comes back through
                                    // handleEditSingleCourseStudentPayStatusSuccess, which sets
                                    // STATUS_FREE and redraws.
                                    mCourseDetailViewModel.editSingleCourseStudentPayStatus(it,userData?.courseScheduleId?:"",true)
                                }
                            }
                        }
                    }
                })
            }
            CourseStudnetPayStatus.STATUS_FREE->{//免学费
                findViewById<TextView>(R.id.payStatusTitleTV).text="付学费状态：免学费"
                findViewById<TextView>(R.id.payStatusDescTV).text="学生不需要付费就可听课"
                findViewById<TextView>(R.id.payStatusValueTV).text="设置成需要付学费"
                findViewById<TextView>(R.id.payStatusValueTV).beVisible()
                findViewById<TextView>(R.id.payStatusValueTV).setTextColor(getColorExt(this, R.color.color_course_price))
                findViewById<TextView>(R.id.payStatusValueTV).setBackgroundResource(R.drawable.bg_border_origin_circle)
                findViewById<TextView>(R.id.payStatusValueTV).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {

                        if(userData!!.isNewCourse){//新课程分配的学生
                            ObservableManager.get().notify("KEY_CHANGE_STUDENT_PAY_STATUS_OF_NEW_COURSE",userData!!)
                            userData!!.payStatus=CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                            updatePayStatusView()
                        }else{
                            userData?.let {
                                it.userId?.let {
                                    showProgress()
                                    // Sends false; on success the handler sets STATUS_NEED_TO_PAY
                                    // and redraws this section.
                                    mCourseDetailViewModel.editSingleCourseStudentPayStatus(it,userData?.courseScheduleId?:"",false)
                                }
                            }
                        }
                    }
                })
            }
            CourseStudnetPayStatus.STATUS_NO_NEED_PAY->{//无需付费
                findViewById<TextView>(R.id.payStatusTitleTV).text="付学费状态：无需付费"
                findViewById<TextView>(R.id.payStatusDescTV).text="该课程为免费课，学生可以免费上课"
                findViewById<TextView>(R.id.payStatusValueTV).beGone()
            }
            CourseStudnetPayStatus.STATUS_PAYED->{//已付学费  无法删除该学生
                findViewById<TextView>(R.id.payStatusTitleTV).text="付学费状态：已付学费"
                findViewById<TextView>(R.id.payStatusDescTV).text="课程结束后24小时内将转入你的账户，你可通过公众号51好课堂进行提现"
                findViewById<TextView>(R.id.payStatusValueTV).beGone()
                // A paid student cannot be deleted. The delete row is hidden and isCanDelete is
                // cleared, and initListener reads that flag afterwards.
                findViewById<LinearLayout>(R.id.deleteLayout).beGone()
                userData?.isCanDelete = false
            }
        }
    }

    override fun layoutId(): Int = R.layout.activity_course_student_info


    companion object {
        /**
         * Matches the extra name that the generated injector reads into userData.
         */
        const val USER_INFO_DATA = "userData"
    }
}

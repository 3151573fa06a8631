/*
 * Lets a teacher adjust extra settings on a course being created: a fast-class price type, a popup
 * flag, the schedule price, and whether communication fees are paid on the students' behalf. The
 * course data arrives as a parcelable intent extra and is changed in place; after each user change
 * the whole object is broadcast through ObservableManager under "KEY_REFRESH_COURSE_CREATE_DATA".
 * Balance and per-minute rates come from either the teacher's own account or the selected
 * organization's account, and every load or toggle ends in switchPayForCommunication, which
 * redraws the fee figures and then runs checkTimeAvailable. A price chosen on the tuition screen
 * returns through observerFunction.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleImageDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.myFormatDecimalPlace
import com.dalvator.common.extensions.myToDouble
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.ClipboardUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.UserAccountBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.CourseCreateBean
import com.dalvator.teacher.modules.coach.bean.CourseCreateIntentBean
import com.dalvator.teacher.modules.mine.self.TeacherInfoViewModel
import com.dalvator.teacher.modules.org.OrgAccountBean
import com.dalvator.teacher.modules.org.OrgViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.SolidDialog

import kotlinx.android.synthetic.main.activity_course_create_more_setting.*

import org.koin.android.viewmodel.ext.android.getViewModel

class CourseCreateMoreSettingActivity : BaseActivity(), ObserverFunction<Any> {

    companion object {
        /**
         * Intent extra key for the CourseCreateIntentBean; without it the activity finishes.
         */
        const val COURSE_CREATE_BEAN = "course_create_bean"
    }

    private val mAccountViewModel: TeacherInfoViewModel by lazy { getViewModel<TeacherInfoViewModel>() }
    private val mOrgViewModel: OrgViewModel by lazy { getViewModel<OrgViewModel>() }

    /**
     * Account balance as returned by the account request; it stays 0.0 until a success handler
     * runs, and it is shown divided by 100.
     */
    private var mBalance = 0.0
    /**
     * Per-minute rates, in the same unit as mBalance because the computed cost is compared with it
     * directly; both stay 0.0 until an account loads, so the expected cost reads 0.00元 at first.
     */
    var mVideoPricePerMinute = 0.0
    var mAudioPricePreMinute = 0.0
    private var mCourseCreateBean: CourseCreateIntentBean? = null

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mCourseCreateBean = intent.getParcelableExtra(COURSE_CREATE_BEAN)
        // finish() only schedules closing, so the registration below still happens and is undone
        // in onDestroy.
        if (mCourseCreateBean == null) finish()
        // Receives the price picked on the tuition fee screen opened from coursePriceSetTV.
        ObservableManager.get().registerObserver("KEY_HANDLE_SET_PRICE_AFTER", this)
    }

    private fun getOrgAccountData(currOrgId: String) {
        mOrgViewModel.requestOrgAccount(currOrgId)
    }

    private fun getUserAccountData() {
        showProgress()
        mAccountViewModel.getUserAccount()
    }

    /**
     * Gates both the price type layout and whether a fast-class course is costed with the audio
     * rate instead of the video rate.
     */
    internal fun isCanEditCoursePriceType(): Boolean {
        return LoginManager.isCanSetAudioCourse()
    }

    /**
     * Only the user account path shows progress, so only its failure handler hides it before
     * passing the failure on.
     */
    private fun initViewModel() {
        with(mAccountViewModel) {
            observe(mUserAccountSuccess, ::handleUserAccountSuccess)
            observe(failure, ::handleGetUserAccountFailure)
        }
        with(mOrgViewModel) {
            observe(requestOrgAccountSuccess, ::handleOrgAccountSuccess)
            observe(failure, ::handleFailure)
        }
    }

    private fun initView() {
        withdrawTV.setNoDoubleClickCallback {
            Navigator.showH5Activity(this, "https://edu-portal.example/commonweb/publicAccountGuide", "")
        }
        actionCaptureTV.setNoDoubleClickCallback {
            Navigator.showH5Activity(this, "https://edu-portal.example/commonweb/payCommunicationGuide", "")
        }
        titleView.setOnBackClickListener {
            finish()
        }
        if (isCanEditCoursePriceType()) {
            coursePriceTypeLayout.beVisible()
        } else {
            coursePriceTypeLayout.beGone()
        }
        mSpeedClassSwitchButton.apply {
            // Turning fast class on is only accepted while fees are paid on the students' behalf;
            // otherwise a conflict dialog appears, its callback unchecks the switch, and the early
            // return skips the recompute and broadcast.
            setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    if (mCourseCreateBean?.payForCommunication == true) {
                        mCourseCreateBean?.priceType = CourseCreateBean.PRICE_TYPE_FAST_CLASS
                    } else if (mCourseCreateBean?.payForCommunication == false) {
                        SolidDialog.showFastCourseConflictDialog(this@CourseCreateMoreSettingActivity) {
                            mSpeedClassSwitchButton.setChecked(false)
                        }
                        return@setOnCheckedChangeListener
                    }
                } else {
                    mCourseCreateBean?.priceType = CourseCreateBean.PRICE_TYPE_NORMAL
                }
                // Recomputed because the price type decides which per-minute rate the cost uses.
                switchPayForCommunication()
                ObservableManager.get().notify("KEY_REFRESH_COURSE_CREATE_DATA", mCourseCreateBean!!)
            }
        }
        mSwitchButton.apply {
            setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // The popup flag is stored as 1 for on and 0 for off.
                    mCourseCreateBean?.mPopupId = 1
                } else {
                    mCourseCreateBean?.mPopupId = 0
                }
                ObservableManager.get().notify("KEY_REFRESH_COURSE_CREATE_DATA", mCourseCreateBean!!)
            }
        }
        coursePriceSetTV.setNoDoubleClickCallback {
            //设置价格
            val courseCount = if (mCourseCreateBean!!.mCourseType == 1) {
                mCourseCreateBean!!.mCourseCount
            } else {
                1
            }
            // A missing schedule price is sent as -1f, the same negative value that initViewData
            // and observerFunction treat as "not set".
            Navigator.showTuitionFeeSettingActivity(this, true, "", courseCount, "", mCourseCreateBean!!.mSchedulePrice
                    ?: -1f)
        }
        contactPriceSetNoteTV.setNoDoubleClickCallback {
            if (mCourseCreateBean == null) return@setNoDoubleClickCallback
            // While fast class is active and editable, paying on the students' behalf cannot be
            // toggled off, mirroring the fast-class switch that requires it to be on.
            if (isCanEditCoursePriceType() && mCourseCreateBean!!.payForCommunication && mCourseCreateBean!!.priceType == CourseCreateBean.PRICE_TYPE_FAST_CLASS) {
                SolidDialog.showFastCourseConflictDialog(this)
                return@setNoDoubleClickCallback
            }
            val buttonText = if (mCourseCreateBean!!.payForCommunication) "关闭代学生缴费" else "开启代学生缴费"
            val participantSize = mCourseCreateBean!!.participantSize
            // Forecast minutes are participants times duration, with a null duration counted as 0;
            // 5 students and 45 minutes give 225 minutes.
            val forecastText = "当前正式生${participantSize}人\n课程时长预计${participantSize * (mCourseCreateBean!!.courseDuration ?: 0)}分钟"
            // Only the OK button flips the flag, then broadcasts the change and redraws the fee
            // figures.
            TwoButtonDialog(
                    this, "代缴通讯费预测", forecastText, getStringExt(R.string.cancel), buttonText,
                    onOk = {
                        mCourseCreateBean!!.payForCommunication = !mCourseCreateBean!!.payForCommunication
                        ObservableManager.get().notify("KEY_REFRESH_COURSE_CREATE_DATA", mCourseCreateBean!!)
                        switchPayForCommunication()
                        return@TwoButtonDialog
                    }
            )
        }
        goBuyButton.setNoDoubleClickCallback {
            // A negative balance selects ic_recharge_normal, while zero or a positive balance
            // selects ic_recharge_teacher; a code is copied to the clipboard before the image
            // dialog opens.
            val resId = if (mBalance < 0) {
                R.drawable.ic_recharge_normal
            } else {
                R.drawable.ic_recharge_teacher
            }
            ClipboardUtils.copy51TeacherWXCode()
            SingleImageDialog(this)
                    .setImageRes(resId)
                    .setSingleButtonClickListener("确定") {

                    }
                    .show()
        }
    }

    private fun initViewData() {
        contactPriceGroup.beVisible()
        contactTimeGroup.beVisible()
        // A null price is treated as -1 and shown as not set.
        if ((mCourseCreateBean!!.mSchedulePrice ?: -1f) < 0) {
            coursePriceTV.text = "未设置"
        } else {
            coursePriceTV.text = "￥${mCourseCreateBean!!.mSchedulePrice}"
        }
        // Any non-zero popup id counts as on.
        if (mCourseCreateBean!!.mPopupId != 0) {
            mSwitchButton.setChecked(true)
        } else {
            mSwitchButton.setChecked(false)
        }
        // Runs before either account loads, so balance and cost show zero until a success handler
        // calls it again.
        switchPayForCommunication()
        if (mCourseCreateBean?.priceType == CourseCreateBean.PRICE_TYPE_FAST_CLASS) {
            mSpeedClassSwitchButton.setChecked(true)
        } else {
            mSpeedClassSwitchButton.setChecked(false)
        }
    }

    /**
     * Cost is participants times duration times rate; 10 students, 40 minutes and a rate of 3 give
     * 1200, later displayed as 12.00元.
     */
    private fun getAllStudentAudioCourseBalance(): Double {
        return mCourseCreateBean!!.participantSize * (mCourseCreateBean!!.courseDuration
                ?: 0) * mAudioPricePreMinute
    }

    private fun getAllStudentVideoCourseBalance(): Double {
        return mCourseCreateBean!!.participantSize * (mCourseCreateBean!!.courseDuration
                ?: 0) * mVideoPricePerMinute
    }

    /**
     * The shortfall note is shown only while fees are paid on the students' behalf and the balance
     * is below the cost for the rate in use; beInvisible keeps its space in the layout.
     */
    fun checkTimeAvailable() {
        if (mCourseCreateBean!!.payForCommunication) {
            // As in switchPayForCommunication, this choice of rate also checks
            // isCanEditCoursePriceType.
            if (isCanEditCoursePriceType() && mCourseCreateBean!!.priceType == CourseCreateBean.PRICE_TYPE_FAST_CLASS) {
                if (mBalance < getAllStudentAudioCourseBalance()) {
                    communicationTimeNote.beVisible()
                    communicationTimeNote.text = "*剩余通讯费不足以支持${mCourseCreateBean!!.participantSize}个学生上课${mCourseCreateBean!!.courseDuration
                            ?: 0}分钟"
                } else {
                    communicationTimeNote.beInvisible()
                }
            } else {
                if (mBalance < getAllStudentVideoCourseBalance()) {
                    communicationTimeNote.beVisible()
                    communicationTimeNote.text = "*剩余通讯费不足以支持${mCourseCreateBean!!.participantSize}个学生上课${mCourseCreateBean!!.courseDuration
                            ?: 0}分钟"
                } else {
                    communicationTimeNote.beInvisible()
                }
            }
        } else {
            communicationTimeNote.beInvisible()
        }
    }

    /**
     * Observers are attached before any request is sent, and initViewData sets the switch states
     * after initView has attached their listeners.
     */
    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initViewData()
        // Courses created for oneself load the teacher's account with a progress indicator; all
        // others load the account of the organization that LoginManager reports as selected.
        if (mCourseCreateBean != null && mCourseCreateBean!!.mIsCreateForSelf) {
            getUserAccountData()
        } else {
            //这里需要设置成机构的账户
            getOrgAccountData(LoginManager.getSelectOrgId())
        }
    }

    private fun handleUserAccountSuccess(accountBean: UserAccountBean?) {
        hideProgress()
        accountBean?.apply {
            mBalance = accountBean.lBalance.myToDouble(0.0)
            //设置视频课代学生缴费标准
            mVideoPricePerMinute = accountBean.videoPricePerMinute.myToDouble(0.0)
            mAudioPricePreMinute = accountBean.audioPricePreMinute.myToDouble(0.0)
            switchPayForCommunication()
        }
    }

    /**
     * No hideProgress here, because progress is only shown on the user account path.
     */
    private fun handleOrgAccountSuccess(accountBean: OrgAccountBean?) {
        accountBean?.apply {
            mBalance = accountBean.lBalance.myToDouble(0.0)
            //设置视频课代学生缴费标准
            mVideoPricePerMinute = accountBean.videoPricePerMinute.myToDouble(0.0)
            mAudioPricePreMinute = accountBean.audioPricePreMinute.myToDouble(0.0)
            switchPayForCommunication()
        }
    }

    private fun handleGetUserAccountFailure(failure: Failure?) {
        hideProgress()
        handleRequestFailure(failure)
    }

    /**
     * Only Float data is handled: a negative value clears the price to null and shows it as not
     * set, any other value is stored and shown; both cases broadcast the updated bean.
     */
    override fun observerFunction(key: String, data: Any) {
        if (key == "KEY_HANDLE_SET_PRICE_AFTER") {
            data.let {
                if (it is Float) {
                    if (it < 0) {
                        coursePriceTV.text = "未设置"
                        mCourseCreateBean!!.mSchedulePrice = null
                    } else {
                        coursePriceTV.text = "￥$it"
                        mCourseCreateBean!!.mSchedulePrice = it
                    }
                    ObservableManager.get().notify("KEY_REFRESH_COURSE_CREATE_DATA", mCourseCreateBean!!)
                }

            }
        }
    }

    override fun onDestroy() {
        // Removes the registration made in beforeOnCreate before the activity is torn down.
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

    internal fun switchPayForCommunication() {
        if (mCourseCreateBean == null) return
        // The balance is divided by 100 and shown with two decimals, e.g. 12345 becomes 123.45元.
        communicationTimeValueTV.text = String.format("${(mBalance / 100).myFormatDecimalPlace(2)}元")
        if (isCanEditCoursePriceType() && mCourseCreateBean!!.priceType == CourseCreateBean.PRICE_TYPE_FAST_CLASS) {
            communicationTimeTravelValueTV.text = String.format("${(getAllStudentAudioCourseBalance() / 100).myFormatDecimalPlace(2)}元")
        } else {
            communicationTimeTravelValueTV.text = String.format("${(getAllStudentVideoCourseBalance() / 100).myFormatDecimalPlace(2)}元")
        }
        // The button label names the opposite of the current state, offering to turn off or turn
        // on paying on the students' behalf.
        if (mCourseCreateBean!!.payForCommunication) {
            contactPriceSetNoteTV.text = "关闭代缴"
        } else {
            contactPriceSetNoteTV.text = "开启代缴"
        }
        // Run last so the shortfall note uses the same balance and rate just displayed.
        checkTimeAvailable()
    }

    /**
     * Layout whose views the synthetic imports refer to.
     */
    override fun layoutId(): Int = R.layout.activity_course_create_more_setting
}

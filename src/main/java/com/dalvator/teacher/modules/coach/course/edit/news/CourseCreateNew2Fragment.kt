/*
 * Runs the teacher's course-creation screen, a single fragment that builds its whole form in the
 * student list's header view and keeps the draft in mCourseCreateBean. Students sit in
 * mCommonCourseCreateBean as formal and bystander SparseArray maps keyed by user id, and every
 * change to them ends in updateStudentRecycleView, which rebuilds the list rows and the
 * communication-fee estimate. Results from three view models (class list, course creation,
 * materials) and app-wide ObservableManager keys feed back into the same two beans. initialize
 * must run its init steps in order, because most of them read mHeadView or fields that earlier
 * steps set. doCourseCreate stores the chosen course type, fee switch, visibility and name with
 * KV.set, and the init steps read them back on the next visit.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.infir.android.ktx.core.view.modifyWidth
import cn.infir.android.ktx.core.view.setMarginLeft
import cn.infir.android.ktx.core.view.setMarginTop

import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.myFormatDecimalPlace
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.switch__4
import com.dalvator.common.extensions.toArrayList
import com.dalvator.common.extensions.toStringFloat
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.TimeUtils
import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.core.constants.Key
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.AllowBystand
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.dalvator.teacher.modules.coach.bean.CommonCourseCreateBean
import com.dalvator.teacher.modules.coach.bean.CourseCreateBean
import com.dalvator.teacher.modules.coach.bean.CourseCreateIntentNewBean
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentFooterBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentInfoBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentTitleBean
import com.dalvator.teacher.modules.coach.bean.CreateCourseBackBean
import com.dalvator.teacher.modules.coach.bean.SeriesCoursePlanCreateBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.StartTimeClickAction
import com.dalvator.teacher.modules.coach.course.edit.TeacherSelectFragmentManager
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseCreateStudentListAdapter
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CourseStudentOperations
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.bean.MaterialBriefListBean
import com.dalvator.teacher.modules.material.selectpanel.MaterialSelectPanelManager
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassListBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassViewModel
import com.dalvator.teacher.modules.mine.addressbook.selectpanel.UserSelectPanelManager
import com.dalvator.teacher.platform.navigation.Navigator

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Also an ObserverFunction, so the keys registered in initNotify reach observerFunction until
 * onDestroyView unregisters the fragment.
 */
class CourseCreateNew2Fragment : BaseFragment(), ObserverFunction<Any> {

    /**
     * Header-plus-rows adapter. The header holds the whole form, and the rows are the student list
     * that updateStudentRecycleView builds. It is assigned in initRecyclerView.
     */
    private lateinit var mAdapter: CourseCreateStudentListAdapter

    /**
     * An organisation course needs a lecturing teacher, so the selector row is shown with a grey
     * placeholder until showSelectLectureTeacher fills createdFor. doCourseCreate refuses to
     * submit while createdFor is empty in this mode.
     */
    private fun initSelectCourseTeacher() {
        if (!mIsCreateForSelf) {
            mHeadView.findViewById<LinearLayout>(R.id.courseSelectTeacherLayout).beVisible()
            mHeadView.findViewById<TextView>(R.id.courseAddTeacherValue)
                .setTextColorRes(R.color.color_text_999999)
            mHeadView.findViewById<TextView>(R.id.courseAddTeacherValue).text = "未选择"
            mHeadView.findViewById<LinearLayout>(R.id.courseSelectTeacherLayout)
                .setNoDoubleClickCallback {
                    showSelectLectureTeacher()
                }
        } else {
            mHeadView.findViewById<LinearLayout>(R.id.courseSelectTeacherLayout).beGone()
        }
    }

    /**
     * 添加课程准备
     */
    private fun initCourseMaterials() {
        // The counter starts at zero. addMaterials and removeSelectMaterial rewrite it later from
        // the size of prepareMaterials.
        mHeadView.findViewById<TextView>(R.id.selectMaterialNumberTV).text =
            "已添加" + "0" + "个课件"
        mHeadView.findViewById<LinearLayout>(R.id.materialManagerLayout).setNoDoubleClickCallback {
            // The progress indicator is hidden by handleRequestMaterialsSuccessSuccess, or by
            // handleFailure through requestMaterialsFailure.
            showProgress()
            mViewModel.requestMaterials(mCourseCreateBean.prepareMaterials)
        }
    }

    /**
     * Offers five material sources, each as an action object that receives this fragment. It is
     * reached from the material panel's add listener set in handleRequestMaterialsSuccessSuccess.
     */
    private fun addCourseMaterials() {
        MyMenuDialog.newInstance()
            .setTitle("选择")
            .addMenuItem(MyMenuDialog.MenuItem("我的资料库", AddMaterialPanelAction(this)))
            .addMenuItem(MyMenuDialog.MenuItem("手机文件", LocalFileSelectAction(this)))
            .addMenuItem(MyMenuDialog.MenuItem("视频", VideoSelectAction(this)))
            .addMenuItem(MyMenuDialog.MenuItem("音频", AddCourseMaterialsLocalSelect(this)))
            .addMenuItem(MyMenuDialog.MenuItem("照片", AddCourseMaterialsImageSelect(this)))
            .show(this.requireActivity())
    }


    /**
     * Order matters. getIntentData fills the balance, prices and mIsCreateForSelf before anything
     * reads them. initRecyclerView assigns the lateinit mHeadView that every later step uses.
     * initCourseType fixes priceType before initCustomContactPrice calls
     * updatePayForCommunication, which picks the audio or video rate from it.
     */
    override fun initialize(rootView: View) {
        super.initialize(rootView)
        getIntentData()
        initNotify()
        initViewModel()
        initRecyclerView()
        initListener()
        initCourseName()

        initCourseTime()
        initCourseType()

        initCoursePublic()
        initSelectCourseTeacher()

        initCustomContactPrice()
        initCourseMaterials()
        initAddStudent()
    }


    private fun initCourseType() {
        // Reads the type saved by the last creation, with "0" as the default. The when block at
        // the end of this method checks it against current permissions.
        mCourseCreateBean.priceType = KV.get(Key.lastCourseType,"0")
        val canSetAudioCourse = isCanSetAudioCourse()
        val isCanSetPortraitTransferType = isCanSetPortraitTransferType()
        // Counts the tiles already placed. The video tile is always first, and the next visible
        // tiles fill a two-column grid: second at top right, third at bottom left, fourth at
        // bottom right.
        var number = 1
        val screenW = DisplayUtils.getScreenWidthPixels(requireContext())
        // Column width is half of the screen minus 40dp. For example, a 1080px screen at density 3
        // gives (1080 - 120) / 2 = 480px per tile, padding 30px and a second-row offset of 240 +
        // 30 = 270px.
        val itemW = (screenW - DisplayUtils.dp2px(requireContext(), 40F))/2
        val padding = DisplayUtils.dp2px(requireContext(), 10F)
        val paddingTop = DisplayUtils.dp2px(requireContext(), 80F)

        mHeadView.findViewById<RelativeLayout>(R.id.videoCourseLayout).modifyWidth(itemW)
        mHeadView.findViewById<RelativeLayout>(R.id.audioCourseLayout).modifyWidth(itemW)
        mHeadView.findViewById<RelativeLayout>(R.id.bigCourseLayout).modifyWidth(itemW)
        mHeadView.findViewById<RelativeLayout>(R.id.webCourseLayout).modifyWidth(itemW)

        if (canSetAudioCourse) {
            mHeadView.findViewById<RelativeLayout>(R.id.audioCourseLayout).beVisible()
            number++
            mHeadView.findViewById<RelativeLayout>(R.id.audioCourseLayout).setMarginLeft(itemW + padding)
            mHeadView.findViewById<RelativeLayout>(R.id.audioCourseLayout).setMarginTop(0)
        } else {
            mHeadView.findViewById<RelativeLayout>(R.id.audioCourseLayout).beGone()
        }
        if (isCanSetPortraitTransferType) {
            mHeadView.findViewById<RelativeLayout>(R.id.bigCourseLayout).beVisible()
            // With audio hidden, this tile is second and goes top right. Otherwise it is third and
            // drops to the second row on the left.
            if (number == 1) {
                mHeadView.findViewById<RelativeLayout>(R.id.bigCourseLayout).setMarginLeft(itemW + padding)
                mHeadView.findViewById<RelativeLayout>(R.id.bigCourseLayout).setMarginTop(0)
            } else {
                mHeadView.findViewById<RelativeLayout>(R.id.bigCourseLayout).setMarginLeft(0)
                mHeadView.findViewById<RelativeLayout>(R.id.bigCourseLayout).setMarginTop(paddingTop + padding)
            }

            number++
        } else {
            mHeadView.findViewById<RelativeLayout>(R.id.bigCourseLayout).beGone()
        }
        if (LoginManager.isCanCreateWebCourse()) {
            mHeadView.findViewById<RelativeLayout>(R.id.webCourseLayout).beVisible()
            // Trace of the web tile: only video shown gives number 1 and top right; audio or big
            // shown (number 2) gives bottom left; both shown (number 3) gives bottom right.
            if (number == 1) {
                mHeadView.findViewById<RelativeLayout>(R.id.webCourseLayout).setMarginLeft(itemW + padding)
                mHeadView.findViewById<RelativeLayout>(R.id.webCourseLayout).setMarginTop(0)
            } else if (number == 3) {
                mHeadView.findViewById<RelativeLayout>(R.id.webCourseLayout).setMarginLeft(itemW+padding)
                mHeadView.findViewById<RelativeLayout>(R.id.webCourseLayout).setMarginTop(paddingTop + padding)
            }else {
                mHeadView.findViewById<RelativeLayout>(R.id.webCourseLayout).setMarginLeft(0)
                mHeadView.findViewById<RelativeLayout>(R.id.webCourseLayout).setMarginTop(paddingTop + padding)
            }
        } else {
            mHeadView.findViewById<RelativeLayout>(R.id.webCourseLayout).beGone()
        }


        // Each tile writes its type code ("0" video, "1" audio, "2" big, "4" web) and selects only
        // its own icon. The fee note is rebuilt when the fee switch is on, because
        // updatePayForCommunication uses the audio rate for "1" and "2" and the video rate
        // otherwise.
        mHeadView.findViewById<RelativeLayout>(R.id.videoCourseLayout).setNoDoubleClickCallback {
            mCourseCreateBean.priceType = "0"
            if (mCourseCreateBean.payForCommunication) updatePayForCommunication(true)
            mHeadView.findViewById<ImageView>(R.id.videoCourseIcon).isSelected = true
            mHeadView.findViewById<ImageView>(R.id.audioCourseIcon).isSelected = false
            mHeadView.findViewById<ImageView>(R.id.bigCourseIcon).isSelected = false
            mHeadView.findViewById<ImageView>(R.id.webCourseIcon).isSelected = false
            // The web settings block is hidden by every tile, including the web one.
            mHeadView.findViewById<LinearLayout>(R.id.webCourseMoreSettingLayout).beGone()
        }
        mHeadView.findViewById<RelativeLayout>(R.id.audioCourseLayout).setNoDoubleClickCallback {
            mCourseCreateBean.priceType = "1"
            if (mCourseCreateBean.payForCommunication) updatePayForCommunication(true)
            mHeadView.findViewById<ImageView>(R.id.videoCourseIcon).isSelected = false
            mHeadView.findViewById<ImageView>(R.id.audioCourseIcon).isSelected = true
            mHeadView.findViewById<ImageView>(R.id.bigCourseIcon).isSelected = false
            mHeadView.findViewById<ImageView>(R.id.webCourseIcon).isSelected = false
            mHeadView.findViewById<LinearLayout>(R.id.webCourseMoreSettingLayout).beGone()
        }
        mHeadView.findViewById<RelativeLayout>(R.id.bigCourseLayout).setNoDoubleClickCallback {
            mCourseCreateBean.priceType = "2"
            if (mCourseCreateBean.payForCommunication) updatePayForCommunication(true)
            mHeadView.findViewById<ImageView>(R.id.videoCourseIcon).isSelected = false
            mHeadView.findViewById<ImageView>(R.id.audioCourseIcon).isSelected = false
            mHeadView.findViewById<ImageView>(R.id.bigCourseIcon).isSelected = true
            mHeadView.findViewById<ImageView>(R.id.webCourseIcon).isSelected = false
            mHeadView.findViewById<LinearLayout>(R.id.webCourseMoreSettingLayout).beGone()
        }

        mHeadView.findViewById<RelativeLayout>(R.id.webCourseLayout).setNoDoubleClickCallback {
            mCourseCreateBean.priceType = "4"
            if (mCourseCreateBean.payForCommunication) updatePayForCommunication(true)
            mHeadView.findViewById<ImageView>(R.id.videoCourseIcon).isSelected = false
            mHeadView.findViewById<ImageView>(R.id.audioCourseIcon).isSelected = false
            mHeadView.findViewById<ImageView>(R.id.bigCourseIcon).isSelected = false
            mHeadView.findViewById<ImageView>(R.id.webCourseIcon).isSelected = true
            mHeadView.findViewById<LinearLayout>(R.id.webCourseMoreSettingLayout).beGone()
        }

        // Falls back to "0" when the saved type is no longer permitted or unknown. For example, a
        // saved "1" becomes "0" once isCanSetAudioCourse returns false, and a saved "3" always
        // becomes "0".
        mCourseCreateBean.priceType = when (mCourseCreateBean.priceType) {
            "1" -> if (canSetAudioCourse) "1" else "0"
            "2" -> if (isCanSetPortraitTransferType) "2" else "0"
            "4" -> if (LoginManager.isCanCreateWebCourse()) "4" else "0"
            else -> "0"
        }
        // Icon selection is set from the normalised value, so exactly one icon is selected.
        mHeadView.findViewById<ImageView>(R.id.videoCourseIcon).isSelected = mCourseCreateBean.priceType == "0"
        mHeadView.findViewById<ImageView>(R.id.audioCourseIcon).isSelected = mCourseCreateBean.priceType == "1"
        mHeadView.findViewById<ImageView>(R.id.bigCourseIcon).isSelected = mCourseCreateBean.priceType == "2"
        mHeadView.findViewById<ImageView>(R.id.webCourseIcon).isSelected = mCourseCreateBean.priceType == "4"
    }


    /**
     * The fee switch starts from the saved state. The custom price section appears only when
     * isShowHighPriceCourse holds, and it always starts switched off with pricePerHour reset to
     * 4F. Its state is not read back from storage.
     */
    private fun initCustomContactPrice() {
        mHeadView.findViewById<RelativeLayout>(R.id.payForCommunicationLayout).beVisible()
        val localSave = KV.get(Key.payForCommunication,false)
        mHeadView.findViewById<MySwitchButton>(R.id.payForCommunicationSwitch).setChecked(localSave)
        // Also writes the flag into mCourseCreateBean and builds the note text, so the bean
        // matches the switch from the start.
        updatePayForCommunication(localSave)
        mHeadView.findViewById<MySwitchButton>(R.id.payForCommunicationSwitch).setOnCheckedChangeListener (object : MySwitchButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: MySwitchButton?,
                                          isChecked: Boolean
            ) {
                updatePayForCommunication(isChecked)
            }
        })

        if (isShowHighPriceCourse()) {
            mHeadView.findViewById<RelativeLayout>(R.id.customContactLayout).beVisible()
            mHeadView.findViewById<MySwitchButton>(R.id.customContactSwitch).setChecked(false)
            mCourseCreateBean.isSetPricePreHour = false
            mCourseCreateBean.pricePerHour = 4F
            mHeadView.findViewById<TextView>(R.id.customContactSettingKey).beGone()
            mHeadView.findViewById<TextView>(R.id.customContactTV).beGone()
            mHeadView.findViewById<MySwitchButton>(R.id.customContactSwitch)
                .setOnCheckedChangeListener(object : MySwitchButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(button: MySwitchButton?, isChecked: Boolean) {
                        // A custom hourly price and teacher-paid communication exclude each other.
                        // Turning the price on hides the fee row and forces the fee flag off.
                        // Turning it off shows the row again, but the fee flag stays off until
                        // switched back on.
                        if (isChecked) {
                            mHeadView.findViewById<TextView>(R.id.customContactSettingKey).beVisible()
                            mHeadView.findViewById<TextView>(R.id.customContactTV).beVisible()
                            mCourseCreateBean.isSetPricePreHour = true
                            mHeadView.findViewById<RelativeLayout>(R.id.payForCommunicationLayout).beGone()
                            updatePayForCommunication(false)
                        } else {
                            mHeadView.findViewById<TextView>(R.id.customContactSettingKey).beGone()
                            mHeadView.findViewById<TextView>(R.id.customContactTV).beGone()
                            mCourseCreateBean.isSetPricePreHour = false
                            mHeadView.findViewById<RelativeLayout>(R.id.payForCommunicationLayout).beVisible()

                        }
                    }

                })
            // Shows the default price as a float, e.g. "4.0元/小时/人". The label stays hidden until
            // the custom switch is on, and ContactPriceClickListener handles taps on it.
            mHeadView.findViewById<TextView>(R.id.customContactTV)
                .setText("${mCourseCreateBean.pricePerHour}元/小时/人")
            mHeadView.findViewById<TextView>(R.id.customContactTV).setNoDoubleClickCallback(ContactPriceClickListener(this))
        } else {
            mHeadView.findViewById<RelativeLayout>(R.id.customContactLayout).beGone()
        }
    }

    /**
     * Registers for six keys on the shared ObservableManager. observerFunction handles each one,
     * and onDestroyView removes the fragment again.
     */
    private fun initNotify() {
        ObservableManager.get().registerObserver(
            "KEY_DELETE_STUDENT_OF_NEW_COURSE", this
        )
        ObservableManager.get().registerObserver(
            "KEY_COURSE_STUDENT_CHNAGE", this
        )
        ObservableManager.get().registerObserver(
            "KEY_HANDLE_SET_PRICE_AFTER", this
        )
        ObservableManager.get().registerObserver(
            "KEY_CHANGE_STUDENT_OF_NEW_COURSE", this
        )
        ObservableManager.get().registerObserver(
            "KEY_REFRESH_COURSE_CREATE_DATA", this
        )
        ObservableManager.get().registerObserver(
            "KEY_WEB_COURSE_MORE_SETTING", this
        )
    }

    /**
     * The self-or-organisation mode comes from LoginManager.isMySelfOrg(). The
     * "key_is_create_for_self" argument that newInstance writes is not read here. Missing
     * arguments or missing keys leave the amounts at 0.0.
     */
    private fun getIntentData() {
        mIsCreateForSelf = LoginManager.isMySelfOrg()
        mBalance = arguments?.getDouble("key_user_balance",0.0) ?: 0.0
        mVideoPricePerMinute = arguments?.getDouble("key_video_price_per_minute",0.0) ?: 0.0
        mAudioPricePreMinute = arguments?.getDouble("key_audio_price_per_minute",0.0) ?: 0.0
        // Feeds the org id to both user select panels.
        mOrgId = LoginManager.getSelectOrgId()
    }

    /**
     * Every failure stream, creation and materials included, goes to handleFailure, so any
     * progress indicator shown before a request is hidden on error.
     */
    private fun initViewModel() {

        mClassViewModel.apply {
            observe(failure, ::handleFailure)
            observe(requestAllClassSuccess, ::handleRequestAllClassSuccess)
            observe(requestClassDetailSuccess, ::handleRequestClassDetailSuccess)
        }
        mViewModel.apply {
            observe(createCourseSuccess, ::handleCreateBack)
            observe(requestForStudentCourseDetialOutClassSuccess,::handleReqForStudentCourseDetialOutClassSuccess)
            observe(requestMaterialsSuccess, ::handleRequestMaterialsSuccessSuccess)
            observe(requestMaterialsFailure, ::handleFailure)
            observe(createCourseFailure, ::handleFailure)
            observe(failure, ::handleFailure)
        }
        mMaterialUploadViewModel.apply {
            observe(failure, ::handleFailure)
            observe(uploadMaterialFileSuccess, ::handleUploadMaterialFileSuc)
        }
    }


    private fun initListener() {
        mHeadView.findViewById<LinearLayout>(R.id.moreSettingLayout).setNoDoubleClickCallback {
            // A null schedulePrice travels as -1F. refreshCourseSettingData maps any negative
            // value back to null when the settings screen replies through
            // KEY_REFRESH_COURSE_CREATE_DATA.
            val courseCreateBean = CourseCreateIntentNewBean(mCourseCreateBean.schedulePrice ?: -1F, mSelectGrade, mSelectSubject,mCourseCreateBean.grade,mCourseCreateBean.subject,mCourseCreateBean.popupId)
            Navigator.showCourseMoreSettingNewActivity(requireActivity(),courseCreateBean)
        }
        // The create button lives in the fragment root, not in the header, so it is looked up
        // through requireView().
        requireView().findViewById<TextView>(R.id.courseCreateBtn).setNoDoubleClickCallback {
            verifyCourseTimeAndEditCourse()
        }
    }

    /**
     * Starts with an empty list. setHeaderView inflates the form layout and returns the view kept
     * as mHeadView. The adapter footer is removed because updateStudentRecycleView appends a
     * CourseStudentFooterBean row itself.
     */
    private fun initRecyclerView() {
        mAdapter = CourseCreateStudentListAdapter(emptyList(), requireContext())
        mHeadView = mAdapter.setHeaderView(
            R.layout.course_create_new_head2,
            requireView().findViewById(R.id.mRecyclerView)
        )
        mAdapter.removeFooterView()

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(
            requireContext()
        )
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // The end icon on a student row removes that student from whichever map matches its
        // isBystand flag, keyed by the same int id used when adding.
        mAdapter.setOnItemChildClickListener { view, bean ->
            if (view.id == R.id.endIV) {
                if (bean is ContactBean) {
                    if (bean.isBystand) {
                        mCommonCourseCreateBean.bystanders.remove(bean.getUserAbsoluteId().myToInt(0))
                    } else {
                        mCommonCourseCreateBean.participants.remove(bean.getUserAbsoluteId().myToInt(0))

                    }

                    updateStudentRecycleView()

                }
            }
        }
        mAdapter.setOnItemClickListener (StudentAddClickHandler(this))
    }

    /**
     * Reuses the name saved at the last creation. When nothing is saved, it builds the default
     * from the user name. From then on the text view, not the bean, holds the name that
     * doCourseCreate submits.
     */
    private fun initCourseName() {
        val localName = KV.get(Key.courseName,"")
        if(localName.isEmpty()){
            mCourseCreateBean.courseName = getCourseNameStrByTime()
        }else{
            mCourseCreateBean.courseName = localName
        }
        mHeadView.findViewById<TextView>(R.id.courseNameValueTV).text = mCourseCreateBean.courseName
        mHeadView.findViewById<LinearLayout>(R.id.courseNameLayout).setNoDoubleClickCallback(CourseNameClickListener(this))
    }

    private fun initCourseTime() {
        // Default draft: start time from TimeUtils.getCurrentUpTimeStr() and a 60-minute length.
        // mType keeps its initial single-course value.
        mCourseCreateBean.courseStartTime = TimeUtils.getCurrentUpTimeStr()
        mCourseCreateBean.courseDuration = 60
        setCourseTimeViewText()
        mHeadView.findViewById<LinearLayout>(R.id.courseTimeLayout).setNoDoubleClickCallback {
            val name = getCourseName()
            // The plan bean is created on the first tap from the current name, start and length,
            // and reused afterwards, so later taps reopen the same lesson list.
            if (mSeriesCoursePlanCreateBean == null) {
                mSeriesCoursePlanCreateBean = SeriesCoursePlanCreateBean.createOriginPlanBean(
                    name, mCourseCreateBean.courseStartTime ?: "", mCourseCreateBean.courseDuration
                        ?: 60
                )
            } else {
                // If the course was renamed since the last tap, every planned lesson takes the new
                // name. For example, opened as "A" and renamed to "B", all plans become "B" before
                // the editor opens.
                if (mSeriesClassNameOfPublic != null && name != mSeriesClassNameOfPublic) {
                    mSeriesCoursePlanCreateBean?.schedulePlans?.forEach {
                        it.mCourseCurrentName = name
                    }
                }
            }
            // Records the name shown in this editor session, so the next tap can detect a rename.
            mSeriesClassNameOfPublic = name
            // The plan editor sets the start, the length and the lessons; more than one lesson
            // makes a series course.
            StartTimeClickAction.open(requireActivity(), name, mSeriesCoursePlanCreateBean!!) {
                mSeriesCoursePlanCreateBean = it
                mCourseCreateBean.courseStartTime = it.getStartTime()
                mCourseCreateBean.courseDuration = it.mCourseDuration
                mType = if (it.schedulePlans.size > 1) TYPE_SERIES_COURSE else TYPE_SINGLE_COURSE
                setCourseTimeViewText()
            }
        }
    }

    private var mSeriesClassNameOfPublic: String? = null

    private fun getCourseName(): String {
        return mHeadView.findViewById<TextView>(R.id.courseNameValueTV).text.toString().trim()
    }

    /**
     * Shows the start time followed by the length. Examples: 45 gives "45分钟", 120 gives "2小时", and
     * 90 gives 90 / 60 = 1.5 passed through toStringFloat(1). A series course adds a trailing
     * class label.
     */
    private fun setCourseTimeViewText() {
        val courseTime = TimeUtils.getMDHMWeekHMStr(mCourseCreateBean.courseStartTime)
        val buf = StringBuffer(courseTime)

        if (mCourseCreateBean.courseDuration != null) {
            if (mCourseCreateBean.courseDuration!! < 60) {
                buf.append("  ")
                buf.append("${mCourseCreateBean.courseDuration}分钟")
            } else {
                buf.append("  ")
                if (mCourseCreateBean.courseDuration!! % 60 == 0) {
                    buf.append("${mCourseCreateBean.courseDuration!! / 60}小时")
                } else {
                    buf.append("${(mCourseCreateBean.courseDuration!!.toFloat() / 60).toStringFloat(1)}小时")
                }
            }
        }
        if (mType == TYPE_SERIES_COURSE) {
            buf.append("  ")
            buf.append("班课")
        }

        mHeadView.findViewById<TextView>(R.id.courseTimeValueTV).text = buf
    }

    /**
     * True only for the audio tile's code "1".
     */
    private fun isFastClass(): Boolean {
        return mCourseCreateBean.priceType == "1"
    }

    /**
     * 是否显示自主设置价格选项
     * 1 登录状态是否自己创建
     * 2 登录人，是否有这种权限
     * */

    private fun isShowHighPriceCourse(): Boolean {
        return mIsCreateForSelf && LoginManager.isCanSetCustomContactPrice()
    }

    /**
     * Amounts are divided by 100 and shown to two decimals. The estimate is formal students ×
     * minutes × per-minute rate, e.g. 3 × 60 × 5 = 900, shown as 9.00. Bystanders are not counted.
     */
    private fun updatePayForCommunication(isChecked: Boolean) {
        mHeadView.findViewById<MySwitchButton>(R.id.payForCommunicationSwitch)
            .setChecked(isChecked)
        mCourseCreateBean.payForCommunication = isChecked
        val buffer = StringBuffer()
        if (isChecked) {
            buffer.append("剩余通讯费：${(mBalance / 100).myFormatDecimalPlace(2)}元，")
            // The audio rate applies to types "1" and "2". Video ("0") and web ("4") use the video
            // rate.
            if (mCourseCreateBean.priceType == "1" || mCourseCreateBean.priceType == "2") {
                buffer.append("预计消耗通讯费：${(getAllStudentAudioCourseBalance() / 100).myFormatDecimalPlace(2)}元")
            } else {
                buffer.append("预计消耗通讯费：${(getAllStudentVideoCourseBalance() / 100).myFormatDecimalPlace(2)}元")
            }
        } else {
            buffer.append("开启后，老师负担该节课的通讯时长费用")
        }
        mHeadView.findViewById<TextView>(R.id.payForCommunicationNote).text = buffer

    }

    /**
     * Restores the last visibility saved by doCourseCreate. "0" closes the course, "1" allows
     * bystanders, and "2", an empty value or anything else opens it fully.
     */
    private fun initCoursePublic() {
        when(KV.get(Key.typeOfPublic,"")){
            "0" ->{
                onClickedClosePublic()
            }
            "1"->{
                onClickedAllowedToBystander()
            }
            "2"->{
                onClickedPublicCourse()
            }
            else->{
                onClickedPublicCourse()
            }

        }

        // Switching on always selects bystander mode rather than fully public. Switching off
        // closes the course.
        mHeadView.findViewById<MySwitchButton>(R.id.publicCourseSwitch)
            .setOnCheckedChangeListener(object : MySwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: MySwitchButton?, isChecked: Boolean) {
                    Logger.d("zhangsan 改变状态了 $isChecked")
                    if (isChecked) {
                        onClickedAllowedToBystander()
                    } else {
                        onClickedClosePublic()
                    }

                }

            })


        // The checkbox and its label both select bystander mode.
        mHeadView.findViewById<TextView>(R.id.allowedToBystanderCheckBox)
            .setNoDoubleClickCallback {
                onClickedAllowedToBystander()
            }

        mHeadView.findViewById<TextView>(R.id.allowedBystanderKey).setNoDoubleClickCallback {
            onClickedAllowedToBystander()
        }
        mHeadView.findViewById<TextView>(R.id.allPublicCheckBox)
            .setNoDoubleClickCallback(CoursePublicClickListener(this))
        // The label forwards to the checkbox, so CoursePublicClickListener handles both.
        mHeadView.findViewById<TextView>(R.id.allPublicKeyTV).setNoDoubleClickCallback {
            mHeadView.findViewById<TextView>(R.id.allPublicCheckBox).callOnClick()
        }
    }

    /**
     * Sets allowBystander to "2", the value isPublicCourse tests. The list refresh then shows only
     * the formal count in the header label.
     */
    internal fun onClickedPublicCourse() {
        mHeadView.findViewById<MySwitchButton>(R.id.publicCourseSwitch).setChecked(true)
        mHeadView.findViewById<RelativeLayout>(R.id.publicSelectLayout).beVisible()
        mHeadView.findViewById<TextView>(R.id.allowedToBystanderCheckBox).isSelected = false
        mHeadView.findViewById<TextView>(R.id.allPublicCheckBox).isSelected = true
        mHeadView.findViewById<TextView>(R.id.coursePublicNoteTV).text =
            "老师无需承担费用，所有学生都将作为正式生进入教室，无需向老师申请"
        mCourseCreateBean.allowBystander = "2"
        updateStudentRecycleView()
    }

    /**
     * Leaves allowBystander at AllowBystand.YES and clears the fully public checkbox. The refresh
     * shows both formal and bystander counts.
     */
    private fun onClickedAllowedToBystander() {
        mHeadView.findViewById<MySwitchButton>(R.id.publicCourseSwitch).setChecked(true)
        mHeadView.findViewById<RelativeLayout>(R.id.publicSelectLayout).beVisible()
        mHeadView.findViewById<TextView>(R.id.allowedToBystanderCheckBox).isSelected = true
        mHeadView.findViewById<TextView>(R.id.coursePublicNoteTV).text =
            "老师无需承担旁听生费用，旁听生不会看到正式生的头像视频,旁听生需要向老师申请"
        mCourseCreateBean.allowBystander = AllowBystand.YES

        mHeadView.findViewById<TextView>(R.id.allPublicCheckBox).isSelected = false
        updateStudentRecycleView()
    }

    /**
     * Does not change the switch itself. It is called either from the switch listener after the
     * switch is already off, or at start-up.
     */
    private fun onClickedClosePublic() {
        mCourseCreateBean.allowBystander = AllowBystand.NO
        mHeadView.findViewById<RelativeLayout>(R.id.publicSelectLayout).beGone()
        mHeadView.findViewById<TextView>(R.id.allowedToBystanderCheckBox).isSelected = false
        mHeadView.findViewById<TextView>(R.id.allPublicCheckBox).isSelected = false
        updateStudentRecycleView()
    }

    private fun initAddStudent() {
        mHeadView.findViewById<LinearLayout>(R.id.courseAddStudentLayout).setNoDoubleClickCallback(AddStudentClickListener(this))
    }

    /**
     * The chosen teacher becomes createdFor. That also makes handleCreateBack treat the course as
     * created for someone else unless the id equals the current user's.
     */
    private fun showSelectLectureTeacher() {
        TeacherSelectFragmentManager.newInstance()
            .setOnCompleteListener { mamanger, bean ->
                mCourseCreateBean.createdFor = bean.userID
                mHeadView.findViewById<ImageView>(R.id.teacherHeadIV).loadUserIcon(bean.imageFileAddr)
                mHeadView.findViewById<TextView>(R.id.courseAddTeacherValue).text = bean.userName
                mamanger.dismiss()
            }.show(this.requireActivity(), "选择主讲老师")
    }

    private fun getAllStudentAudioCourseBalance(): Double {
        // Formal students × minutes × audio rate per minute. A missing duration counts as 0
        // minutes, giving 0.
        return mCommonCourseCreateBean.participants.size().toDouble() * (mCourseCreateBean.courseDuration
            ?: 0) * mAudioPricePreMinute
    }

    private fun getAllStudentVideoCourseBalance(): Double {
        return mCommonCourseCreateBean.participants.size().toDouble() * (mCourseCreateBean.courseDuration
            ?: 0) * mVideoPricePerMinute
    }

    private fun isCanSetAudioCourse(): Boolean {
        return LoginManager.isCanSetAudioCourse()
    }

    private fun isCanSetPortraitTransferType(): Boolean {
        return LoginManager.isCanSetPortraitTransferType()
    }


    /**
     * 初始化是课程名称
     */
    private fun getCourseNameStrByTime(): String {
        // Builds the default name from the user name, adding the teacher suffix only when it is
        // not already there, so "X老师" is not doubled and gives "X老师的课".
        val buf = StringBuffer(LoginManager.getUserName())
        if (!buf.endsWith("老师")) {
            buf.append("老师")
        }
        buf.append("的课")
        return buf.toString()
    }




    /**
     * ===================================================================
     * 课程编辑：创建&修改
     * ===================================================================
     */
    private fun verifyCourseTimeAndEditCourse() {
        //非单次课,不需要判定时间
        if (mType != TYPE_SINGLE_COURSE) {
            doCourseCreate()
            return
        }

        //单次课，需要判定时间
        if (mCourseCreateBean.courseStartTime.isNullOrEmpty()) {
            doCourseCreate()
        } else {
            //开始时间，是不是在当前时间之前
            val isBeforeCurrent =
                !TimeUtils.compareCurrentTime(mCourseCreateBean.courseStartTime!!)
            if (isBeforeCurrent) {
                TwoButtonDialog(
                    mActivity,
                    "提示",
                    "课程开始时间早于当前时间，是否继续创建？",
                    mActivity.getStringExt(R.string.cancel),
                    "继续创建",
                    false,
                    null,
                    {
                        doCourseCreate()
                    }
                )
            } else {
                doCourseCreate()
            }
        }
    }

    /**
     * Checks the trimmed name, fixes createdFor, saves the form defaults, copies both student maps
     * into list fields, builds the schedules and sends one create request. Any early return
     * happens before showProgress, so no indicator is left showing.
     */
    private fun doCourseCreate() {
        val courseName = getCourseName()
        if (courseName.isEmpty()) {
            SingleButtonDialog(requireActivity(), "", "课程名称不能为空", "知道了")
            return
        } else {
            mCourseCreateBean.courseName = courseName
        }
        // A self-created course always lectures under the current user's id, whatever was chosen
        // before.
        if (mIsCreateForSelf) {
            mCourseCreateBean.createdFor = LoginManager.getUserId()
        }

        // In organisation mode, the dialog's confirm button opens the teacher selector directly.
        // The user must then press create again.
        if (!mIsCreateForSelf && (mCourseCreateBean.createdFor.isNullOrEmpty())) {
            TwoButtonDialog(
                requireActivity(),
                "",
                "该课程是为机构创建的课程，你必须选择主讲老师",
                "取消",
                "立即选择",
                false,
                DoCourseCreateNoOpAction,
                {
                    showSelectLectureTeacher()
                }
            )
            return
        }

        // These values are saved before the request is sent, so they become the next visit's
        // defaults even if creation then fails.
        KV.set(Key.lastCourseType,mCourseCreateBean.priceType)
        KV.set(Key.payForCommunication,mCourseCreateBean.payForCommunication)
        KV.set(Key.typeOfPublic,mCourseCreateBean.allowBystander)
        showProgress()
        // The SparseArrays are turned into lists only here. mCommonCourseCreateBean stays the
        // working copy while editing.
        mCourseCreateBean.participants = mCommonCourseCreateBean.participants.toArrayList()
        mCourseCreateBean.bystanders = mCommonCourseCreateBean.bystanders.toArrayList()
        KV.set(Key.courseName, mCourseCreateBean.courseName)
        // A plan with at least one lesson supplies the schedules. No plan, or an empty one, falls
        // back to a single course built from courseStartTime and courseDuration.
        if (mSeriesCoursePlanCreateBean != null) {
            if (!mSeriesCoursePlanCreateBean!!.schedulePlans.isEmpty()) {
                mCourseCreateBean.setCourseSchedulesBySeriesCourse(mSeriesCoursePlanCreateBean!!.schedulePlans)
            } else {
                mCourseCreateBean.setCourseSchedulesBySingleCourse()
            }
        } else {
            mCourseCreateBean.setCourseSchedulesBySingleCourse()
        }
        mViewModel.createCourse(mCourseCreateBean)
    }


    /**
     * ===================================================================
     * 课程编辑：创建&修改
     * 添加学生处理
     * ===================================================================
     */
    private fun handleRequestAllClassSuccess(classListBean: ClassListBean?) {
        showWhichAddDialog(classListBean)
        hideProgress()
    }

    /**
     * Adds a whole class at once. The FORMAL and STUDENT modes both add students as formal, and
     * only BYSTAND adds them as bystanders.
     */
    private fun handleRequestClassDetailSuccess(list: List<ContactBean>?) {
        if (list == null) return
        when (mWhichTypeAddStudent) {
            CourseStudentOperations.AddStudentType.FORMAL -> {
                reallyAddStudent(list, false)
            }
            CourseStudentOperations.AddStudentType.BYSTAND -> {
                reallyAddStudent(list, true)
            }
            CourseStudentOperations.AddStudentType.STUDENT -> {
                reallyAddStudent(list, false)
            }
        }
    }


    private fun showWhichAddDialog(classListBean: ClassListBean?) {
        when (mWhichTypeAddStudent) {
            CourseStudentOperations.AddStudentType.FORMAL -> {
                addFormalStudent("添加正式生",classListBean)
            }
            CourseStudentOperations.AddStudentType.BYSTAND -> {
                addBystanderStudent(classListBean)
            }
            CourseStudentOperations.AddStudentType.STUDENT -> {
                addFormalStudent("添加学生",classListBean)
            }
        }
    }

    /**
     * Current formal students are shown as not selectable and current bystanders as hinted. On
     * completion, the picked users are merged into the existing bystander map, so earlier
     * bystanders stay.
     */
    private fun addBystanderStudent(classListBean: ClassListBean?) {
        UserSelectPanelManager(
            requireActivity() as BaseActivity,
            mOrgId,
            "添加旁听学生",
            UserSelectPanelManager.Mode.STUDENT
        ).setClassList(classListBean?.classList)
            .setDisSelectList(mCommonCourseCreateBean.participants.toArrayList(), "已选为\n正式生")
            .setHintSelectList(mCommonCourseCreateBean.bystanders.toArrayList(), "已选为\n旁听生")
            .setOnAllCompleteListener { list ->
                list.forEach {
                    it.isBystand = true
                }

                val map = mCommonCourseCreateBean.bystanders
                for (it in list) {
                    // A bystander in a free course gets the general no-payment status. Otherwise
                    // they get the bystander-specific no-payment status.
                    if(mCourseCreateBean.isFree()){
                        it.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY
                        map.put(it.getUserAbsoluteId().myToInt(0), it)
                    }else{
                        it.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY_BYSTAND
                        map.put(it.getUserAbsoluteId().myToInt(0), it)
                    }
                }
                updateStudentRecycleView()
            }
            .show()

    }

    /**
     * Unlike the bystander panel, the selection result replaces the formal map entirely, so anyone
     * deselected in the panel is dropped.
     */
    private fun addFormalStudent(titleStr:String, classListBean: ClassListBean?) {
        UserSelectPanelManager(
            requireActivity() as BaseActivity,
            mOrgId,
            titleStr,
            UserSelectPanelManager.Mode.STUDENT
        ).setClassList(classListBean?.classList)
            .setDisSelectList(mCommonCourseCreateBean.bystanders.toArrayList(), "已选为\n旁听生")
            .setHintSelectList(mCommonCourseCreateBean.participants.toArrayList(), "已选为\n正式生")
            .setOnAllCompleteListener { list ->
                val map = SparseArray<ContactBean>()
                for (it in list) {
                    it.isBystand = false
                    // A student already marked STATUS_FREE keeps that status when selected again.
                    // Everyone else is set from isFree(): no payment needed, or payment required.
                    if(mCommonCourseCreateBean.participants.indexOfKey(it.getUserAbsoluteId().myToInt(0)) >=0 && mCommonCourseCreateBean.participants[it.getUserAbsoluteId().myToInt(0)].payStatus == CourseStudnetPayStatus.STATUS_FREE){
                        it.payStatus = CourseStudnetPayStatus.STATUS_FREE
                        map.put(it.getUserAbsoluteId().myToInt(0), it)
                    }else if(mCourseCreateBean.isFree()){
                        it.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY
                        map.put(it.getUserAbsoluteId().myToInt(0), it)
                    }else{
                        it.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                        map.put(it.getUserAbsoluteId().myToInt(0), it)

                    }

                }
                mCommonCourseCreateBean.participants = map
                updateStudentRecycleView()
            }
            .show()

    }

    /**
     * Recomputes every status against the current isFree(). Formal students marked STATUS_FREE
     * keep it, and bystanders switch between the two no-payment statuses.
     */
    private fun updateStudentPayStatus(){
        val participants = mCommonCourseCreateBean.participants
        for (i in  0 until participants.size()){
            val key = participants.keyAt(i)
            val value = participants.valueAt(i)
            if(value.payStatus == CourseStudnetPayStatus.STATUS_FREE){
                value.payStatus = CourseStudnetPayStatus.STATUS_FREE
            }else if(mCourseCreateBean.isFree()){
                value.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY
            }else{
                value.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
            }
        }

        val bystanders = mCommonCourseCreateBean.bystanders
        for (i in  0 until bystanders.size()){
            val key = bystanders.keyAt(i)
            val value = bystanders.valueAt(i)
            if(mCourseCreateBean.isFree()){
                value.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY
            }else{
                value.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY_BYSTAND
            }
        }
        updateStudentRecycleView()
    }

    /**
     * Anyone already in either map is skipped, so an existing role and status always win over a
     * class import. Only new formal students get a status here.
     */
    private fun reallyAddStudent(userList: List<ContactBean>, isBystand: Boolean) {
        if (isBystand) {
            userList.forEach {
                if (mCommonCourseCreateBean.bystanders.indexOfKey(it.getUserAbsoluteId().myToInt(0)) < 0 && mCommonCourseCreateBean.participants.indexOfKey(
                        it.getUserAbsoluteId().myToInt(0)
                    ) < 0
                ) {
                    it.isBystand = true
                    mCommonCourseCreateBean.bystanders.put(
                        it.getUserAbsoluteId().myToInt(0), it
                    )
                }
            }
        } else {
            userList.forEach {
                if (mCommonCourseCreateBean.bystanders.indexOfKey(it.getUserAbsoluteId().myToInt(0)) < 0 && mCommonCourseCreateBean.participants.indexOfKey(
                        it.getUserAbsoluteId().myToInt(0)
                    ) < 0
                ) {
                    it.isBystand = false
                    if(mCourseCreateBean.isFree()){
                        it.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY
                    }else{
                        it.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                    }
                    mCommonCourseCreateBean.participants.put(
                        it.getUserAbsoluteId().myToInt(0), it
                    )
                }
            }
        }
        updateStudentRecycleView()


    }

    /**
     * Rebuilds all rows: a title plus formal students, then a title plus bystanders (each group
     * only when non-empty), then the footer. For example, 2 formal and 0 bystanders gives [title,
     * s1, s2, footer].
     */
    internal fun updateStudentRecycleView() {
        if(mCourseCreateBean.payForCommunication){
            updatePayForCommunication(true)
        }
        // In fully public mode, the header label shows only the formal count.
        if (isPublicCourse()) {
            mHeadView.findViewById<TextView>(R.id.studentCountTV).text =
                "正式生 ${mCommonCourseCreateBean.participants.size()} "
        } else {
            mHeadView.findViewById<TextView>(R.id.studentCountTV).text =
                "正式生 ${mCommonCourseCreateBean.participants.size()} 旁听生 ${mCommonCourseCreateBean.bystanders.size()}"
        }
        val list = arrayListOf<Any>()
        if (mCommonCourseCreateBean.participants.size() != 0) {
            list.add(CourseStudentTitleBean("正式生"))
            list.addAll(mCommonCourseCreateBean.participants.toArrayList())
        }
        if (mCommonCourseCreateBean.bystanders.size() != 0) {
            list.add(CourseStudentTitleBean("旁听生"))
            list.addAll(mCommonCourseCreateBean.bystanders.toArrayList())
        }
        list.add(CourseStudentFooterBean(""))
        mAdapter.setData(list)
    }

    internal fun isPublicCourse(): Boolean {
        return mCourseCreateBean.allowBystander == "2"
    }

    /**
     * Every failure path ends here, so the progress indicator is always hidden and the error
     * passed on.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)

    }

    /**
     * Hides the progress shown by doCourseCreate. A null result ends there and keeps the page
     * open.
     */
    private fun handleCreateBack(createCourseBackBean: CreateCourseBackBean?) {
        hideProgress()
        if(createCourseBackBean==null) {return}
        //机构创建课程
        if (!mCourseCreateBean.createdFor.isNullOrEmpty() && (mCourseCreateBean.createdFor != LoginManager.getUserId())) {
            ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", true)
            SingleButtonDialog(
                requireActivity(), "创建成功",
                requireContext().getStringExt(R.string.org_watch_class),
                requireContext().getStringExt(R.string.i_know), false
            ) {
                requireActivity().finish()
            }

            return
        }

        // Own courses with a start time show a toast, trigger a list refresh and close at once. An
        // empty start time leaves the page open.
        if (!mCourseCreateBean.courseStartTime.isNullOrEmpty()) {
            TimeUtils.getDifferenceTime(mCourseCreateBean.courseStartTime!!)
            isFastClass().switch__4(10, 30)
            toast("课程创建成功")
            ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", true)
            requireActivity().finish()
        }
    }


    /**
     * =======================================================================
     * 添加课程资料处理
     * =======================================================================
     */
    internal val mClassViewModel: ClassViewModel by viewModel()
    internal val mViewModel: CourseDetailViewModel by viewModel()
    internal val mMaterialUploadViewModel: MaterialViewModel by viewModel()


    /**
     * Non-null only while the material panel is open. Its exit listener clears it, which decides
     * whether a materials response refreshes the panel or opens a new one.
     */
    internal var mMaterialSelectPanelManager: MaterialSelectPanelManager? = null
    internal var mAddMaterialPanelManager: MaterialSelectPanelManager? = null

    /**
     * 处理上传文件返回
     */
    private fun handleUploadMaterialFileSuc(uploadFileResult: UploadFileResult?) {
        if (uploadFileResult == null) return

        hideProgress()
        addMaterials(
            arrayListOf(MaterialBriefBean(uploadFileResult.materialId.toString()))
        )
        mMaterialSelectPanelManager?.updateMaterialListFragment()
    }

    /**
     * The response replaces prepareMaterials completely. A null material list leaves it empty with
     * the counter unchanged.
     */
    private fun handleRequestMaterialsSuccessSuccess(materialBriefListBean: MaterialBriefListBean?) {
        hideProgress()
        mCourseCreateBean.prepareMaterials.clear()
        materialBriefListBean?.materials?.let {
            addMaterials(it)
        }
        // The first response opens the panel. Later ones, requested through the panel's update
        // listener, only refresh it.
        if (mMaterialSelectPanelManager != null) {
            mMaterialSelectPanelManager?.updateMaterialListFragment()
        } else {
            mMaterialSelectPanelManager = MaterialSelectPanelManager(
                requireActivity() as BaseActivity,
                isCanEdit = true,
                isFromCreateCoursePage = true
            )
                .setIsSingleSelect(false)
                .setDisableSelectListGeter {
                    // The panel reads the current materials each time it asks, so items added
                    // after opening are included.
                    return@setDisableSelectListGeter mCourseCreateBean.prepareMaterials.toArrayList()
                }
                .setSingleDeleteListener {
                    removeSelectMaterial(it)
                }
                .setOnRequestUpdateDisSelectListListener {
                    mViewModel.requestMaterials(mCourseCreateBean.prepareMaterials)
                }
                .setOnAddMaterialsListener {
                    addCourseMaterials()
                }
                .setOnExitListener {
                    mMaterialSelectPanelManager = null
                }
            mMaterialSelectPanelManager!!.show(true)
        }
    }


    /**
     * Imports students from another course's detail. Anyone already in either map is skipped.
     */
    private fun handleReqForStudentCourseDetialOutClassSuccess(courseDetailOutClassBean: CourseDetailOutClassBean?) {
        hideProgress()
        if (courseDetailOutClassBean == null) return
        // A reference to the live map, so each put here changes mCommonCourseCreateBean directly.
        val participants = mCommonCourseCreateBean.participants
        courseDetailOutClassBean.participants?.forEach {
            val userId = it.getUserAbsoluteId().myToInt(0)
            if (mCommonCourseCreateBean.bystanders.indexOfKey(userId) < 0 && mCommonCourseCreateBean.participants.indexOfKey(
                    userId
                ) < 0
            ) {
                val bean = it.toContactBean()
                bean.isBystand = false
                if(mCourseCreateBean.isFree()){
                    bean.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY
                    participants.put(userId, bean)
                }else{
                    bean.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                    participants.put(userId, bean)
                }
            }
        }
        // A fully public course has no bystander group, so the source course's bystanders join as
        // formal students with formal payment status.
        if (isPublicCourse()) {
            val participants = mCommonCourseCreateBean.participants
            courseDetailOutClassBean.bystanders?.forEach {
                val userId = it.getUserAbsoluteId().myToInt(0)
                if (mCommonCourseCreateBean.bystanders.indexOfKey(userId) < 0 && mCommonCourseCreateBean.participants.indexOfKey(
                        userId
                    ) < 0
                ) {
                    val bean = it.toContactBean()
                    bean.isBystand = false
                    if(mCourseCreateBean.isFree()){
                        bean.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY
                        participants.put(userId, bean)
                    }else{
                        bean.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                        participants.put(userId, bean)
                    }

                }
            }
        } else {
            // Otherwise bystanders keep their role with the bystander no-payment status.
            val bystanders = mCommonCourseCreateBean.bystanders
            courseDetailOutClassBean.bystanders?.forEach {
                val userId = it.getUserAbsoluteId().myToInt(0)
                if (mCommonCourseCreateBean.bystanders.indexOfKey(userId) < 0 && mCommonCourseCreateBean.participants.indexOfKey(
                        userId
                    ) < 0
                ) {
                    val bean = it.toContactBean()
                    bean.isBystand = true
                    bean.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY_BYSTAND
                    bystanders.put(userId, bean)
                }
            }
        }
        updateStudentRecycleView()
    }

    /**
     * Materials are keyed by their int id, so the counter shows distinct ids. Adding the same id
     * twice replaces the entry, and removing an unknown id changes nothing.
     */
    internal fun removeSelectMaterial(bean: MaterialBriefBean) {
        mCourseCreateBean.prepareMaterials.remove(bean.materialId.myToInt(0))
        mHeadView.findViewById<TextView>(R.id.selectMaterialNumberTV).text =
            "已添加" + "${mCourseCreateBean.prepareMaterials.size()}" + "个课件"
        mMaterialSelectPanelManager?.updateDisableSelectList()
    }
    internal fun addMaterials(list: List<MaterialBriefBean>) {
        list.forEach {
            mCourseCreateBean.prepareMaterials.put(it.materialId.myToInt(0), it)
        }
        mHeadView.findViewById<TextView>(R.id.selectMaterialNumberTV).text =
            "已添加" + "${mCourseCreateBean.prepareMaterials.size()}" + "个课件"
    }


    companion object{
        /**
         * Values for mType. Only TYPE_SINGLE_COURSE triggers the past-start check, and
         * TYPE_SERIES_COURSE adds the class label to the time text.
         */
        const val TYPE_SINGLE_COURSE = 0
        const val TYPE_SERIES_COURSE = 1

        /**
         * Builds the arguments bundle. getIntentData reads back only the three amounts.
         */
        fun newInstance(
            isCreateForSelf: Boolean =true,
            mBalance:Double,
            mVideoPricePerMinute:Double,
            mAudioPricePreMinute:Double ): CourseCreateNew2Fragment{
            val bundle = Bundle()
            bundle.putBoolean(
               "key_is_create_for_self",
                               isCreateForSelf)
            bundle.putDouble(
                "key_user_balance",
                               mBalance)
            bundle.putDouble(
                "key_video_price_per_minute",
                               mVideoPricePerMinute)
            bundle.putDouble(
                "key_audio_price_per_minute",
                               mAudioPricePreMinute)
            val fragment = CourseCreateNew2Fragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_WEB_COURSE_MORE_SETTING" -> {
                if(data is Pair<*,*>){
                    if(data.first is String){
                        mCourseCreateBean.webCourseDescText = data.first as String
                    }
                    if(data.second is String){
                        mCourseCreateBean.webCourseDescTempUrl = data.second as String
                    }
                }
            }
            "KEY_DELETE_STUDENT_OF_NEW_COURSE" -> {
                if (data is CourseStudentInfoBean) {
                    if (data.isByStand == true) {
                        mCommonCourseCreateBean.bystanders.remove(data.userId.myToInt(0))
                    } else {
                        mCommonCourseCreateBean.participants.remove(data.userId.myToInt(0))
                    }
                }
                updateStudentRecycleView()
            }

            "KEY_COURSE_STUDENT_CHNAGE" -> {
                // Updates only the remark name, and only when isByStand is non-null. A null new
                // remark keeps the old one.
                if (data is CourseStudentInfoBean) {
                    data.isByStand?.let {
                        if (it && mCommonCourseCreateBean.bystanders.size() != 0) {
                            val bean = mCommonCourseCreateBean.bystanders[data.userId.myToInt(0)]
                            bean.remarkName = data.userRemarkName ?: bean.remarkName
                        }

                        if (!it && mCommonCourseCreateBean.participants.size() != 0) {
                            val bean = mCommonCourseCreateBean.participants[data.userId.myToInt(0)]
                            bean.remarkName = data.userRemarkName ?: bean.remarkName
                        }
                        updateStudentRecycleView()
                    }
                }

            }
            "KEY_CHANGE_STUDENT_OF_NEW_COURSE" -> {
                // Moves a student between groups. It finds them in either map, removes them from
                // both, and re-adds them by isByStand. A null isByStand leaves them in neither
                // map.
                if (data is CourseStudentInfoBean) {
                    val id = data.userId.myToInt(0)
                    var bean =
                        mCommonCourseCreateBean.bystanders[id]
                    if (bean == null) {
                        bean = mCommonCourseCreateBean.participants[id]
                    }
                    // An unknown id returns before the list refresh.
                    if (bean == null) return
                    mCommonCourseCreateBean.bystanders.remove(id)
                    mCommonCourseCreateBean.participants.remove(id)
                    if (data.isByStand == true) {
                        bean.isBystand = true
                        bean.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY_BYSTAND
                        mCommonCourseCreateBean.bystanders.put(
                            id, bean
                        )
                    }
                    if (data.isByStand == false) {
                        bean.isBystand = false
                        // A formal student takes the sent status, or STATUS_FREE when none is
                        // sent.
                        bean.payStatus = data.payStatus ?: CourseStudnetPayStatus.STATUS_FREE
                        mCommonCourseCreateBean.participants.put(
                            id, bean
                        )
                    }
                }

                updateStudentRecycleView()
            }
            "KEY_REFRESH_COURSE_CREATE_DATA"->{
                if(data is CourseCreateIntentNewBean){
                    mCourseCreateBean.popupId = data.mPopupId
                    refreshCourseSettingData(data)
                }
            }
        }
    }

    /**
     * Unregisters before super so no key reaches the fragment after its header view is destroyed.
     */
    override fun onDestroyView() {
        ObservableManager.get().removeObserver(this)
        super.onDestroyView()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_course_create_new
    }

    /**
     * Applies the more-settings result. Any negative price, such as the -1F sentinel from
     * initListener, becomes null.
     */
    private fun refreshCourseSettingData(mData: CourseCreateIntentNewBean) {
        mSelectGrade = mData.mGrade
        mSelectSubject = mData.mSubject
        mCourseCreateBean.grade = mData.gradeId
        mCourseCreateBean.subject = mData.subjectId
        if ((mData.mSchedulePrice ?: -1F) < 0) {
            mCourseCreateBean.schedulePrice = null
        } else {
            mCourseCreateBean.schedulePrice = mData.mSchedulePrice
        }
        if(mCourseCreateBean.payForCommunication){
            updatePayForCommunication(true)
        }

        // Every student's status is recomputed against isFree() once the new settings are in the
        // bean.
        updateStudentPayStatus()
    }

    var mVideoPricePerMinute: Double = 0.0
    var mAudioPricePreMinute: Double = 0.0
    private var mBalance = 0.0

    /**
     * Starts as TYPE_SINGLE_COURSE. Only the plan editor's callback in initCourseTime changes it.
     */
    private var mType = 0

    private var mSelectGrade: String? = null
    private var mSelectSubject: String? = null
    /**
     * Assigned in initRecyclerView. Reading it earlier throws.
     */
    internal lateinit var mHeadView: View
    private var mSeriesCoursePlanCreateBean: SeriesCoursePlanCreateBean? = null
    private var mIsCreateForSelf = true
    internal lateinit var mOrgId: String
    /**
     * The draft sent by doCourseCreate. The students are copied into it from
     * mCommonCourseCreateBean only at that point.
     */
    internal var mCourseCreateBean = CourseCreateBean.createCourseCreateBean(false)
    /**
     * Working formal and bystander maps keyed by the int form of each user id. Each add, move and
     * delete path checks or edits both maps.
     */
    internal var mCommonCourseCreateBean = CommonCourseCreateBean()
    /**
     * Chooses both the panel opened in showWhichAddDialog and the role used when a whole class is
     * added.
     */
    internal var mWhichTypeAddStudent = CourseStudentOperations.AddStudentType.FORMAL
}

/*
 * This activity shows a teacher's detailed profile and lets the teacher edit each section of it.
 * initialize registers observers on two view models, builds the list adapters, wires click
 * handlers and then requests the profile. When the profile arrives it is stored in mUserData and
 * drawn into the views. The edit handlers read mUserData to pre-select options or extend lists,
 * and send the result as JSON through updateLectureInfo. Each successful update requests the
 * profile again, so the screen is redrawn from the server's copy. Picked images are uploaded, and
 * each uploaded image is added to editTextAndImageDialog according to selectImgType.
 */
package com.dalvator.teacher.modules.mine.self

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.http.NoData
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.DividerDecoration
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.mine.bean.ExperienceContent
import com.dalvator.teacher.modules.mine.bean.GoodVersion
import com.dalvator.teacher.modules.mine.bean.GradeEntity
import com.dalvator.teacher.modules.mine.bean.OptionData
import com.dalvator.teacher.modules.mine.bean.SelectImgBean
import com.dalvator.teacher.modules.mine.bean.Subject
import com.dalvator.teacher.modules.mine.bean.TeacherDetailBean
import com.dalvator.teacher.modules.mine.self.datas.SelfInfoDatas
import com.dalvator.teacher.modules.mine.self.panel.EditInfoPanel
import com.dalvator.teacher.modules.mine.self.panel.EditTextAndImageDialog
import com.dalvator.teacher.modules.mine.self.panel.EditTimeInfoPanel
import com.dalvator.teacher.modules.mine.self.panel.OtherSelectDialog
import com.dalvator.teacher.modules.mine.self.panel.SelectGradeDialog
import com.dalvator.teacher.platform.navigation.Navigator
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.api.widget.Widget
import kotlinx.android.synthetic.main.activity_teacher_more_info.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import java.util.ArrayList

/**
 * The album picker returns its result to this activity, because showSelectImagePanel registers it
 * with onResult(this) and the result arrives in onAction.
 */
class TeacherMoreInfoActivity : BaseActivity(), Action<ArrayList<AlbumFile>>  {

    /**
     * These two panels are kept so that onBackPressedSupport can dismiss an open one. Their
     * callbacks set them back to null.
     */
    private var editExperiencePanel: EditTimeInfoPanel? = null
    private var editSchoolInfoPanel: EditTimeInfoPanel? = null
    /**
     * This view model is internal rather than private, so other classes in the module can use it.
     */
    internal val mViewModel : TeacherInfoViewModel by viewModel()
    /**
     * onBackPressedSupport calls dismiss on this panel whenever it is non-null. It does not check
     * whether the panel is showing, and this class never sets it back to null.
     */
    internal var editInfoPanel: EditInfoPanel? = null
    /**
     * The five adapters are lateinit and are assigned in initRecyclerView. initialize runs that
     * before initView, which sets item listeners on sAdapter and tAdapter, so that order must be
     * kept.
     */
    private lateinit var mAdapter: SelfIntroductionImgAdapter
    private lateinit var cAdapter: SelfIntroductionImgAdapter
    private lateinit var gAdapter: SelfIntroductionImgAdapter
    private lateinit var sAdapter: SelfIntroductionImgAdapter
    private lateinit var tAdapter: SelfIntroductionImgAdapter
    /**
     * Image uploads go through this view model. Its success and failure are observed in
     * initViewModel.
     */
    private val mUploadFileViewModel : UploadFileViewModel by viewModel()
    /**
     * handleUploadImageSuccess adds uploaded images to this dialog, and onAction reads its images
     * to detect duplicates.
     */
    internal var editTextAndImageDialog: EditTextAndImageDialog? = null
    /**
     * The default of 0 matches none of the TYPE_SELECT constants. Until the field is set to one of
     * them, onAction uploads nothing and an upload success adds nothing.
     */
    internal var selectImgType = 0

    /**
     * This holds the last profile received from the server. While it is null, the subject and
     * version options start unselected and an added experience or education entry starts a new
     * one-element list.
     */
    internal var mUserData : TeacherDetailBean? = null

    /**
     * These constants are the values of selectImgType for which picked images are uploaded.
     */
    companion object {
        const val TYPE_SELECT_SHOW_IMG = 2
        const val TYPE_SELECT_CERTIFICATE_IMG = 3
        const val TYPE_SELECT_EVALUATION_IMG = 4
    }

    override fun layoutId(): Int = R.layout.activity_teacher_more_info

    override fun enableSwipeBack(): Boolean = false

    /**
     * Observers are registered before refreshData, so the profile result has an observer when it
     * is delivered.
     */
    override fun initialize() {
        super.initialize()
        initViewModel()
        initRecyclerView()
        initView()
        refreshData()
    }

    private fun refreshData() {
        mViewModel.getSelfDetailInfo()
    }

    private fun initRecyclerView() {
        // Each list starts empty and has its footer removed. handleGetDetailInfoSuccess fills the
        // lists later.
        mAdapter = SelfIntroductionImgAdapter(emptyList(), this)
        mAdapter.removeFooterView()
        // The three image lists scroll horizontally with a 10f transparent divider. The education
        // and experience lists further down are vertical and use 5f.
        selfIntroductionRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        selfIntroductionRecyclerView.addItemDecoration(DividerDecoration(R.color.transparent, 10f, true))
        selfIntroductionRecyclerView.adapter = mAdapter

        cAdapter = SelfIntroductionImgAdapter(emptyList(), this)
        cAdapter.removeFooterView()
        certificateRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        certificateRecyclerView.addItemDecoration(DividerDecoration(R.color.transparent, 10f, true))
        certificateRecyclerView.adapter = cAdapter

        gAdapter = SelfIntroductionImgAdapter(emptyList(), this)
        gAdapter.removeFooterView()
        goodAppraiseRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        goodAppraiseRecyclerView.addItemDecoration(DividerDecoration(R.color.transparent, 10f, true))
        goodAppraiseRecyclerView.adapter = gAdapter

        sAdapter = SelfIntroductionImgAdapter(emptyList(), this)
        sAdapter.removeFooterView()
        graduationSchoolRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        graduationSchoolRecyclerView.addItemDecoration(DividerDecoration(R.color.transparent, 5f,false))
        graduationSchoolRecyclerView.adapter = sAdapter

        tAdapter = SelfIntroductionImgAdapter(emptyList(), this)
        tAdapter.removeFooterView()
        teachExperRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        teachExperRecyclerView.addItemDecoration(DividerDecoration(R.color.transparent, 5f,false))
        teachExperRecyclerView.adapter = tAdapter

    }

    private fun initView() {
        // The title-bar back button finishes the activity directly, so it skips the panel-dismiss
        // steps in onBackPressedSupport.
        titleView.setOnBackClickListener {
            Logger.d("穿透了")
            finish()
        }

        // setNoDoubleClickCallback is used for every section, so that rapid repeated taps do not
        // open the same editor twice.
        teacherYearLayer.setNoDoubleClickCallback(teacherYearListener())

        locationLayer.setNoDoubleClickCallback(locationListener())

        // These three taps only request option data. The selection dialogs are built in
        // handleGoodVersion, handleGrade and handleSubjects once that data arrives.
        versionLayer.setNoDoubleClickCallback {
            mViewModel.getGoodVersion()
        }
        gradeLayer.setNoDoubleClickCallback {
            mViewModel.getGrades()
        }
        subjectLayer.setNoDoubleClickCallback {
            mViewModel.getSubjects()
        }

        selfIntroductionLayer.setNoDoubleClickCallback(selfIntroductionListener())

        teacherSeniorityLayer.setNoDoubleClickCallback(teacherSeniorityListener())

        teachStyleLayer.setNoDoubleClickCallback(teachStyleListener())

        teachIdeaLayer.setNoDoubleClickCallback(teachIdeaListener())

        courseExplainLayer.setNoDoubleClickCallback(courseExplainListener())

        certificateLayer.setNoDoubleClickCallback(certificateListener())

        goodAppraiseLayer.setNoDoubleClickCallback(goodAppraiseListener())

        // Passing null opens the panel to add a new entry. Clicking an item passes that entry for
        // editing or deletion. The cast throws if an item is not an ExperienceContent.
        graduationSchoolLayer.setNoDoubleClickCallback {
            editGraduationSchool(null)
        }
        sAdapter.setOnItemClickListener {
            editGraduationSchool(it as ExperienceContent)
        }

        teachExperLayer.setNoDoubleClickCallback {
            editExperience(null)
        }
        tAdapter.setOnItemClickListener {
            editExperience(it as ExperienceContent)
        }


    }

    /**
     * Each of these helpers builds a new listener object that is bound to this activity.
     */
    private fun teacherYearListener() = TeachYearClickListener(this)

    private fun locationListener() = RegionClickListener(this)

    private fun selfIntroductionListener() = SelfIntroductionClickListener(this)

    private fun teacherSeniorityListener() = QualificationClickListener(this)

    private fun teachStyleListener() = TeachingStyleClickListener(this)

    private fun teachIdeaListener() = TeachingIdeaClickListener(this)

    private fun courseExplainListener() = CourseDescriptionClickListener(this)

    private fun certificateListener() = CertificateClickListener(this)

    private fun goodAppraiseListener() = EvaluationClickListener(this)

    /**
     * This opens a time panel seeded with the entry's start and end times. Its callback then sends
     * the whole teaching-experience list as JSON, for an add, an edit or a delete.
     */
    private fun editExperience(content: ExperienceContent?) {
        var startCalendar = 0.toLong()
        var endCalendar = 0.toLong()
        if (content != null) {
            // Times arrive as strings that may carry a fraction, such as "1600000000.0", so they
            // are parsed as Double and then truncated. A non-numeric string throws
            // NumberFormatException. A new entry keeps 0 for both times.
            startCalendar = content.start_time.toDouble().toLong()
            endCalendar = content.end_time.toDouble().toLong()
        }
        // The panel is stored before it is shown, so that a back press can dismiss it.
        editExperiencePanel = EditTimeInfoPanel.getInstance(this, "教学经历")
        editExperiencePanel!!.setData(SelfInfoDatas.getSelectTimeData(startCalendar), SelfInfoDatas.getSelectTimeData(endCalendar), content)
                .setCallback({ type, data ->
                    editExperiencePanel = null
                    when (type) {
                        EditTimeInfoPanel.OPERATION_TYPE_ADD -> {
                            // An add appends to the list held in mUserData, which changes the
                            // cached profile in place. For example, two stored entries plus the
                            // new one are sent as a JSON array of three objects.
                            var contentList = mUserData?.lectureDetail?.experience?.content
                            if (contentList == null) {
                                contentList = ArrayList()
                            }
                            contentList.add(data)
                            Logger.d("education " + Gson().toJson(contentList))
                            mViewModel.updateLectureInfo(experience = Gson().toJson(contentList))
                        }
                        EditTimeInfoPanel.OPERATION_TYPE_EDIT -> {
                            // An edit sends the cached list as it is, so the change must already
                            // be in the objects held by that list. When the cache has no entries,
                            // nothing is sent.
                            val contentList = mUserData?.lectureDetail?.experience?.content
                            if (contentList == null || contentList.isEmpty()) {
                                return@setCallback
                            }
                            mViewModel.updateLectureInfo(experience = Gson().toJson(contentList))
                        }
                        EditTimeInfoPanel.OPERATION_TYPE_DELETE -> {
                            // contains and remove match the entry by equals. If no entry matches,
                            // the list is sent unchanged. When the cache is empty, nothing is
                            // sent.
                            val contentList = mUserData?.lectureDetail?.experience?.content
                            if (contentList == null || contentList.isEmpty()) {
                                return@setCallback
                            }
                            //删除一条
                            if (contentList.contains(content)){
                                contentList.remove(content)
                            }
                            mViewModel.updateLectureInfo(experience = Gson().toJson(contentList))
                        }
                    }
                }, {
                    editExperiencePanel = null
                }).show()
    }

    /**
     * This follows editExperience step by step, but reads and writes the education list and sends
     * it through the education parameter.
     */
    private fun editGraduationSchool(content: ExperienceContent?) {
        var startCalendar = 0.toLong()
        var endCalendar = 0.toLong()
        if (content != null) {
            startCalendar = content.start_time.toDouble().toLong()
            endCalendar = content.end_time.toDouble().toLong()
        }
        editSchoolInfoPanel = EditTimeInfoPanel.getInstance(this, "毕业学校")
        editSchoolInfoPanel!!.setData(SelfInfoDatas.getSelectTimeData(startCalendar), SelfInfoDatas.getSelectTimeData(endCalendar), content)
                .setCallback({type, data ->
                    editSchoolInfoPanel = null
                    when (type) {
                        EditTimeInfoPanel.OPERATION_TYPE_ADD -> {
                            var contentList = mUserData?.lectureDetail?.education?.content
                            if (contentList == null) {
                                contentList = ArrayList()
                            }
                            contentList.add(data)
                            Logger.d("education " + Gson().toJson(contentList))
                            mViewModel.updateLectureInfo(education = Gson().toJson(contentList))
                        }
                        EditTimeInfoPanel.OPERATION_TYPE_EDIT -> {
                            val contentList = mUserData?.lectureDetail?.education?.content
                            if (contentList == null || contentList.isEmpty()) {
                                return@setCallback
                            }
                            mViewModel.updateLectureInfo(education = Gson().toJson(contentList))
                        }
                        EditTimeInfoPanel.OPERATION_TYPE_DELETE -> {
                            val contentList = mUserData?.lectureDetail?.education?.content
                            if (contentList == null || contentList.isEmpty()) {
                                return@setCallback
                            }
                            //删除一条
                            if (contentList.contains(content)){
                                contentList.remove(content)
                            }
                            mViewModel.updateLectureInfo(education = Gson().toJson(contentList))
                        }
                    }
                },{
                    editSchoolInfoPanel = null
                }).show()
    }

    private fun initViewModel() {
        mViewModel.apply {
            // The three failure streams all go to handleFailure: the teacher-data failure, the
            // general failure and the upload failure.
            observe(getUserDetailInfoSuccess,::handleGetDetailInfoSuccess)
            observe(mTeacherDataFailure, ::handleFailure)
            observe(mGoodVersionSuccess,::handleGoodVersion)
            observe(mGradesSuccess,::handleGrade)
            observe(mSubjectSuccess,::handleSubjects)
            observe(mUpdateTeacherSuccess,::handleUpdateTeacherInfoSuccess)
            observe(failure, ::handleFailure)
            observe(logoutSuccess, ::handleLogoutSuccess)
        }
        mUploadFileViewModel.apply {
            observe(mUploadFileSuccess, ::handleUploadImageSuccess)
            observe(mUploadFileFailure, ::handleFailure)
        }
    }

    /**
     * The login screen opens at once. The main-thread handler then waits 500 ms before it finishes
     * this activity and notifies the KEY_LOGIN_OUT observers with false.
     */
    private fun handleLogoutSuccess(isSuccess: Boolean?) {
        Navigator.showLoginActivity(this)
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            finish()
            ObservableManager.get().notify("KEY_LOGIN_OUT", false)
        }, 500)
    }

    /**
     * Any successful update fetches the profile again, which replaces mUserData and redraws every
     * section.
     */
    private fun handleUpdateTeacherInfoSuccess(t: NoData?){
        refreshData()
    }

    /**
     * All three image types are handled the same way: the dialog gets a SelectImgBean with the
     * server URL and the local path. onAction later compares that local path to reject duplicate
     * picks.
     */
    private fun handleUploadImageSuccess(t: UploadFileResult?) {
        t?.let {
            when(selectImgType){
                TYPE_SELECT_SHOW_IMG, TYPE_SELECT_CERTIFICATE_IMG , TYPE_SELECT_EVALUATION_IMG ->{
                    editTextAndImageDialog?.addImgData(
                        SelectImgBean(it.file_url, "", SelfIntroductionImgAdapter.VIEW_TYPE_ADD_SHOW_IMAGE,it.localPath)
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * The base class handles the failure first, and then handleRequestFailure runs.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        handleRequestFailure(failure)
    }

    /**
     * A null or empty subject list opens no dialog. A subject starts selected when one of the
     * teacher's goodSubjects has an id equal to its subject_id. For example, if subjects 1, 2 and
     * 3 exist and the teacher has 2, only option 2 is marked.
     */
    private fun handleSubjects(models: List<Subject>?) {
        if (models != null && models.isNotEmpty()) {
            val optionData = arrayListOf<OptionData>()
            for (model in models) {
                val data = OptionData(model.subject_name, model.subject_id, false)
                mUserData?.goodSubjects?.let {
                    for (item in it) {
                        if (item.id == model.subject_id) {
                            data.selected = true
                        }
                    }
                }
                optionData.add(data)
            }
            if (optionData.isNotEmpty()) {
                OtherSelectDialog(this, "擅长科目", optionData, false) {
                    // The values of the chosen options are sent as a JSON string array, such as
                    // ["1","3"].
                    val array = arrayListOf<String>()
                    for (item in it) {
                        array.add(item.value)
                    }
                    mViewModel.updateLectureInfo(goodSubjects = Gson().toJson(array))
                }
            }
        }
    }

    private fun handleGrade(data: GradeEntity?) {
        if (data != null) {
            // The teacher's current grades and the server's grade groups go to the dialog. The
            // chosen values come back and are sent as a JSON string array.
            SelectGradeDialog(this,"授课年级",mUserData?.teachGrades,data.grade_groups,false){
                val array = arrayListOf<String>()
                for (item in it) {
                    array.add(item.value)
                }
                mViewModel.updateLectureInfo(teachGrades = Gson().toJson(array))
            }
        }
    }

    /**
     * This works like handleSubjects, except that options are matched against teachMaterial by
     * material_type_id.
     */
    private fun handleGoodVersion(models: List<GoodVersion>?) {
        if (models != null && models.isNotEmpty()) {
            val optionData = arrayListOf<OptionData>()
            for (model in models) {
                val data = OptionData(model.material_type_name, model.material_type_id, false)
                mUserData?.teachMaterial?.let {
                    for (item in it) {
                        if (item.id == model.material_type_id) {
                            data.selected = true
                        }
                    }
                }
                optionData.add(data)
            }
            if (optionData.isNotEmpty()) {
                OtherSelectDialog(this, "擅长版本", optionData, false) {
                    val array = arrayListOf<String>()
                    for (item in it) {
                        array.add(item.value)
                    }
                    mViewModel.updateLectureInfo(teachMaterial = Gson().toJson(array))
                }
            }
        }
    }

    private fun handleGetDetailInfoSuccess(detailBean: TeacherDetailBean?) {
        detailBean?.let {
            // The new profile is broadcast to other observers under KEY_REFRESH_TEACHER_INFO
            // before this screen stores it.
            ObservableManager.get().notify("KEY_REFRESH_TEACHER_INFO",it)
            mUserData = it
            // A teaching-years value of "0" is shown as blank.
            teacherYearValue.text = if (it.teachYear == "0") "" else it.teachYear

            // The city is added only after a non-empty province. For example, province A with city
            // B gives "A,B", province A with no city gives "A,", and a missing province gives an
            // empty string.
            val sb = StringBuilder().apply {
                append(it.region?.province?.key?:"")
                if(this.isNotEmpty()){
                    append(",")
                    append(it.region?.city?.key ?: "")
                }
            }
            locationValue.text = sb

            // A full-width comma goes before every key except the first. For example, keys X and Y
            // give "X，Y".
            val materialText = StringBuilder().apply {
                it.teachMaterial?.let { item ->
                    for (i in item) {
                        if (this.isNotEmpty())
                            append("，")
                        append(i.key)
                    }
                }
            }
            bookVersionValue.text = materialText

            val gradeText = StringBuilder().apply {
                it.teachGrades?.let { item ->
                    for (i in item) {
                        if (this.isNotEmpty())
                            append("，")
                        append(i.key)
                    }
                }
            }
            teachGradeValue.text = gradeText

            val subjectText = StringBuilder().apply {
                it.goodSubjects?.let { item ->
                    for (i in item) {
                        if (this.isNotEmpty())
                            append("，")
                        append(i.key)
                    }
                }
            }
            teachSubjectValue.text = subjectText

            // When lectureDetail is null, the views below keep whatever they showed before.
            val mDetailInfo = it.lectureDetail
            if (mDetailInfo != null) {
                selfIntroductionValue.text = mDetailInfo.description?.text
                teacherSeniorityValue.text = mDetailInfo.qualification?.text
                // An image list is hidden when its images are null or empty. Otherwise the adapter
                // gets them, and the !! follows that check on the same path.
                if (mDetailInfo.description?.images.isNullOrEmpty()){
                    selfIntroductionRecyclerView.beGone()
                }else{
                    mAdapter.setData(mDetailInfo.description?.images!!)
                    selfIntroductionRecyclerView.beVisible()
                }

                // A text section is hidden when its text is null or empty, and shown with that
                // text otherwise.
                if (mDetailInfo.style?.text.isNullOrEmpty()){
                    teachStyleValue.beGone()
                }else{
                    teachStyleValue.beVisible()
                    teachStyleValue.text = mDetailInfo.style?.text
                }
                if (mDetailInfo.idea?.text.isNullOrEmpty()){
                    teachIdeaValue.beGone()
                }else{
                    teachIdeaValue.beVisible()
                    teachIdeaValue.text = mDetailInfo.idea?.text
                }

                if (mDetailInfo.certificate?.images.isNullOrEmpty()){
                    certificateRecyclerView.beGone()
                }else{
                    cAdapter.setData(mDetailInfo.certificate?.images!!)
                    certificateRecyclerView.beVisible()
                }

                if (mDetailInfo.evaluation?.images.isNullOrEmpty()){
                    goodAppraiseRecyclerView.beGone()
                }else{
                    gAdapter.setData(mDetailInfo.evaluation?.images!!)
                    goodAppraiseRecyclerView.beVisible()
                }

                if (mDetailInfo.courseDescription?.text.isNullOrEmpty()){
                    courseExplainValue.beGone()
                }else{
                    courseExplainValue.beVisible()
                    courseExplainValue.text = mDetailInfo.courseDescription?.text
                }

                if (mDetailInfo.education?.content.isNullOrEmpty()){
                    graduationSchoolRecyclerView.beGone()
                }else{
                    graduationSchoolRecyclerView.beVisible()
                    sAdapter.setData(mDetailInfo.education?.content!!)
                }

                if (mDetailInfo.experience?.content.isNullOrEmpty()){
                    teachExperRecyclerView.beGone()
                }else{
                    teachExperRecyclerView.beVisible()
                    tAdapter.setData(mDetailInfo.experience?.content!!)
                }
            }
        }


    }

    /**
     * The picker allows one image, shows four columns and offers the camera. Its result goes to
     * onAction.
     */
    internal fun showSelectImagePanel() {
        Album.image(this).singleChoice()
            .columnCount(4).camera(true)
            .widget(
                Widget.newLightBuilder(this)
                    .title(getString(R.string.item_pick_album))
                    .statusBarColor(Color.WHITE) // Status bar color.
                    .toolBarColor(Color.WHITE) // Toolbar color.
                    .build()
            )
            .onResult(this)
            .start()
    }

    override fun onAction(result: ArrayList<AlbumFile>) {
        // Only the first file is read, because the picker is in single-choice mode. A path that is
        // already in the dialog shows a toast and stops, so nothing is uploaded.
        result[0].path?.let {
            val mAllImg = editTextAndImageDialog?.getAllImageData()
            mAllImg?.let {
                if (it.isNotEmpty()) {
                    for (item in it) {
                        if (item.localPath == result[0].path) {
                            toast("请勿重复添加")
                            return
                        }
                    }
                    // With three or more images already in the dialog, its add view is removed.
                    if (it.size >= 3) {
                        editTextAndImageDialog?.removeAddView()
                    }
                }
            }
        }

        // The show-image branch repeats the duplicate and size checks. Each of the three types
        // then uploads the file with the argument 1.
        if (selectImgType == TYPE_SELECT_SHOW_IMG ) {
            result[0].path?.let {
                val mAllImg = editTextAndImageDialog?.getAllImageData()
                mAllImg?.let {
                    if (it.isNotEmpty()) {
                        for (item in it) {
                            if (item.localPath == result[0].path) {
                                toast("请勿重复添加")
                                return
                            }
                        }
                        if (it.size >= 3) {
                            editTextAndImageDialog?.removeAddView()
                        }
                    }
                }
                mUploadFileViewModel.uploadImageFile(File(result[0].path), 1)
            }
        }else if (selectImgType == TYPE_SELECT_CERTIFICATE_IMG ) {
            result[0].path?.let {
                mUploadFileViewModel.uploadImageFile(File(result[0].path), 1)
            }
        }else if (selectImgType == TYPE_SELECT_EVALUATION_IMG ) {
            result[0].path?.let {
                mUploadFileViewModel.uploadImageFile(File(result[0].path), 1)
            }
        }
    }

    /**
     * Back presses are handled in this order: an open school panel, then an open experience panel,
     * then editInfoPanel, and only after those the default back behaviour.
     */
    override fun onBackPressedSupport() {
        if (editSchoolInfoPanel?.isShowing() == true) {
            editSchoolInfoPanel?.dismiss()
        } else if (editExperiencePanel?.isShowing() == true) {
            editExperiencePanel?.dismiss()
        } else if (editInfoPanel != null) {
            editInfoPanel?.dismiss()
        } else super.onBackPressedSupport()
    }
}

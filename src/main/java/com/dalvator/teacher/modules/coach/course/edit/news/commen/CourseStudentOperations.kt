/*
 * Adds, removes and reclassifies the students of a course schedule. It opens selection panels or a
 * course picker, compares the chosen people by numeric user id with the course's current
 * participants (formal students) and bystanders, and sends only the difference to the server. The
 * add entry points store the course bean in mCourseDetailBean, which later private steps read, so
 * one of them must run before the class-list callback, the add panels or reallyAddStudent use it.
 * Class lists are fetched through mClassViewModel, and course detail and edit requests go through
 * mViewModel; when a view model is null, no request is made and no callback runs. Edit successes
 * fire a course-list refresh notification and refreshCourseEditData, and all failures go through
 * one toast handler.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.commen

import android.util.SparseArray
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.FourButtonDialog
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.switch__4
import com.dalvator.common.extensions.toArrayList
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentInfoBean
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.CourseStudentInfoManager
import com.dalvator.teacher.modules.coach.course.edit.UserSelectFormCourseFragmentManager
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.data.ContactDataBundleManager
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassListBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassViewModel
import com.dalvator.teacher.modules.mine.addressbook.selectpanel.UserSelectPanelManager

/**
 *  添加学生 删除学生的处理
 */
class CourseStudentOperations(
        val mActivity: BaseActivity,
        val mClassViewModel: ClassViewModel?,
        val mViewModel: CourseDetailViewModel?,
        val refreshCourseEditData:(()->Unit)?) {

    /**
     * The course being edited, set by the three handle…Clicked entry points. It is read by
     * requestAllMyClass, the add panels, reallyAddStudent and the course-merge step. Reading it
     * before any entry point has run throws UninitializedPropertyAccessException.
     * editStudentPreAction and lookStudentDetail use their own bean parameter instead of this
     * field.
     */
    private lateinit var mCourseDetailBean : CourseDetailOutClassBean

    //添加学生的类型
    enum class AddStudentType {
        FORMAL,// 添加正式生
        BYSTAND,//// 添加旁听生
        STUDENT//// 添加学生
    }

    //处理操作
    enum class StudentClickTag {
        DETAIL,
        DELETE
    }

    /**
     * Kept across the asynchronous class-list request so that showWhichAddDialog can choose the
     * panel when the response arrives. Both add buttons overwrite it before they start the
     * request.
     */
    private var mWhichTypeAddStudent : AddStudentType = AddStudentType.FORMAL

    /**
     * 用户点击 添加正式生
     */
    fun handleAddFormalStudentClicked(mCourseDetailBean: CourseDetailOutClassBean) {
        this.mCourseDetailBean = mCourseDetailBean
        // This progress stays visible until the class-list request ends in
        // handleRequestAllClassSuccess or handleRequestFailure.
        mActivity.showProgress()
        mWhichTypeAddStudent = AddStudentType.FORMAL
        requestAllMyClass(true)
    }

    /**
     * 用户点击 添加旁听生
     */
    fun handleAddBystanderStudentViewClicked(mCourseDetailBean: CourseDetailOutClassBean) {
        this.mCourseDetailBean = mCourseDetailBean
        mActivity.showProgress()
        // Must be set before requestAllMyClass, because the response handler reads it to decide
        // which panel to open.
        mWhichTypeAddStudent = AddStudentType.BYSTAND
        requestAllMyClass(true)
    }

    /**
     * 用户点击了 从课程中选人
     */
    fun handleAddStudentFromCourseViewClicked(mCourseDetailBean: CourseDetailOutClassBean) {
        this.mCourseDetailBean = mCourseDetailBean
        // The picker is scoped to the current organisation. Its result only supplies a schedule
        // id, so the full participant lists of that course are fetched before merging.
        UserSelectFormCourseFragmentManager.newInstance(mCourseDetailBean.getCurrOrgId())
                .setOnCompleteListener {
                    // Progress is shown only after a course has been picked, not while the picker
                    // is open.
                    mActivity.showProgress()
                    requestForStudentCourseDetialOutClass(it.courseScheduleId)
                }
                .show(mActivity)
    }


    //请求当前机构的全部班级
    private fun requestAllMyClass(withUID: Boolean) {
        // With no class view model, nothing is requested and neither callback runs.
        // includeAllClasses is always sent as "1".
        mClassViewModel?.let { classViewModel ->
            classViewModel.httpRequest(
                    { classViewModel.classService.requestAllMyClass(mCourseDetailBean.getCurrOrgId(), withUid = withUID, includeAllClasses = "1") },
                    { classListBean ->
                        //如果带有uid 更新本地数据

                        if (withUID) {
                            // When withUID is set, the fetched class list also replaces the
                            // classes of this organisation's cached contact manager, if one
                            // exists, before the panel opens.
                            ContactDataBundleManager.getSpecificContactManager(mCourseDetailBean.getCurrOrgId())
                                    ?.updateClass(classListBean?.classList)
                        }
                        handleRequestAllClassSuccess(classListBean)
                    },
                    { failure ->
                        Logger.d(failure)
                        handleRequestFailure(failure)
                    }
            )
        }
    }



    /***
     * 处理失败的请求
     */
    private fun handleRequestFailure(failure: Failure?) {
        // Skips UI work while the activity is finishing. Each failure maps to a toast: null gives
        // a generic server-error text, and BusinessError shows its own errorMsg, or an
        // unknown-error text when that is null. NetworkConnection asks the user to check the
        // network, and any other type gives a generic request-failed text.
        if (mActivity.isFinishing) return
        mActivity.hideProgress()
        when (failure) {
            null -> mActivity.toast("服务端异常 请稍后再试")
            is Failure.BusinessError -> {
                mActivity.toast(failure.errorMsg ?: "未知错误")
            }
            is Failure.NetworkConnection -> mActivity.toast("网络连接错误，请检查网络")
            else -> mActivity.toast("请求失败")
        }
    }

    /**
     * 处理请求全部班级数据成功
     */
    private fun handleRequestAllClassSuccess(classListBean: ClassListBean?) {
        // While the activity is finishing this returns early, so the panel is never opened.
        if (mActivity.isFinishing) return
        mActivity.hideProgress()
        showWhichAddDialog(classListBean)
    }

    /**
     * 根据不同情况选择不同的dialog
     */
    private fun showWhichAddDialog(classListBean: ClassListBean?) {
        // FORMAL and BYSTAND come from the two add buttons. STUDENT opens addStudent, which treats
        // the picks as formal students.
        when (mWhichTypeAddStudent) {
            AddStudentType.FORMAL -> addFormalStudent(classListBean)
            AddStudentType.BYSTAND -> addBystanderStudent(classListBean)
            AddStudentType.STUDENT -> addStudent(classListBean)
        }
    }


    private fun addFormalStudent(classListBean: ClassListBean?) {
        // Current bystanders go to setDisSelectList labelled as already bystanders, and current
        // participants go to setHintSelectList labelled as already formal. Both are first
        // converted with toContactBeanList.
        UserSelectPanelManager(mActivity, mCourseDetailBean.getCurrOrgId(),
                "添加正式学生", UserSelectPanelManager.Mode.STUDENT)
                .setDisSelectList(CourseDetailOutClassBean.toContactBeanList(mCourseDetailBean.bystanders
                        ?: emptyList(), null), "已选为\n旁听生")
                .setClassList(classListBean?.classList)
                .setHintSelectList(CourseDetailOutClassBean.toContactBeanList(mCourseDetailBean.participants
                        ?: emptyList(), null), "已选为\n正式生")
                .setOnAllCompleteListener {
                    mActivity.showProgress()
                    //已是正式生且支付状态不为2、4的 支付状态设为3
                    val participantsMap  = SparseArray<OutClassParticipantBean>()
                    mCourseDetailBean.participants?.forEach {
                        participantsMap.put(it.getUserAbsoluteId().myToInt(0), it)
                    }
                    it.forEach { formalStudent ->
                        participantsMap.get(formalStudent.getUserAbsoluteId().myToInt(0))?.let {participant ->
                            participant.payStatus.let { payStatus ->
                                if (payStatus != CourseStudnetPayStatus.STATUS_PAYED && payStatus != CourseStudnetPayStatus.STATUS_FREE) {
                                    formalStudent.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                                }
                            }
                        }
                    }
                    // The whole picked list is passed, not only the newcomers, and
                    // editStudentPreAction derives both additions and removals from it.
                    editStudentPreAction(mCourseDetailBean,newFormalStudent = it)
                }.show()
    }


    /**
     * Turns the wanted lists into four change lists by comparing them with the given bean's
     * participants and bystanders. It then sends them for one schedule, or for a series course
     * after the user chooses a scope. Elements may be ContactBean or OutClassParticipantBean, with
     * ids taken from getUserAbsoluteId().myToInt(0); any other element type counts as id 0. A null
     * or empty wanted list leaves that group unchanged rather than clearing it.
     */
    fun editStudentPreAction(mCourseDetailBean: CourseDetailOutClassBean,newFormalStudent: List<Any>? = null,newBysyandStudent: List<Any>? = null,singleDeleteStudent: Any? = null){
        //如果添加和列表没有任何的变化
        if (newFormalStudent.isNullOrEmpty() && newBysyandStudent.isNullOrEmpty() && singleDeleteStudent == null){
            if (mActivity.isFinishing) return
            mActivity.hideProgress()
            return
        }
        val needAddFormalStudent = ArrayList<Any>()
        val needDeleteFormalStudent = ArrayList<Any>()
        val needAddBystandStudent  = ArrayList<Any>()
        val needDeleteBystandStudent = ArrayList<Any>()
        /**
         * 如果单独删除学生 单独处理数据
         */
        if (singleDeleteStudent != null){
            // A single deletion goes straight into its group's delete list without any comparison.
            // An element of any other type is treated as a bystander.
            val isBystand = when(singleDeleteStudent){
                is ContactBean -> {
                    singleDeleteStudent.isBystand
                }
                is OutClassParticipantBean -> {
                    singleDeleteStudent.isBystand
                }
                else -> true
            }
            if (isBystand){
                needDeleteBystandStudent.add(singleDeleteStudent)
            }else{
                needDeleteFormalStudent.add(singleDeleteStudent)
            }
        }else{
            //获取需要增加或者删除的正式生
            if (!(newFormalStudent.isNullOrEmpty())) {
                //对比参与学生 获取需要添加的正式生
                val formalStudentMap = SparseArray<OutClassParticipantBean>()
                // Worked example: current participants with ids 1 and 2, and a wanted list with
                // ids 2 and 3, give needAddFormalStudent = [3] and needDeleteFormalStudent =
                // [participant 1]. The wanted list is therefore the complete new set for the
                // group.
                mCourseDetailBean.participants?.forEach {
                    formalStudentMap.put(it.getUserAbsoluteId().myToInt(0), it)
                }
                newFormalStudent.forEach {
                    val uid = when (it) {
                        is ContactBean -> {
                            it.getUserAbsoluteId().myToInt(0)
                        }
                        is OutClassParticipantBean -> {
                            it.getUserAbsoluteId().myToInt(0)
                        }
                        else -> 0
                    }
                    // Only ids that are not yet participants are added. This map is not updated
                    // inside the loop, so a repeated new id in the wanted list is added twice.
                    if (formalStudentMap.indexOfKey(uid) < 0) {
                        needAddFormalStudent.add(it)
                    }
                }
                //获取需要被删除的学生
                val outTempFormalStudentMap = SparseArray<Any>()
                newFormalStudent.forEach {
                    val uid = when (it) {
                        is ContactBean -> {
                            it.getUserAbsoluteId().myToInt(0)
                        }
                        is OutClassParticipantBean -> {
                            it.getUserAbsoluteId().myToInt(0)
                        }
                        else -> 0
                    }
                    // Keyed by id, so repeated ids collapse. This map only answers which current
                    // participants are missing from the wanted list.
                    outTempFormalStudentMap.put(uid, it)
                }
                mCourseDetailBean.participants?.forEach {
                    if (outTempFormalStudentMap.indexOfKey(it.getUserAbsoluteId().myToInt(0)) < 0) {
                        needDeleteFormalStudent.add(it)
                    }
                }
            }

            //获取需要增加或者删除的旁听生
            if (!(newBysyandStudent.isNullOrEmpty())) {
                //对比旁听学生 获取需要添加的旁听生
                val bystandStudentMap = SparseArray<OutClassParticipantBean>()
                // The same add-and-remove comparison as for formal students, done against the
                // bystander list and the wanted bystanders.
                mCourseDetailBean.bystanders?.forEach {
                    bystandStudentMap.put(it.getUserAbsoluteId().myToInt(0), it)
                }
                newBysyandStudent.forEach {
                    val uid = when (it) {
                        is ContactBean -> {
                            it.getUserAbsoluteId().myToInt(0)
                        }
                        is OutClassParticipantBean -> {
                            it.getUserAbsoluteId().myToInt(0)
                        }
                        else -> 0
                    }
                    if (bystandStudentMap.indexOfKey(uid) < 0) {
                        needAddBystandStudent.add(it)
                    }
                }
                //获取需要被删除的旁听生
                val outTempBystandStudentMap = SparseArray<Any>()
                newBysyandStudent.forEach {
                    val uid = when (it) {
                        is ContactBean -> {
                            it.getUserAbsoluteId().myToInt(0)
                        }
                        is OutClassParticipantBean -> {
                            it.getUserAbsoluteId().myToInt(0)
                        }
                        else -> 0
                    }
                    outTempBystandStudentMap.put(uid, it)
                }
                mCourseDetailBean.bystanders?.forEach {
                    if (outTempBystandStudentMap.indexOfKey(it.getUserAbsoluteId().myToInt(0)) < 0) {
                        needDeleteBystandStudent.add(it)
                    }
                }
            }
        }
        // Wanted lists that equal the current ones produce four empty change lists, so no request
        // is made.
        if (needAddFormalStudent.isNullOrEmpty() && needDeleteFormalStudent.isNullOrEmpty() && needAddBystandStudent.isNullOrEmpty() && needDeleteBystandStudent.isNullOrEmpty()){
            if (mActivity.isFinishing) return
            mActivity.hideProgress()
            return
        }

        // For a series course, progress is hidden while the scope dialog is open, and whichever
        // scope callback runs shows it again. exitBlock is empty, so dismissing the dialog sends
        // nothing.
        if (mCourseDetailBean.isSeries()) {
            // isWanna is true only when formal students are being added. The whole-series option
            // text goes through isWanna.switch__4 with null as the other value, so that option
            // depends on it.
            val isWanna = !needAddFormalStudent.isNullOrEmpty()
            mActivity.hideProgress()
            FourButtonDialog(mActivity,"您想要将学生更改应用到该班课的哪些课中？",isWanna.switch__4("应用到整个班课中\n(包含未开课和已结束的课程)", null),
                    "应用到未开课的班课中","应用到本节课",null,"取消",
                    cancelBlock = {
                        mActivity.showProgress()
                        mCourseDetailBean?.let {
                            // Applies the change to every course of the series from
                            // getSeriesCourseIdList.
                            requestEditCourseStudent(it.getSeriesCourseIdList(),needAddFormalStudent,needDeleteFormalStudent,needAddBystandStudent,needDeleteBystandStudent)
                        }
                    },
                    enterBlock = {
                        mActivity.showProgress()
                        mCourseDetailBean?.let {
                            // Applies the change only to the series courses returned by
                            // getUnFinishSeriesCourseIdList.
                            requestEditCourseStudent(it.getUnFinishSeriesCourseIdList(),needAddFormalStudent,needDeleteFormalStudent,needAddBystandStudent,needDeleteBystandStudent)
                        }
                    },
                    isBoldEnter = {
                        mCourseDetailBean?.let {
                            mActivity.showProgress()
                            // Applies the change to this single schedule only.
                            requestEditCourseStudent(listOf(it.courseScheduleId),needAddFormalStudent,needDeleteFormalStudent,needAddBystandStudent,needDeleteBystandStudent)
                        }
                    },
                    exitBlock = {

                    }).show()
        }else{
            Logger.d("student operation requestEditCourseStudent")
            // A course that is not a series always applies the change to this one schedule.
            requestEditCourseStudent(listOf(mCourseDetailBean.courseScheduleId),needAddFormalStudent,needDeleteFormalStudent,needAddBystandStudent,needDeleteBystandStudent)
        }
    }

    //处理通过互相对比 筛选出 来后真正添加或者要删除的人员
    private fun reallyAddStudent(uidList: List<String>,isBystand: Boolean) {
        // Builds the full wanted list for one group from raw uid strings. It keeps the group's
        // current members and adds a new OutClassParticipantBean for each uid found in neither
        // group. Because current members are kept, editStudentPreAction computes only additions. A
        // uid already in the other group is skipped, so nobody lands in both. Example: bystanders
        // {4}, participants {5} and uidList ["4","6"] with isBystand false add only 6, marked
        // STATUS_NEED_TO_PAY.
        mActivity.showProgress()
        val bystandersTempMap  = SparseArray<OutClassParticipantBean>()
        mCourseDetailBean.bystanders?.forEach {
            bystandersTempMap.put(it.getUserAbsoluteId().myToInt(0),it)
        }
        val participantsTempMap  = SparseArray<OutClassParticipantBean>()
        mCourseDetailBean.participants?.forEach {
            participantsTempMap.put(it.getUserAbsoluteId().myToInt(0),it)
        }
        if (isBystand) {
            val newBystandStudent = ArrayList<OutClassParticipantBean>()
            mCourseDetailBean.bystanders?.let {
                newBystandStudent.addAll(it)
            }
            //创建需要添加进旁听生的人
            uidList.forEach {
                if (bystandersTempMap.indexOfKey(it.myToInt(0)) < 0 && participantsTempMap.indexOfKey(it.myToInt(0)) < 0) {
                    val newParticipant = OutClassParticipantBean(it)
                    newBystandStudent.add(newParticipant)
                }
            }
            editStudentPreAction(mCourseDetailBean,newBysyandStudent = newBystandStudent)
        }else{
            val newFormalStudent = ArrayList<OutClassParticipantBean>()
            mCourseDetailBean.participants?.let {
                newFormalStudent.addAll(it)
            }
            //创建需要添加进正式生的人
            uidList.forEach {
                if (bystandersTempMap.indexOfKey(it.myToInt(0)) < 0 && participantsTempMap.indexOfKey(it.myToInt(0)) < 0) {
                    val newParticipant = OutClassParticipantBean(it)
                    newParticipant.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                    newFormalStudent.add(newParticipant)
                }
            }
            editStudentPreAction(mCourseDetailBean,newFormalStudent = newFormalStudent)
        }
    }

    private fun addBystanderStudent(classListBean: ClassListBean?) {
        // Mirror of addFormalStudent with the roles swapped: participants are shown as already
        // formal and bystanders as already bystanders. The picks become the whole wanted bystander
        // set, and no pay status is adjusted here.
        UserSelectPanelManager(mActivity, mCourseDetailBean.getCurrOrgId(),
                "添加旁听学生", UserSelectPanelManager.Mode.STUDENT)
                .setDisSelectList(CourseDetailOutClassBean.toContactBeanList(mCourseDetailBean.participants
                        ?: emptyList(), null), "已选为\n正式生")
                .setClassList(classListBean?.classList)
                .setHintSelectList(CourseDetailOutClassBean.toContactBeanList(mCourseDetailBean.bystanders
                        ?: emptyList(), null), "已选为\n旁听生")
                .setOnAllCompleteListener {
                    mActivity.showProgress()
                    editStudentPreAction(mCourseDetailBean,newBysyandStudent = it)
                }.show()
    }

    private fun addStudent(classListBean: ClassListBean?) {
        // Both current lists are labelled as already added. The picks are handed to
        // editStudentPreAction as the complete formal set, exactly as in addFormalStudent but
        // without the pay-status step.
        UserSelectPanelManager(mActivity, mCourseDetailBean.getCurrOrgId(),
                "添加学生", UserSelectPanelManager.Mode.STUDENT)
                .setDisSelectList(CourseDetailOutClassBean.toContactBeanList(mCourseDetailBean.bystanders
                        ?: emptyList(), null), "已添加")
                .setClassList(classListBean?.classList)
                .setHintSelectList(CourseDetailOutClassBean.toContactBeanList(mCourseDetailBean.participants
                        ?: emptyList(), null), "已添加")
                .setOnAllCompleteListener {
                    mActivity.showProgress()
                    editStudentPreAction(mCourseDetailBean,newFormalStudent = it)
                }.show()
    }

    //再次处理成 正式生 或者旁听进行展示的数据

    private fun requestForStudentCourseDetialOutClass(courseScheduleId: String) {
        // With no course view model, nothing is requested. parseToScheduleBean is called on the
        // fetched bean before it is merged.
        mViewModel?.let {viewModle ->
            viewModle.httpRequest(
                    { viewModle.courseService.getCourseDetailOutClass(courseScheduleId) },
                    { courseDetailOutClassBean ->
                        courseDetailOutClassBean?.parseToScheduleBean()
                        handleReqForStudentCourseDetailOutClassSuccess(courseDetailOutClassBean)
                    },
                    { failure ->
                        Logger.d(failure)
                        handleRequestFailure(failure)
                    })
        }
    }

    /**
     * 将选中课程的参与生和旁听生 加入到对应的数组中
     *
     * 是否收费 ： isCourseFree
     * 是否允许旁听 ：allowBystander 2不允许旁听，此时旁听生也作为正式生加入
     */
    private fun handleReqForStudentCourseDetailOutClassSuccess(courseDetailOutClassBean: CourseDetailOutClassBean?) {
        // While the activity is finishing this returns without hiding progress. A null result only
        // hides the progress.
        if (mActivity.isFinishing) return
        if (courseDetailOutClassBean == null) {
            mActivity.hideProgress()
            return
        }
        // Both maps start from the current course, formal members in one and bystanders in the
        // other. Existing members keep their group and are never removed by the later comparison;
        // only people new to both groups are added.
        val newFormalPeoMap  = SparseArray<OutClassParticipantBean>()
        mCourseDetailBean.participants?.forEach { item ->
            newFormalPeoMap.put(item.getUserAbsoluteId().myToInt(0),item)
        }
        val newFreeFormalPeoMap  = SparseArray<OutClassParticipantBean>()
        mCourseDetailBean.bystanders?.forEach { item ->
            newFreeFormalPeoMap.put(item.getUserAbsoluteId().myToInt(0),item)
        }
        // Participants of the picked course who are new here become formal students. They get
        // STATUS_NO_NEED_PAY when this course is free, otherwise STATUS_NEED_TO_PAY.
        courseDetailOutClassBean.participants?.forEach { item ->
            val uid = item.getUserAbsoluteId().myToInt(0)
            if (newFreeFormalPeoMap.indexOfKey(uid) < 0 && newFormalPeoMap.indexOfKey(uid) < 0){
                item.isBystand = false
                if (mCourseDetailBean.isCourseFree()){
                    item.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY
                    newFormalPeoMap.put(uid,item)
                }else{
                    item.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                    newFormalPeoMap.put(uid,item)
                }
            }
        }
        // Bystanders of the picked course stay bystanders with STATUS_NO_NEED_PAY_BYSTAND, unless
        // this course's allowBystander is "2". In that case they join as formal students under the
        // same pay rule as participants. Example: source bystander id 9 entering a paid course
        // with allowBystander "2" becomes formal with STATUS_NEED_TO_PAY.
        if (mCourseDetailBean.allowBystander != "2") {
            courseDetailOutClassBean.bystanders?.forEach { item ->
                val uid = item.getUserAbsoluteId().myToInt(0)
                if (newFreeFormalPeoMap.indexOfKey(uid) < 0 && newFormalPeoMap.indexOfKey(uid) < 0){
                    item.isBystand = true
                    item.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY_BYSTAND
                    newFreeFormalPeoMap.put(uid,item)
                }
            }
        }else{
            courseDetailOutClassBean.bystanders?.forEach { item ->
                val uid = item.getUserAbsoluteId().myToInt(0)
                if (newFreeFormalPeoMap.indexOfKey(uid) < 0 && newFormalPeoMap.indexOfKey(uid) < 0){
                    item.isBystand = false
                    if (mCourseDetailBean.isCourseFree()){
                        item.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY
                        newFormalPeoMap.put(uid,item)
                    }else{
                        item.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                        newFormalPeoMap.put(uid,item)
                    }
                }
            }
        }

        // Passed by position: the formal map becomes newFormalStudent and the bystander map
        // becomes newBysyandStudent.
        editStudentPreAction(mCourseDetailBean,newFormalPeoMap.toArrayList(),newFreeFormalPeoMap.toArrayList())
    }



//拼接课程id和学生变更数据 然后发出网络请求
    private fun requestEditCourseStudent(courseScheduleIds: List<String>,needAddFormalStudent: List<Any>?,needDeleteFormalStudent: List<Any>?,needAddBystandStudent: List<Any>?,needDeleteBystandStudent: List<Any>?) {
        // Serialises the change by hand into two JSON-like strings. Schedule ids become an
        // unquoted array; for example ["11","12"] gives [11,12].
        val courseScheduleIdsBuffer = StringBuffer()
        courseScheduleIdsBuffer.append("[")
        courseScheduleIds.forEach {
            courseScheduleIdsBuffer.append(it)
            courseScheduleIdsBuffer.append(",")
        }
        // Removes the comma after the last id. This relies on at least one id having been
        // appended.
        courseScheduleIdsBuffer.deleteCharAt(courseScheduleIdsBuffer.lastIndex)
        courseScheduleIdsBuffer.append("]")
        //需要增加或删除的学生
        val studentsBuffer = StringBuffer()
        // Each student becomes one object with userID, delete and bystander flags, and only formal
        // additions also carry free from isFreeInt. Example: adding formal student 7 with
        // isFreeInt 0 and deleting bystander 8 gives
        // [{"userID":7,"delete":0,"bystander":0,"free":0},{"userID":8,"delete":1,"bystander":1}].
        // Elements of other types add nothing.
        studentsBuffer.append("[")
        needAddFormalStudent?.forEach {
            when(it){
                is ContactBean -> {
                    studentsBuffer.append("{\"userID\":${it.getUserAbsoluteId() ?: ""},\"delete\":0,\"bystander\":0,\"free\":${it.isFreeInt()}},")
                }
                is OutClassParticipantBean -> {
                    studentsBuffer.append("{\"userID\":${it.getUserAbsoluteId() ?: ""},\"delete\":0,\"bystander\":0,\"free\":${it.isFreeInt}},")
                }
            }
        }
        needDeleteFormalStudent?.forEach {
            when(it){
                is ContactBean -> {
                    studentsBuffer.append("{\"userID\":${it.getUserAbsoluteId() ?: ""},\"delete\":1,\"bystander\":0},")
                }
                is OutClassParticipantBean -> {
                    studentsBuffer.append("{\"userID\":${it.getUserAbsoluteId() ?: ""},\"delete\":1,\"bystander\":0},")
                }
            }
        }
        needAddBystandStudent?.forEach {
            when(it){
                is ContactBean -> {
                    studentsBuffer.append("{\"userID\":${it.getUserAbsoluteId() ?: ""},\"delete\":0,\"bystander\":1},")
                }
                is OutClassParticipantBean -> {
                    studentsBuffer.append("{\"userID\":${it.getUserAbsoluteId() ?: ""},\"delete\":0,\"bystander\":1},")
                }
            }
        }
        needDeleteBystandStudent?.forEach {
            when(it){
                is ContactBean -> {
                    studentsBuffer.append("{\"userID\":${it.getUserAbsoluteId() ?: ""},\"delete\":1,\"bystander\":1},")
                }
                is OutClassParticipantBean -> {
                    studentsBuffer.append("{\"userID\":${it.getUserAbsoluteId() ?: ""},\"delete\":1,\"bystander\":1},")
                }
            }
        }
        // Drops the comma that follows the last object. editStudentPreAction only reaches this
        // after at least one change list is non-empty.
        studentsBuffer.deleteCharAt(studentsBuffer.lastIndex)
        studentsBuffer.append("]")
        mActivity.showProgress()
        Logger.d("student operation httpRequest")
        mViewModel?.let { viewModle ->
            viewModle.httpRequest(
                    { viewModle.courseService
                            .requestEditCourseStudent(courseScheduleIdsBuffer.toString(),
                                    studentsBuffer.toString())
                    },
                    {
                        // The response body is ignored: any success counts as a completed edit.
                        handleEditCourseSuccess(true)
                        //主动刷新
                    },
                    { failure ->
                        Logger.d(failure)
                        handleRequestFailure(failure)
                    }
            )
        }
    }


    // 网络请求成功

    private fun handleEditCourseSuccess(isSuccess: Boolean?) {
        // While the activity is finishing this returns without hiding progress. Both callers shown
        // pass true.
        Logger.d("student operation handleEditCourseSuccess")
        if (mActivity.isFinishing) return
        if (isSuccess == null) return
        mActivity.hideProgress()
        // Observers of KEY_REFRESH_COURSE_LIST are notified before refreshCourseEditData runs.
        ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", true)
        refreshCourseEditData?.invoke()
    }


    /**
     * 打开学生信息弹框
     */
    fun lookStudentDetail(mCourseDetailBean: CourseDetailOutClassBean, bean: Any) {
        // Fills the info dialog's bean from the course: ids, the free flag and isNewCourse =
        // false. The student fields are then copied according to the element type.
        val isFinishCourse = mCourseDetailBean.isFinishCourse()
        val courseStudentInfoBean = CourseStudentInfoBean(mCourseDetailBean.getCurrOrgId())
        courseStudentInfoBean.courseId = mCourseDetailBean.courseId
        courseStudentInfoBean.courseScheduleId = mCourseDetailBean.courseScheduleId
        courseStudentInfoBean.isNewCourse = false
        courseStudentInfoBean.isCourseFree = mCourseDetailBean.isCourseFree()
        when(bean){
            is OutClassParticipantBean -> {
                courseStudentInfoBean.userId   = bean.getUserAbsoluteId()
                courseStudentInfoBean.imageFileAddr = bean.imageFileAddr
                courseStudentInfoBean.mobilePhone = bean.mobilePhone
                courseStudentInfoBean.isByStand = bean.isBystand
                courseStudentInfoBean.userRemarkName = bean.getUserRemarkName()
                courseStudentInfoBean.payStatus = bean.payStatus
            }
            is ContactBean -> {
                courseStudentInfoBean.userId   = bean.getUserAbsoluteId()
                courseStudentInfoBean.imageFileAddr = bean.imageFileAddr
                courseStudentInfoBean.mobilePhone = bean.mobilePhone
                courseStudentInfoBean.isByStand = bean.isBystand
                courseStudentInfoBean.gotoClassDuration = 0
                // For a ContactBean, userRemarkName comes from getUserName, and gotoClassDuration
                // is set to 0.
                courseStudentInfoBean.userRemarkName = bean.getUserName()
                courseStudentInfoBean.payStatus = bean.payStatus
            }
        }

        courseStudentInfoBean.isCanDelete = isFinishCourse.switch__4(false, true)

        CourseStudentInfoManager.newInstance(
                courseStudentInfoBean,isFinishCourse.switch__4(false, !mCourseDetailBean.isPublicCourse()),
                isFinishCourse.switch__4(false, true)
        ).setOnCompleteListener {
            // For a finished course the completion listener does nothing, so the local lists and
            // the server stay unchanged.
            if (isFinishCourse) return@setOnCompleteListener
            // Only a CourseStudentInfoBean result with a non-empty userId is handled; any other
            // result is ignored.
            if (mCourseDetailBean != null && it is CourseStudentInfoBean){
                val uid = it.userId
                if (uid.isNullOrEmpty()) return@setOnCompleteListener
                var changeStudent: OutClassParticipantBean? = null
                // The student is searched for in bystanders first, then in participants, and
                // removed from whichever list holds it. It is then re-added according to the
                // dialog's isByStand. If the uid is in neither list, nothing is sent.
                mCourseDetailBean.bystanders?.indexOfFirst {
                    it.getUserAbsoluteId() == uid
                }?.let {
                    if (it >= 0){
                        changeStudent = mCourseDetailBean.bystanders?.get(it)
                        mCourseDetailBean.bystanders?.removeAt(it)
                    }
                }
                if (changeStudent == null) {
                    mCourseDetailBean.participants?.indexOfFirst {
                        it.getUserAbsoluteId() == uid
                    }?.let {
                        if (it >= 0){
                            changeStudent = mCourseDetailBean.participants?.get(it)
                            mCourseDetailBean.participants?.removeAt(it)
                        }
                    }
                }
                changeStudent?.let { student ->
                    if (it.isByStand == true){
                        student.isBystand = true
                        student.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY_BYSTAND
                        mCourseDetailBean.bystanders?.add(student)
                    }
                    if (it.isByStand == false){
                        student.isBystand = false
                        // When the dialog returns no payStatus, the student falls back to
                        // STATUS_FREE. For example, a bystander switched to formal with a null
                        // payStatus joins participants as STATUS_FREE.
                        student.payStatus = it.payStatus ?: CourseStudnetPayStatus.STATUS_FREE
                        mCourseDetailBean.participants?.add(student)
                    }
                }?: return@setOnCompleteListener
                mActivity.showProgress()
                // Sends the student's state after the move, with isFree true only when isFreeInt
                // is 1. The local lists are already changed at this point, and
                // handleRequestFailure does not undo the move.
                editSingleCourseStudentStatus(uid,mCourseDetailBean.courseScheduleId,changeStudent!!.isBystand,changeStudent!!.isFreeInt == 1)
            }
        }.show(mActivity)
    }



    /**
     * Uses the same callbacks as requestEditCourseStudent: success runs the refresh and failure
     * shows a toast. Nothing is sent when mViewModel is null.
     */
    private fun editSingleCourseStudentStatus(uid: String,courseScheduleId: String,isBystander: Boolean,isFree: Boolean) {
        mViewModel?.let { viewModle ->
            viewModle.httpRequest(
                    { viewModle.courseService
                            .editSingleCourseStudent(uid,courseScheduleId,isBystander,isFree)
                    },
                    {
                        handleEditCourseSuccess(true)
                    },
                    { failure ->
                        Logger.d(failure)
                        handleRequestFailure(failure)
                    }
            )
        }
    }

}

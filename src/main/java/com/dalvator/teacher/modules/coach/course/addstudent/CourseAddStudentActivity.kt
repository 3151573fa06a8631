/*
 * Lets a teacher pick contacts from their student list for the course being edited, as formal or
 * as bystand students depending on an intent extra. On start it seeds two id-keyed SparseArrays
 * from the shared CourseEditLiveData and asks the view model for the student list. When the list
 * arrives, matching contacts are flagged as selected, and those of the current mode fill
 * mSelectlist, which drives the horizontal preview. Clicks in either list keep mSelectlist and the
 * current mode's id set in step. The title's right button writes mSelectlist back into the
 * matching LiveData, and a dialog can search, register and add new students, which reloads the
 * list.
 */
package com.dalvator.teacher.modules.coach.course.addstudent

import android.util.SparseArray
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.course.detail.CourseEditLiveData
import com.dalvator.teacher.modules.mine.addressbook.AddressBookViewModel
import com.dalvator.teacher.modules.mine.addressbook.panel.AddStudentDialog
import com.dalvator.teacher.modules.mine.bean.ContactBean
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean
import com.dalvator.common.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_course_add_student.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.util.ArrayList
import java.util.Collections

class CourseAddStudentActivity : BaseActivity(){
    /**
     * Set once in beforeOnCreate. It decides which LiveData gets the result, which id set clicks
     * update, and which preselected contacts enter the preview.
     */
    private var mIsAddFormalStudent = false
    val mViewModel: AddressBookViewModel by viewModel()
    private lateinit var mStuListRecyclerViewAdapter:CourseAddStudentListAdapter
    private lateinit var mStuPreRecyclerViewAdapter:CourseAddStuPreviewListAdapter
    /**
     * Contacts chosen in the current mode, in the order they were picked. This is the list written
     * back to CourseEditLiveData on confirm.
     */
    private lateinit var mSelectlist:ArrayList<ContactBean>
    /**
     * Keyed by the numeric user id, with the id string as value. Only key membership is read, in
     * getStudentSuccess.
     */
    private lateinit var mFormalStuSelectIdSparseArray: SparseArray<String>
    private lateinit var mBystandStuSelectIdSparseArray: SparseArray<String>
    private lateinit var mCourseEditLiveData: CourseEditLiveData
    var addStudentPanel: AddStudentDialog? = null

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // A missing extra means formal mode. Any value other than TYPE_ADD_FORMAL_STUDENT, not
        // only TYPE_ADD_BYSTAND_STUDENT, gives bystand mode.
        val type = intent.getIntExtra(KEY_OF_STUDENT_TYPE,TYPE_ADD_FORMAL_STUDENT)
        mIsAddFormalStudent = (type == TYPE_ADD_FORMAL_STUDENT)
    }

    override fun layoutId() = R.layout.activity_course_add_student

    override fun initialize() {
        super.initialize()
        // initOriginData fills the fields the result handlers read, and initView creates the
        // adapters, before refreshData requests the list.
        initOriginData()
        initViewModel()
        initView()
        refreshData()
    }

    private fun initOriginData(){
        // The !! throws if no course edit is current, so this screen must only be opened while one
        // exists.
        mCourseEditLiveData = CourseEditLiveData.getCurrCourseEditLiveData()!!

        // Items may be ParticipantBean or ContactBean. Both supply userBriefInfo, and any other
        // type is skipped. A missing or non-numeric userId throws. For example, "1024" is stored
        // under key 1024 with value "1024".
        val formalStuList = mCourseEditLiveData.formalStudentIdList?.value?:arrayListOf<Any>()
        mFormalStuSelectIdSparseArray = SparseArray()
        for (bean in formalStuList){
            if (bean is ParticipantBean){
                mFormalStuSelectIdSparseArray.append(bean.userBriefInfo!!.userId!!.toInt(), bean.userBriefInfo?.userId)
            }
            if (bean is ContactBean){
                mFormalStuSelectIdSparseArray.append(bean.userBriefInfo!!.userId!!.toInt(), bean.userBriefInfo?.userId)
            }
        }
        // Same seeding for the bystand list, into its own set.
        val bystandStuList = mCourseEditLiveData.bystandStudentIdList?.value?:arrayListOf<Any>()
        mBystandStuSelectIdSparseArray = SparseArray()
        for (bean in bystandStuList){
            if (bean is ParticipantBean){
                mBystandStuSelectIdSparseArray.append(bean.userBriefInfo!!.userId!!.toInt(), bean.userBriefInfo?.userId)
            }
            if (bean is ContactBean){
                mBystandStuSelectIdSparseArray.append(bean.userBriefInfo!!.userId!!.toInt(), bean.userBriefInfo?.userId)
            }
        }

        // Starts empty and is filled only when the student list loads.
        mSelectlist = arrayListOf()
    }

    private fun initViewModel() {
        mViewModel.apply {
            observe(getStudentListSuccess){
                getStudentSuccess(it)
            }
            observe(searchUserSuccess) {
                handleSearchUserSuccess(it)
            }
            observe(registerUserSuccess) {
                handleRegisterSuccess(it)
            }
            observe(addUserSuccess){
                handleAddUserSuccess(it)
            }
        }
    }

    /**
     * A null or empty result only stops the refresh spinner and leaves both adapters as they were.
     * Otherwise mSelectlist is rebuilt from scratch.
     */
    private fun getStudentSuccess(list:List<ContactBean>?){
        studentListRefreshView.stopRefresh()
        if (!list.isNullOrEmpty()){
            mSelectlist.clear()
            for(contactBean in list){
                // A contact in the formal set is flagged selected and not bystand, but it joins
                // mSelectlist only in formal mode. In bystand mode it still shows as selected
                // without entering the preview. For an id in both sets, the bystand check runs
                // second, so its flags win.
                if (mFormalStuSelectIdSparseArray.indexOfKey(contactBean.contactUserId.toInt())>=0){
                    contactBean.isSelect = true
                    contactBean.isBystand = false
                    if (mIsAddFormalStudent) {
                        mSelectlist.add(contactBean)
                    }
                }
                if (mBystandStuSelectIdSparseArray.indexOfKey(contactBean.contactUserId.toInt())>=0){
                    contactBean.isSelect = true
                    contactBean.isBystand = true
                    if (!mIsAddFormalStudent) {
                        mSelectlist.add(contactBean)
                    }
                }
            }
            mStuPreRecyclerViewAdapter.setData(mSelectlist)
            mStuListRecyclerViewAdapter.setData(list)
        }
    }

    fun refreshData() {
        mViewModel.refreshStudent()
    }

    private fun initView() {
        if (mIsAddFormalStudent){
            titleView.setTitle("添加正式学生")
        }else{
            titleView.setTitle("添加旁听学生")
        }
        titleView.setOnRightBtnClickListener {
            if (mIsAddFormalStudent){
                // Replaces the whole list in the shared LiveData with the current selection. The
                // other mode's list is left untouched.
                mCourseEditLiveData.formalStudentIdList?.value = mSelectlist as ArrayList<Any>
            }else{
                mCourseEditLiveData.bystandStudentIdList?.value = mSelectlist as ArrayList<Any>
            }
            finish()
        }
        titleView.setLeftTextViewClickListener {
            finish()
        }

        addStudentLayout.setNoDoubleClickCallback {
            addStudentPanel = AddStudentDialog(this@CourseAddStudentActivity)
            addStudentPanel!!.setSearchListener { phone ->
                // a phone number must have 11 digits
                if (phone.length != 11) {
                    ToastUtils.showToast(R.string.error_wrong_phone_num)
                } else {
                    mViewModel.searchStudent(phone)
                }
            }.setRegisterListener { phone, name ->
                mViewModel.registerStudent(phone, name)
            }.setAddListener{userId, remark ->
                if (!userId.isNullOrEmpty()) {
                    mViewModel.addStudent(userId,remark)
                }
            }.show()
        }

        val studentListRecycleViewLayoutManager = LinearLayoutManager(applicationContext)
        // The preview strip scrolls sideways and has its footer removed.
        studentListRecycleViewLayoutManager.orientation = RecyclerView.HORIZONTAL
        studentPreviewRecycleView.setLayoutManager(studentListRecycleViewLayoutManager)
        mStuPreRecyclerViewAdapter = CourseAddStuPreviewListAdapter(mutableListOf<ContactBean>(), applicationContext)
        mStuPreRecyclerViewAdapter.setOnItemClickListener {
            handlePreListItemViewClick(it)
        }
        mStuPreRecyclerViewAdapter.removeFooterView()
        studentPreviewRecycleView.setAdapter(mStuPreRecyclerViewAdapter)

        studentListRefreshView.setPullRefreshEnable(true)
        // Only pull-to-refresh is used, so onLoadMore below does nothing.
        studentListRefreshView.setPullLoadEnable(false)
        studentListRefreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                refreshData()
            }

            override fun onLoadMore(isSlience: Boolean) {

            }
        })
        studentListRecycleView.setLayoutManager(LinearLayoutManager(applicationContext))
        mStuListRecyclerViewAdapter = CourseAddStudentListAdapter(Collections.emptyList<ContactBean>(), applicationContext,mIsAddFormalStudent)
        mStuListRecyclerViewAdapter.setOnItemClickListener{
            handleListItemViewClick(it)
        }
        studentListRecycleView.setAdapter(mStuListRecyclerViewAdapter)
    }


    /**
     * Reads isSelect as the contact's new state. True appends the contact to mSelectlist and its
     * id to the current mode's set. False removes both.
     */
    private fun handleListItemViewClick(bean:Any?){
        if (bean is ContactBean){
            if (bean.isSelect){
                mSelectlist.add(bean)
                currentSelectIdSparseArray().put(bean.contactUserId.toInt(), bean.userBriefInfo?.userId)
            }else{
                mSelectlist.removeAt(mSelectlist.indexOf(bean))
                currentSelectIdSparseArray().remove(bean.contactUserId.toInt())
            }
            mStuPreRecyclerViewAdapter.notifyDataSetChanged()
            // Scrolls to the end so the most recent addition is visible.
            if (!mSelectlist.isEmpty()) {
                studentPreviewRecycleView.scrollToPosition(mSelectlist.size - 1)
            }
        }
    }

    /**
     * Tapping a preview item deselects it. Both adapters are redrawn because the full list also
     * shows the isSelect flag.
     */
    private fun handlePreListItemViewClick(bean:Any?){
        if (bean is ContactBean){
            bean.isSelect = false
            mSelectlist.removeAt(mSelectlist.indexOf(bean))
            currentSelectIdSparseArray().remove(bean.contactUserId.toInt())
            mStuPreRecyclerViewAdapter.notifyDataSetChanged()
            mStuListRecyclerViewAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Clicks only change the set of the mode this screen was opened in.
     */
    private fun currentSelectIdSparseArray(): SparseArray<String> =
        if (mIsAddFormalStudent) mFormalStuSelectIdSparseArray else mBystandStuSelectIdSparseArray

    /**
     * Search results are dropped if the dialog is no longer showing.
     */
    private fun handleSearchUserSuccess(bean: UserBriefInfoBean) {
        addStudentPanel?.apply {
            if (this.isShowing) {
                this.showSearchInfo(bean)
            }
        }
    }

    /**
     * A null pair is reported as a failed registration. Otherwise the entered name (first) is
     * passed as the remark, with the new user's id, to addStudent. A null second does nothing.
     */
    private fun handleRegisterSuccess(data: Pair<String, UserBriefInfoBean?>?) {
        if (data == null) {
            ToastUtils.showToast(getString(R.string.register_failed))
        } else {
            val name = data.first
            data.second?.apply {
                mViewModel.addStudent(this.userId!!, name)
            }
        }
    }

    private fun handleAddUserSuccess(data:Boolean?){
        // Any non-null result, true or false, shows the toast and reloads.
        data?.apply {
            ToastUtils.showToast("添加成功")
            // The reload reruns getStudentSuccess, which rebuilds mSelectlist from the id sets.
            // Picks made here survive because clicks also update those sets.
            refreshData()
        }
    }

    companion object {
        /**
         * Intent key and mode values read in beforeOnCreate.
         */
        const val KEY_OF_STUDENT_TYPE = "type_of_student"
        const val TYPE_ADD_FORMAL_STUDENT = 0
        const val TYPE_ADD_BYSTAND_STUDENT = 1
    }
}

/*
 * Shows a dialog panel where teachers or students are listed for selection, backed by the shared
 * UserSelectPanelManager that holds the mode, the filter and sort, the class list and the current
 * selection. initialize takes the manager, wires the view-model observers and the views, resets
 * the sort, then calls refreshData. refreshData either asks the view model for users or, in REMOVE
 * mode, feeds the manager's local list straight into getUserSuccess. That handler tallies class
 * membership, stores the users in the manager and rebuilds the adapter list through
 * updateContactList. Clicks on classes, contacts or the select-all button change the selection in
 * the manager and keep the class counters in step.
 */
package com.dalvator.teacher.modules.mine.addressbook.selectpanel

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseDialogFragment
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactSelector
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookViewModel
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassBriefBean

import java.util.Collections
import java.util.HashMap

import kotlinx.android.synthetic.main.panel_user_select.*

import org.koin.android.viewmodel.ext.android.viewModel

class UserContactFragment : BaseDialogFragment() {

    /**
     * Created in initView, so getUserSuccess and updateContactList must not run before initView.
     */
    internal lateinit var mStuListRecyclerViewAdapter: UserSelectPanelListAdapter
    /**
     * Assigned only when the manager singleton exists; if it is missing, initialize skips setup
     * and this property stays uninitialized.
     */
    internal lateinit var mSelectManager: UserSelectPanelManager
    private val mViewModel: AddressBookViewModel by viewModel()
    private var mIsTeacher = false
    /**
     * Flipped only by the select-all handler; refreshing the list or clicking single items does
     * not recompute it.
     */
    private var mIsSelectAll = false

    override fun initialize(rootView: View) {
        // The panel cannot work without the shared manager, so everything below depends on it
        // existing.
        if (UserSelectPanelManager.getInstance() == null) {
            finish()
        } else {
            mSelectManager = UserSelectPanelManager.getInstance()!!
            mIsTeacher = mSelectManager.mode === UserSelectPanelManager.Mode.TEACHER
            initViewModel()
            initView()
            // Resets the sort on each open so that it agrees with the default label that initView
            // writes into orderTV.
            mSelectManager.contactSelecter.sortType = ContactSelector.SORT_TYPE_DEFAULT
            refreshData(mSelectManager.contactSelecter)
        }

    }

    private fun initViewModel() {
        // Teacher and student results go to the same handler, because both arrive as a list of
        // ContactBean.
        mViewModel?.apply {
            observe(getTeacherListSuccess, ::getUserSuccess)
            observe(requestStudentListSuccess, ::getUserSuccess)
            observe(failure, ::handleFailure)
        }
    }

    /**
     * Stops the pull-refresh spinner before the base class reports the failure, so the list is not
     * left refreshing.
     */
    override fun handleFailure(failure: Failure?) {
        refreshView.stopRefresh()
        refreshView.setloadMoreData(false)
        super.handleFailure(failure)
    }

    private fun getUserSuccess(arrayList: List<ContactBean>?) {
        hideProgress()

        // Keyed by the integer form of each user id so that the class uid entries can be matched;
        // if two users share an id, the later one wins.
        val mStudentSp = HashMap<Int, ContactBean>()
        arrayList?.forEach {
            mStudentSp[it.userAbsoluteId.myToInt()] = it
        }

        // Classes are tallied only under the default filter, which is also the only case in which
        // updateContactList shows them.
        if (mSelectManager.contactSelecter.isDefaultFilter()) {
            mSelectManager.getClassList()?.forEach {
                getClassNumber(mStudentSp, it)
            }
        }

        refreshView.stopRefresh()
        refreshView.setloadMoreData(false)
        // getClassNumber read isSelect and isCanLocalSelect from the beans before
        // updateContactList recomputes them, which is why updateContactList recounts every class
        // afterwards.
        mSelectManager.setAllUser(arrayList)
        updateContactList()
    }

    /**
     * Builds each class's student list from the id map and counts its selectable members. Example:
     * uids 1, 2, 3, where the map holds 1 (selectable, selected) and 2 (not selectable), gives
     * number 1, studentList [1, 2], isCanLocalSelect true and isSelect true; uid 3 is skipped.
     */
    private fun getClassNumber(mStudentSp: HashMap<Int, ContactBean>, mClassBean: ClassBriefBean) {
        var number = 0
        var isCanSelect = false
        var isSelectAll = true
        val studenList = arrayListOf<ContactBean>()
        mClassBean.uid?.forEach {
            mStudentSp[it.myToInt()]?.apply {
                if (isCanLocalSelect) {
                    number++
                    if (!isSelect) {
                        isSelectAll = false
                    }
                    isCanSelect = true
                }
                studenList.add(this)
            }
        }
        mClassBean.canSlecetNumber = number
        mClassBean.studentList = studenList
        mClassBean.isCanLocalSelect = isCanSelect
        mClassBean.isSelect = isSelectAll
    }

    /**
     * With a null filter the network modes only show progress and never hide it. REMOVE mode runs
     * synchronously from the manager's local list.
     */
    fun refreshData(filter: ContactSelector?  = null) {
        showProgress()
        when (mSelectManager.mode) {
            UserSelectPanelManager.Mode.TEACHER -> {
                filter?.let {
                    mViewModel.refreshTeacher(it)
                }
            }
            UserSelectPanelManager.Mode.STUDENT_CLASS, UserSelectPanelManager.Mode.STUDENT -> {
                filter?.let {
                    mViewModel.requestStudent(it)
                }
            }
            UserSelectPanelManager.Mode.REMOVE -> {
                getUserSuccess(mSelectManager.getRemoveDataList())
            }
        }
    }

    private fun initView() {
        titleView.setTitle(mSelectManager.titleStr)
        titleView.setLeftTextViewClickListener {
            mSelectManager.cancel()
            finish()
        }

        // The text of orderTV doubles as the current sort state: checkSortText compares it with
        // each menu label to mark the checked item.
        updateSortTV("默认（按首字母）")
        orderTV.setNoDoubleClickCallback {
            MyMenuDialog.newInstance().addMenuItem(
                    MyMenuDialog.MenuItem("默认（按首字母）", {
                        mSelectManager.contactSelecter?.sortType = ContactSelector.SORT_TYPE_DEFAULT
                        refreshData(mSelectManager.contactSelecter)
                        updateSortTV("默认（按首字母）")
                        // Each menu item sets the sort type before refreshData, because the
                        // request reads it from contactSelecter.
                        mStuListRecyclerViewAdapter.setIsShowCount(false)
                    }, checkSortText("默认（按首字母）"))
            ).addMenuItem(
                    MyMenuDialog.MenuItem("上课次数从多到少", {
                        mSelectManager.contactSelecter?.sortType = ContactSelector.SORT_TYPE_COUNT_DOWN
                        refreshData(mSelectManager.contactSelecter)
                        updateSortTV("上课次数从多到少")
                        // Only the sort by class count shows per-user counts in the list.
                        mStuListRecyclerViewAdapter.setIsShowCount(true)

                    }, checkSortText("上课次数从多到少"))
            ).addMenuItem(
                    MyMenuDialog.MenuItem("最近上课时间", {
                        mStuListRecyclerViewAdapter.setIsShowCount(false)
                        mSelectManager.contactSelecter?.sortType = ContactSelector.SORT_TYPE_TIME_DOWN
                        refreshData(mSelectManager.contactSelecter)
                        updateSortTV("最近上课时间")
                    }, checkSortText("最近上课时间"))
            ).show(requireActivity())
        }
        // Only selectable ContactBean rows change; class rows and header strings in the adapter
        // data are skipped by the type check.
        selectAllLayout.setNoDoubleClickCallback {
            if (mIsSelectAll) {
                mStuListRecyclerViewAdapter.data?.forEach {
                    if (it is ContactBean) {
                        if (it.isCanLocalSelect) {
                            it.isSelect = false
                            mSelectManager.disSelect(it)
                        }
                    }
                }
                selectAllCheckIV.setImageResource(R.drawable.radio_unselected)
                selectAllTV.text = "全选"
                mIsSelectAll = false
                // Sets the class counters directly rather than recounting each class from its
                // students.
                whenAllChangeUpdateClassList(false)
            } else {
                mStuListRecyclerViewAdapter.data?.forEach {
                    if (it is ContactBean) {
                        if (it.isCanLocalSelect) {
                            it.isSelect = true
                            mSelectManager.select(it)
                        }
                    }
                }
                selectAllCheckIV.setImageResource(R.drawable.radio_selected)
                selectAllTV.text = "全不选"
                mIsSelectAll = true
                whenAllChangeUpdateClassList(true)
            }
            mStuListRecyclerViewAdapter.notifyDataSetChanged()
            mSelectManager.updatePreViewUsers()
        }
        filterTV.setNoDoubleClickCallback {
            mSelectManager.showFilterFragemnt()
        }
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        //加载更多无用
        refreshView.setloadMoreData(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                refreshData(mSelectManager.contactSelecter)
            }

            override fun onLoadMore(isSlience: Boolean) {}
        })
        recycleView.layoutManager = LinearLayoutManager(requireContext())
        // Starts empty; updateContactList replaces the data once users arrive.
        mStuListRecyclerViewAdapter = UserSelectPanelListAdapter(Collections.emptyList(), requireContext(), mSelectManager)
        mStuListRecyclerViewAdapter.setOnItemClickListener(this::handleListItemViewClick)
        recycleView.adapter = mStuListRecyclerViewAdapter
    }

    /**
     * Example: a class with canSlecetNumber 5 gets alreadySelectNumber 5 on select-all and 0 on
     * deselect-all.
     */
    private fun whenAllChangeUpdateClassList(mIsSelect: Boolean) {
        if (mSelectManager.contactSelecter.isDefaultFilter()) {
            mSelectManager.getClassList()?.apply {
                if (isNotEmpty()) {
                    forEach {
                        if (mIsSelect) {
                            it.isSelect = true
                            it.alreadySelectNumber = it.canSlecetNumber
                        } else {
                            it.isSelect = false
                            it.alreadySelectNumber = 0
                        }
                    }
                    mStuListRecyclerViewAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    internal fun updateSortTV(sortStr: String) {
        orderTV.text = sortStr
    }

    /**
     * Exact text match, so the labels here must stay identical to the ones in the menu items.
     */
    internal fun checkSortText(sortStr: String): Boolean {
        return orderTV.text == sortStr
    }

    /**
     * Treats the bean's isSelect as the state to apply. A class row passes that state to its
     * selectable students, except that students whose payStatus is 4 are not deselected.
     */
    private fun handleListItemViewClick(currentBean: Any) {
        if (currentBean is ClassBriefBean) {
            // A class with no selectable students ignores clicks.
            if (!currentBean.isCanLocalSelect) {
                return
            }

            currentBean.studentList?.forEach {
                if (it.isCanLocalSelect) {
                    if (currentBean.isSelect) {
                        it.isSelect = true
                        mSelectManager.select(it)
                    } else {
                        if (it.payStatus != 4) {
                            it.isSelect = false
                            mSelectManager.disSelect(it)
                        }
                    }
                }
            }
            // Every class is recounted, because a student changed here may also belong to other
            // classes.
            mSelectManager.getClassList()?.apply { forEach { updateClassData(it) } }
            mSelectManager.updatePreViewUsers()
            mStuListRecyclerViewAdapter.notifyDataSetChanged()
        } else if (currentBean is ContactBean) {
            if (currentBean.isSelect) {
                mSelectManager.select(currentBean)
            } else {
                mSelectManager.disSelect(currentBean)
            }
            // A single contact adjusts the class counters step by step, and only under the default
            // filter, where classes are shown.
            if (mSelectManager.contactSelecter.isDefaultFilter()) updateClassData(currentBean)
            mSelectManager.updatePreViewUsers()
        }
    }

    /**
     * Adjusts every class whose studentList contains the bean, compared with equals. Example:
     * alreadySelectNumber 2 and canSlecetNumber 3; selecting makes it 3, which equals the limit,
     * so the class becomes selected. Deselecting makes it 2 and clears isSelect.
     */
    private fun updateClassData(changeBean: ContactBean) {
        if (!changeBean.isCanLocalSelect) {
            return
        }
        mSelectManager.getClassList()?.apply {
            forEach {
                if (it.isCanLocalSelect) {
                    val sendList = it.studentList
                    if (sendList != null && !sendList.isEmpty()) {
                        if (sendList.contains(changeBean)) {
                            if (changeBean.isSelect) {
                                it.alreadySelectNumber = it.alreadySelectNumber + 1
                                Logger.d("alreadySelectNumber =" + it.alreadySelectNumber + "  canSlecetNumber=" + it.canSlecetNumber)
                                if (it.alreadySelectNumber == it.canSlecetNumber) {
                                    it.isSelect = true
                                }
                            } else {
                                it.alreadySelectNumber = it.alreadySelectNumber - 1
                                it.isSelect = false
                                Logger.d("alreadySelectNumber =" + it.alreadySelectNumber + "  递减")
                            }
                        }
                    }
                }
                mStuListRecyclerViewAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Full recount from studentList. A class with no selectable students ends up with isSelect
     * true but isCanLocalSelect false, and the click handler then ignores it.
     */
    private fun updateClassData(mClassBean: ClassBriefBean) {
        var alreadySelectNumber = 0
        var canSlecetNumber = 0
        var isCanLocalSelect = false
        var isSelect = true

        mClassBean.studentList?.forEach {
            if (it.isCanLocalSelect) {
                canSlecetNumber++
                if (it.isSelect) {
                    alreadySelectNumber++
                    isCanLocalSelect = true
                } else {
                    isCanLocalSelect = true
                    isSelect = false
                }
            }
        }
        mClassBean.alreadySelectNumber = alreadySelectNumber
        mClassBean.canSlecetNumber = canSlecetNumber
        mClassBean.isCanLocalSelect = isCanLocalSelect
        mClassBean.isSelect = isSelect
    }

    /**
     * Recomputes each user's selection, payStatus and selectability from the manager before the
     * rows are built, so the beans reflect the manager's current state.
     */
    fun updateContactList() {
        filterTV.text = mSelectManager.contactSelecter.getFilterText()
        mSelectManager.getAllUser()?.forEach {
            it.isSelect = mSelectManager.isAlreadySelected(it)
            if (it.isSelect) {
                it.payStatus = mSelectManager.getPayStatus(it)
            }
            it.isCanLocalSelect = mSelectManager.isCanSelect(it)
        }
        // The default sort shows an alphabetical index, so the students header string is added
        // only for the other sorts.
        mStuListRecyclerViewAdapter.setIsShowIndex(mSelectManager.contactSelecter.isDefaultSort())
        val dataArray = arrayListOf<Any>()
        // Example: default filter, 2 classes, 10 users, default sort gives [class header, c1, c2,
        // u1..u10], which is 13 items.
        if (mSelectManager.contactSelecter.isDefaultFilter()) {
            mSelectManager.getClassList()?.apply {
                if (this.isNotEmpty()) {
                    dataArray.add("学习小组")
                    dataArray.addAll(this)
                    forEach {
                        updateClassData(it)
                    }
                }
            }
        }
        mSelectManager.getAllUser()?.apply {
            if (this.isNotEmpty()) {
                if (!mSelectManager.contactSelecter.isDefaultSort()) {
                    dataArray.add("学生")
                }
                dataArray.addAll(this)
            }
        }

        mStuListRecyclerViewAdapter.data = dataArray
    }

    fun finish() {

    }

    /**
     * The synthetic view references used above (titleView, orderTV, refreshView, recycleView and
     * others) come from this layout.
     */
    override fun layoutId(): Int = R.layout.panel_user_select
}

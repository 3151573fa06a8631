/*
 * Shows a teacher's student address book for the selected organization as one list mixing study
 * groups and students, with sort, filter, delete, add-student and create-group actions. A single
 * ContactSelector held in mStudentFilter carries the org id, sort type and filter. Every action
 * ends by passing it to refreshData, which asks AddressBookViewModel to reload. Results come back
 * through LiveData observers registered in initViewModel, mainly getStudentSuccess, which fills
 * the adapter and records where the in-list title row sits so the scroll listeners can toggle a
 * pinned title. Two ObservableManager keys registered in initialize also trigger reloads, and
 * onDestroyView removes the registration.
 */
package com.dalvator.teacher.modules.mine.addressbook

import android.Manifest
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.view.EmptyStatusView
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactListTitleBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactSelector
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookViewModel
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassBriefBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassCreateBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassViewModel
import com.dalvator.teacher.modules.mine.addressbook.panel.AddStudentDialog
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean
import com.dalvator.teacher.platform.navigation.Navigator
import com.yanzhenjie.permission.AndPermission
import org.koin.android.viewmodel.ext.android.getViewModel

/**
 * Implements ObserverFunction so ObservableManager can call observerFunction with the keys
 * registered in initialize.
 */
class AddressBookWithStudentFragment : BaseFragment(), ObserverFunction<Any> {

    companion object {

        const val KEY_ORG_ID = "key_org_id"

        fun newInstance(): AddressBookWithStudentFragment {
            return AddressBookWithStudentFragment()
        }
    }

    override fun layoutId() = R.layout.fragment_address_book

    val mViewModel: AddressBookViewModel by lazy { getViewModel(AddressBookViewModel::class) }

    val mClassViewModel: ClassViewModel by lazy { getViewModel(ClassViewModel::class) }

    /**
     * Shared query state read by every refresh and request. filterClicked may replace the whole
     * object, and the lambdas below read the field at the time they run.
     */
    private lateinit var mStudentFilter: ContactSelector
    /**
     * Adapter position of the in-list title row minus one. It is -1 when the list is empty, which
     * turns off the pinned-title check in controlTopListTitleShow.
     */
    private var mStudentFilterTitlePosition: Int = -1
    /**
     * Replaced in initialize by the org id from LoginManager before the selector is built.
     */
    private var mOrgId: String = "0"

    /**
     * Most recently opened add-student panel; search results are forwarded to it only while it is
     * showing.
     */
    private var addStudentPanel: AddStudentDialog? = null

    private lateinit var mRecyclerViewAdapter: AddressBookStudentListAdapter

    /**
     * initView has to run before refreshData because the result handlers use the adapter and views
     * it sets up. The sort type is set to default explicitly before the first load.
     */
    override fun initialize(rootView: View) {
        mOrgId = LoginManager.getSelectOrgId()
        mStudentFilter = ContactSelector(mOrgId)
        ObservableManager.get().registerObserver("KEY_REFRESH_STUDENT_ADDRESS_BOOK", this)
        ObservableManager.get().registerObserver("KEY_STUDENT_INFO_CHANGE", this)
        initViewModel()
        initView()
        mStudentFilter.sortType = ContactSelector.SORT_TYPE_DEFAULT
        refreshData(mStudentFilter)
    }

    /**
     * Every failure stream from both view models, including add and register failures, goes to the
     * same handleFailure.
     */
    private fun initViewModel() {
        observe(mViewModel.handleClassAndStudentListSuccess, ::getStudentSuccess)
        observe(mViewModel.deleteUserSuccess, ::handleDeleteUserSuccess)
        observe(mViewModel.searchUserSuccess, ::handleSearchUserSuccess)
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.addUserSuccess, ::handleAddUserSuccess)
        observe(mViewModel.addUserFailure, ::handleFailure)
        observe(mViewModel.registerUserSuccess, ::handleRegisterSuccess)
        observe(mViewModel.registerUserFailure, ::handleFailure)
        observe(mClassViewModel.failure, ::handleFailure)
        observe(mClassViewModel.requestCreateClassSuccess, ::handleRequestCreateClassSuccess)
    }


    /**
     * Hides the progress shown after the delete confirmation. Only a non-null value shows the
     * toast and reloads.
     */
    private fun handleDeleteUserSuccess(isSuccess: Boolean?) {
        hideProgress()
        if (isSuccess != null) {
            toast("删除成功")
            refreshData(mStudentFilter)
        }
    }

    /**
     * Reloads so the new study group appears in the list.
     */
    private fun handleRequestCreateClassSuccess(classBriefBean: ClassBriefBean?) {
        if (classBriefBean != null) {
            toast("创建成功")
            refreshData(mStudentFilter)
        }
    }


    /**
     * Issues the reload and stops the pull-to-refresh indicator right away, without waiting for
     * the response. The data arrives later in getStudentSuccess or handleFailure.
     */
    private fun refreshData(studentFilter: ContactSelector) {
        mViewModel.refreshClassAndStudent(studentFilter)
        requireView().findViewById<MyRefreshView>(R.id.refreshView).stopRefresh()
    }

    private fun initView() {
        // Only pull-to-refresh is enabled; load-more is switched off on the refresh view.
        requireView().findViewById<MyRefreshView>(R.id.refreshView).setPullRefreshEnable(true)
        requireView().findViewById<MyRefreshView>(R.id.refreshView).setPullLoadEnable(false)
        requireView().findViewById<MyRefreshView>(R.id.refreshView).setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                refreshData(mStudentFilter)
            }

            override fun onLoadMore(isSlience: Boolean) {
                loadMore()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.addressBookRecyclerView).layoutManager = LinearLayoutManager(context)
        // The adapter starts empty and receives data only in getStudentSuccess. All of its item
        // clicks go to handleItemViewClick.
        mRecyclerViewAdapter = AddressBookStudentListAdapter(emptyList(), mActivity, R.drawable.icon_student_delete)
        mRecyclerViewAdapter.removeFooterView()
        mRecyclerViewAdapter.setOnItemClickListener(::handleItemViewClick)
        requireView().findViewById<RecyclerView>(R.id.addressBookRecyclerView).adapter = mRecyclerViewAdapter

        // View.setOnScrollChangeListener exists only from API 23, so older devices use a
        // RecyclerView scroll listener. Both paths re-evaluate the pinned title on every scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<RecyclerView>(R.id.addressBookRecyclerView).setOnScrollChangeListener(object : View.OnScrollChangeListener {
                override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    controlTopListTitleShow()
                }
            })
        } else {
            requireView().findViewById<RecyclerView>(R.id.addressBookRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    controlTopListTitleShow()
                }
            })
        }
        // The header text views outside the list open the same sort and filter menus as the
        // in-list header clicks.
        requireView().findViewById<TextView>(R.id.orderTV).setNoDoubleClickCallback {
            sortClicked()
        }
        requireView().findViewById<TextView>(R.id.filterTV).setNoDoubleClickCallback {
            filterClicked()
        }
    }

    private fun createClass() {
        MyEditDialog(requireActivity())
                .setTitle("创建学习小组")
                .setHint("请输入学习小组名称")
                .setEditFinishListener {
                    // Input is trimmed, so a name made only of spaces is rejected with a toast and
                    // no request is sent.
                    val inputText = it.trim()
                    if (inputText.isEmpty()) {
                        toast("学习小组名称不能为空")
                    } else {
                        // The group is created under the selector's org id for the logged-in user.
                        // Success is handled in handleRequestCreateClassSuccess.
                        mClassViewModel.requestCreateClass(mStudentFilter.orgId, inputText, LoginManager.getUserId())
                    }
                }.show()
    }


    // 0: sort header, 1: filter header, Pair with second == 2: delete icon of a contact
    private fun handleItemViewClick(bean: Any) {
        // Checks run in order: the sort and filter header keys first, then a Pair, where only the
        // delete key is acted on, then the bean types. A ContactBean wrapped in a Pair asks for
        // deletion, while a bare ContactBean opens the student detail.
        if (bean == AddressBookStudentListAdapter.KEY_CLICK_SORT_VIEW) {
            sortClicked()
        } else if (bean == AddressBookStudentListAdapter.KEY_CLICK_FILTER_VIEW) {
            filterClicked()
        } else if (bean is Pair<*, *>) {
            if (bean.second == AddressBookStudentListAdapter.KEY_CLICK_STUDENT_DELETE_VIEW) {
                val item = bean.first
                if (item is ContactBean) {
                    // Deletion needs confirmation. On OK, a contact with a null userAbsoluteId
                    // sends no request; otherwise progress is shown and later hidden in
                    // handleDeleteUserSuccess.
                    TwoButtonDialog(requireActivity(),
                            "提示",
                            "确定将该学生从您的通讯录中删除？",
                            requireActivity().getStringExt(R.string.cancel),
                            requireActivity().getStringExt(R.string.confirm),
                            onOk = {
                        item.userAbsoluteId?.let { mUserId ->
                            showProgress()
                            mViewModel.requestDeleteContactsFormMyContact(mStudentFilter.orgId, mUserId, true)
                        }
                    })
                }

            }
        } else if (bean is ClassCreateBean) {
            createClass()
        } else if (bean is ClassBriefBean) {
            // Groups without a classId do not open the detail screen.
            bean.classId?.let {
                Navigator.showClassDetailActivity(requireActivity(), mStudentFilter.orgId, it, bean.className)
            }
        } else if (bean is ContactBean) {
            Navigator.showStudentInfoDetailActivity(mActivity, mStudentFilter.orgId, bean)
        }

    }

    /**
     * Each menu item writes its sort type into the shared selector and reloads. The third MenuItem
     * argument is true only for the sort type currently in the selector.
     */
    private fun sortClicked() {
        MyMenuDialog.newInstance()
                .setTitle("排序方式")
                .addMenuItem(MyMenuDialog.MenuItem("默认（按首字母）", {
                    mStudentFilter.sortType = ContactSelector.SORT_TYPE_DEFAULT
                    refreshData(mStudentFilter)
                }, checkSortText(ContactSelector.SORT_TYPE_DEFAULT)))
                .addMenuItem(MyMenuDialog.MenuItem("上课次数从多到少", {
                    mStudentFilter.sortType = ContactSelector.SORT_TYPE_COUNT_DOWN
                    refreshData(mStudentFilter)
                }, checkSortText(ContactSelector.SORT_TYPE_COUNT_DOWN)))
                .addMenuItem(MyMenuDialog.MenuItem("最近上课时间", {
                    mStudentFilter.sortType = ContactSelector.SORT_TYPE_TIME_DOWN
                    refreshData(mStudentFilter)
                }, checkSortText(ContactSelector.SORT_TYPE_TIME_DOWN)))
                .show(requireActivity())
    }

    /**
     * The selector dialog starts from the current selector. A null result leaves the filter
     * unchanged, while a non-null one replaces mStudentFilter as a whole before reloading.
     */
    private fun filterClicked() {
        StudentContactSelecterManager
                .newInstance()
                .setContactSelecter(mStudentFilter)
                .setOnCompleteListener {
                    it?.let {
                        mStudentFilter = it
                        refreshData(mStudentFilter)
                    }
                }
                .show(requireActivity())
    }

    private fun checkSortText(sortType: Int): Boolean {
        return mStudentFilter.sortType == sortType
    }

    /**
     * The Triple holds the list rows, a position from which the title row is located, and optional
     * header texts.
     */
    private fun getStudentSuccess(result: Triple<List<Any>, Int, ContactListTitleBean?>?) {
        Logger.d("请求成功 ")

        if (result != null && !result.first.isNullOrEmpty()) {
            // Course counts are shown only when the selector asks for them, so the flag is set
            // before the data.
            mRecyclerViewAdapter.setIsShowCount(mStudentFilter.isShowCourseCount())
            mRecyclerViewAdapter.setData(result.first)
            requireView().findViewById<EmptyStatusView>(R.id.emptyView).beGone()

            // Stored one lower; controlTopListTitleShow compensates with its own minus one.
            mStudentFilterTitlePosition = result.second - 1

            // The header texts keep their previous values when the title bean is null.
            result.third?.apply {
                requireView().findViewById<TextView>(R.id.orderTV).text = sortStr
                requireView().findViewById<TextView>(R.id.filterTV).text = filterStr
                requireView().findViewById<TextView>(R.id.studentCountTV).text = "全部($studentCount)"
            }
        } else {
            // An empty or missing list turns off the pinned title and shows the empty state.
            mStudentFilterTitlePosition = -1;
            requireView().findViewById<EmptyStatusView>(R.id.emptyView).showEmpty(R.drawable.icon_no_friend, "暂无学生")
        }
    }


    /**
     * Stops both the refresh and load-more indicators, then applies the base-class handling.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        requireView().findViewById<MyRefreshView>(R.id.refreshView).stopRefresh()
        requireView().findViewById<MyRefreshView>(R.id.refreshView).stopLoadMore()
        handleRequestFailure(failure)
    }

    /**
     * 主动添加后台返回的数据
     */
    private fun handleAddUserSuccess(isSuccess: Boolean?) {
        // A null value is ignored; otherwise the list reloads so the added student appears.
        if (isSuccess == null) {
            return
        }
        ToastUtils.showToast("添加成功")
        refreshData(mStudentFilter)
    }

    /**
     * Registering and adding are chained. After a new user is registered, the remarks in
     * pair.first are reused to add that user to this org's contacts, and the result arrives in
     * handleAddUserSuccess. A null pair means registration failed, and a null user inside the pair
     * adds nothing.
     */
    private fun handleRegisterSuccess(pair: Pair<String, UserBriefInfoBean?>?) {
        if (pair == null) {
            ToastUtils.showToast(getString(R.string.register_failed))
        } else {
            val mRemarks = pair.first
            pair.second?.let {
                mViewModel.requestAddStudentToMyContact(mStudentFilter.orgId, it.userId, mRemarks)
            }
        }
    }

    private fun handleSearchUserSuccess(bean: UserBriefInfoBean?) {
        // Results that arrive while no panel is open are dropped.
        if (addStudentPanel != null && addStudentPanel?.isShowing!!) {
            addStudentPanel?.showSearchInfo(bean)
        }
    }

    /**
     * Offers three ways to add: import from phone contacts, add a single student, or create a new
     * study group.
     */
    fun add() {
        MyMenuDialog.newInstance()
                .setTitle("更多操作")
                .addMenuItem(MyMenuDialog.MenuItem("手机联系人", {
                    addStudentFromMobileAddressBook()
                }))
                .addMenuItem(MyMenuDialog.MenuItem("添加学生", {
                    addPerson()
                }))
                .addMenuItem(MyMenuDialog.MenuItem("创建学习小组", {
                    createClass()
                }))
                .show(requireActivity())
    }

    /**
     * 从手机通讯录版本
     */
    private fun addStudentFromMobileAddressBook() {
        // READ_CONTACTS is a runtime permission. The import screen opens only once it is granted;
        // a denial builds an explanatory dialog instead.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.READ_CONTACTS)
                .onGranted {
                    Logger.d("有获取通讯录权限了}")
                    Navigator.showAddStudentFromAddressBookActivity(requireActivity())
                }
                .onDenied {
                    SingleButtonDialog(requireActivity(), "提示", "获取通讯录权限被拒绝了", requireActivity().getStringExt(R.string.i_know))
                }
                .start()
    }


    /**
     * 添加单个学生
     */
    private fun addPerson() {
        // A new panel is built each time and replaces the earlier reference, which
        // handleSearchUserSuccess uses.
        addStudentPanel = AddStudentDialog(requireActivity(), mStudentFilter.orgId)
        addStudentPanel!!
                .setSearchListener {
                    // The phone number must be exactly 11 characters before a search is sent. For
                    // example, a 10-character entry only shows the wrong-number toast.
                    if (it.length != 11) {
                        ToastUtils.showToast(R.string.error_wrong_phone_num)
                    } else {
                        mViewModel.searchStudent(it)
                    }
                }.setRegisterListener { phone, mRemarks ->
                    mViewModel.registerStudent(phone, mRemarks)
                }.setAddListener { userId, mRemarks ->
                    if (!userId.isNullOrEmpty()) {
                        // An empty or null user id sends no add request.
                        mViewModel.requestAddStudentToMyContact(mStudentFilter.orgId, userId, mRemarks)
                    }
                }
                .show()
    }


    /**
     * Both registered keys trigger the same reload. The data argument is not used, and other keys
     * are ignored.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_REFRESH_STUDENT_ADDRESS_BOOK",
            "KEY_STUDENT_INFO_CHANGE" -> {
                refreshData(mStudentFilter)
            }
        }
    }

    /**
     * Opens the search screen scoped to the current selector's org id.
     */
    fun searchStudent() {
        Navigator.showStudentSearchActivity(requireActivity(), mStudentFilter.orgId)
    }

    override fun onDestroyView() {
        // Unregisters before the view is torn down, so broadcasts no longer reach refreshData,
        // which calls requireView.
        ObservableManager.get().removeObserver(this)
        super.onDestroyView()
    }

    private fun controlTopListTitleShow() {
        // Nothing is toggled while no title position is known.
        if (mStudentFilterTitlePosition < 0) {
            return
        }
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.addressBookRecyclerView).layoutManager
        // Only a LinearLayoutManager is asked for its first visible position; any other layout
        // manager leaves the pinned title as it is.
        if (layoutManager is LinearLayoutManager) {
            // Subtracting 1 here and storing second - 1 cancel out, so the header shows once the
            // first visible position reaches result.second. With second = 5, position 4 is stored,
            // and first visible 5 gives 4 >= 4, so the header appears.
            if (layoutManager.findFirstVisibleItemPosition() - 1 >= mStudentFilterTitlePosition) {
                requireView().findViewById<View>(R.id.topListTitleLayout).beVisible()
            } else {
                requireView().findViewById<View>(R.id.topListTitleLayout).beGone()
            }
        }
    }

    /**
     * Called from the refresh listener's onLoadMore; it has no body.
     */
    private fun loadMore() {

    }
}

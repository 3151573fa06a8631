/*
 * Drives a panel for adding a student by phone number. Entering 11 digits starts a search through
 * AddressBookViewModel, and the result picks one of several view states: no account, own account,
 * existing contact, selectable contact or new user. The register and add buttons call callback
 * properties that initListener points at view-model requests. The view-model's success streams
 * come back to handlers here; after an add, the student list is reloaded and the searched user is
 * selected in the shared UserSelectPanelManager, which also hides this panel.
 */
package com.dalvator.teacher.modules.mine.addressbook.selectpanel

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.clear
import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setOnTextChanged
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseDialogFragment
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactSelector
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookViewModel
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean

import kotlinx.android.synthetic.main.fragement_student_add.*

import org.koin.android.viewmodel.ext.android.getViewModel

/**
 * Uses the singleton UserSelectPanelManager for contacts, selection state and hiding itself, so
 * that instance must exist when initialize runs.
 */
class NewStudentAddFragment : BaseDialogFragment() {

    var onSearchListener: ((phoneNum: String) -> Unit)? = null
    var onAddListener: ((userID: String, remark: String) -> Unit)? = null
    var onRegisterListener: ((phoneNum: String, remark: String) -> Unit)? = null
    var onCancelClick: (() -> Unit)? = null
    // 搜索用户不存在时，该Info暂时指向新添加的用户，以待添加接口完成，更新合约联系人
    private var mNoInContactsInfo: UserBriefInfoBean? = null
    private lateinit var mStuListRecyclerViewAdapter: StudentAddListAdapter
    private lateinit var mSelectManager: UserSelectPanelManager

    /**
     * Starts at the not-started value, so the first inNoBeginSearchMode call returns early and the
     * layout's own visibility is kept.
     */
    private var mMode = MODE_NO_START_SEARCH

    companion object {
        const val MODE_NO_START_SEARCH = 0//搜索未开始
        const val MODE_IN_SEARCH = 1//搜索进行中
        const val MODE_AFTER_SEACH = 2//搜索完成后
    }


    override fun layoutId(): Int = R.layout.fragement_student_add
    /**
     * Resolved through Koin on first access, which happens in initViewModel.
     */
    private val mViewModel: AddressBookViewModel by lazy {
        getViewModel<AddressBookViewModel>()
    }

    override fun initialize(rootView: View) {
        super.initialize(rootView)

        // Without a manager instance the method stops here, leaving the lateinit fields unset and
        // no observers, views or listeners wired; later code that reads those fields would throw.
        if (UserSelectPanelManager.getInstance() == null) {
            return
        }

        mSelectManager = UserSelectPanelManager.getInstance()!!
        initViewModel()
        initView()
        initListener()

    }

    /**
     * Each success stream maps to one handler; a null student list is dropped before it reaches
     * getUserSuccess.
     */
    private fun initViewModel() {
        mViewModel?.apply {
            observe(requestStudentListSuccess) { it?.let(::getUserSuccess) }
            observe(searchUserSuccess, ::handleSearchUserSuccess)
            observe(registerUserSuccess, ::handleRegisterSuccess)
            observe(addUserSuccess, ::handleAddUserSuccess)
            observe(addUserFailure, ::handleRequestFailure)
        }
    }

    /**
     * Resets to the empty search state each time the panel is shown, clearing the phone field
     * unless it is already in that state.
     */
    override fun onUiShow() {
        inNoBeginSearchMode()
        super.onUiShow()
    }

    /**
     * Runs after the list reload that follows an add. Only when a searched or registered user is
     * pending does it refresh the manager's users and select that user; the panel is hidden either
     * way.
     */
    private fun getUserSuccess(list: List<ContactBean>) {
        if (mNoInContactsInfo != null) {
            mSelectManager.setAllUser(list)

            // The lookup key holds only the user id, matching how showSearchInfo checks
            // membership; the pending user is cleared before the lookup so a later reload does not
            // select it again.
            val contactBean = ContactBean(contactUserId = mNoInContactsInfo?.userId ?: "")
            mNoInContactsInfo = null

            mSelectManager.getFormContacts(contactBean)?.let {
                mSelectManager.select(it)
                mSelectManager.updateAllContactList()
                mSelectManager.updatePreViewUsers()
            }

        }
        mSelectManager.hideSearchFragment()
    }

    private fun handleSearchUserSuccess(info: UserBriefInfoBean?){
        phoneNumberEditText.hideSoftInput()
        showSearchInfo(info)
    }

    /**
     * A null pair means registration failed, and only a toast is shown. Otherwise the new user
     * becomes pending and is added to the contacts of the manager's org, with the phone passed as
     * the third argument; if the returned info is null, nothing is added.
     */
    private fun handleRegisterSuccess(pair: Pair<String, UserBriefInfoBean?>?) {
        if (pair == null) {
            ToastUtils.showToast(getString(R.string.register_failed))
            return
        }

        val phone = pair.first
        val info = pair.second
        mNoInContactsInfo = info
        info?.let {
            mViewModel?.requestAddStudentToMyContact(mSelectManager.orgId, info.userId, phone)
        }
    }

    /**
     * Only a null value is ignored; any other value resets the panel, shows the toast and reloads
     * the org's students, whose result reaches getUserSuccess.
     */
    private fun handleAddUserSuccess(isAdd: Boolean?){
        if (isAdd == null) return
        inNoBeginSearchMode()
        ToastUtils.showToast("添加成功")
        var orgId = mSelectManager.orgId
        mViewModel.requestStudent(ContactSelector(orgId = orgId))
    }

    /**
     * The search listener rejects anything other than 11 characters with a toast; the add listener
     * skips a null or empty id.
     */
    private fun initListener(){
        setSearchListener {
            if (it.length != 11) {
                ToastUtils.showToast(R.string.error_wrong_phone_num)
                return@setSearchListener
            }
            mViewModel.searchStudent(it)
        }

        setRegisterListener { phone,remark ->
            mViewModel.registerStudent(phone,remark)
        }

        setAddListener{ userId,remark ->
            if (!userId.isNullOrEmpty()){
                mViewModel.requestAddStudentToMyContact(mSelectManager.orgId,userId,remark)
            }
        }
    }

    /**
     * Guarded by mMode, so repeated resets do nothing; every other state method moves mMode away,
     * so the next reset runs. Text-change resets pass false so the partly typed number stays in
     * the field.
     */
    fun inNoBeginSearchMode(isClearPhone:Boolean = true) {
        if(mMode == MODE_NO_START_SEARCH) return
        mMode = MODE_NO_START_SEARCH
        noStartSearchTV.beVisible()
        noUserLinearLayout.beGone()
        searchResultLinearLayout.beGone()
        selectedSearchResultLinearLayout.beGone()
        isSelfTextView.beGone()
        if(isClearPhone){
            phoneNumberEditText.setText("")
        }
    }

    /**
     * Requests the search with the space-stripped number and hides every result view until
     * handleSearchUserSuccess picks a state.
     */
    fun beginSearch(){
        mViewModel?.searchStudent(getPhoneNumber())
        mMode = MODE_IN_SEARCH
        noStartSearchTV.beGone()
        noUserLinearLayout.beGone()
        searchResultLinearLayout.beGone()
        selectedSearchResultLinearLayout.beGone()
        isSelfTextView.beGone()
    }

    /**
     * State for a number with no account: shows the register form with both remark fields cleared.
     */
    fun noRegeisterAfterSearch() {
        mMode = MODE_AFTER_SEACH
        noStartSearchTV.beGone()
        noUserLinearLayout.beVisible()
        noUserRemarkEditText.clear()
        remarkEditText.clear()
        searchResultLinearLayout.beGone()
        selectedSearchResultLinearLayout.beGone()
        isSelfTextView.beGone()
    }

    /**
     * State for a registered user who is not in contacts: fills the result card with phone, name
     * and icon, and clears both remark fields.
     */
    fun regeisteredAfterSearchNoInContact(info: UserBriefInfoBean) {
        mMode = MODE_AFTER_SEACH
        noStartSearchTV.beGone()
        noUserLinearLayout.beGone()
        searchResultLinearLayout.beVisible()
        selectedSearchResultLinearLayout.beGone()
        changeButton.beGone()
        isSelfTextView.beGone()
        phoneNumberTextView.text = info.mobilePhone
        userNameTextView.text = info.userName
        remarkEditText.clear()
        noUserRemarkEditText.clear()
        userIconImageView.loadUserIcon(info.userImage)
    }

    /**
     * State for a contact that cannot be selected locally: shows it as the single list row,
     * without the change button.
     */
    fun regeisteredAfterSearchInContact(bean: ContactBean){
        mMode = MODE_AFTER_SEACH
        noStartSearchTV.beGone()
        noUserLinearLayout.beGone()
        searchResultLinearLayout.beGone()
        isSelfTextView.beGone()
        selectedSearchResultLinearLayout.beVisible()
        changeButton.beGone()
        mStuListRecyclerViewAdapter.setData(arrayListOf(bean))
    }

    /**
     * State for a selectable contact not yet chosen: one unselected row plus a change button.
     */
    private fun regeisteredAfterSearchNoSelect(bean: ContactBean){
        mMode = MODE_AFTER_SEACH
        noStartSearchTV.beGone()
        noUserLinearLayout.beGone()
        searchResultLinearLayout.beGone()
        isSelfTextView.beGone()
        selectedSearchResultLinearLayout.beVisible()
        changeButton.beVisible()
        mStuListRecyclerViewAdapter.setData(arrayListOf(bean))

        mStuListRecyclerViewAdapter.setAllItemIsSelected(false)
        // Registered again each time this state is shown, so it captures the current bean; it
        // selects the contact, refreshes the manager's lists, resets the panel and hides it.
        changeButton.setNoDoubleClickCallback {
            mSelectManager.select(bean)
            mSelectManager.updateAllContactList()
            mSelectManager.updatePreViewUsers()
            inNoBeginSearchMode()
            mSelectManager.hideSearchFragment()
        }
    }

    /**
     * State for a selectable contact that is already chosen: one row marked selected and no change
     * button.
     */
    private fun regeisteredAfterSearchInSelect(bean: ContactBean){
        mMode = MODE_AFTER_SEACH
        noStartSearchTV.beGone()
        noUserLinearLayout.beGone()
        searchResultLinearLayout.beGone()
        isSelfTextView.beGone()
        selectedSearchResultLinearLayout.beVisible()
        changeButton.beGone()
        mStuListRecyclerViewAdapter.setData(arrayListOf(bean))
        mStuListRecyclerViewAdapter.setAllItemIsSelected(true)
    }

    /**
     * State when the number belongs to the logged-in user; only the notice is shown.
     */
    fun isSelfAfterSearch() {
        mMode = MODE_AFTER_SEACH
        noStartSearchTV.beGone()
        noUserLinearLayout.beGone()
        searchResultLinearLayout.beGone()
        isSelfTextView.beVisible()
        selectedSearchResultLinearLayout.beGone()
    }

    fun initView() {
        titleView.setOnBackClickListener {
            mSelectManager?.hideSearchFragment()
        }
        // Example: typing "138 0013 8000" gives 11 characters after spaces are removed and starts
        // a search; deleting one character drops to 10 and resets without clearing the field.
        phoneNumberEditText.setOnTextChanged {
            if (getPhoneNumber().length == 11) {
                beginSearch()
            }else{
                inNoBeginSearchMode(false)
            }
        }
        cancelTextView.setNoDoubleClickCallback {
        }

        // Both buttons take their label from the manager.
        changeButton.text = mSelectManager.getBaseAddBtnText()
        addButton.text = mSelectManager.getBaseAddBtnText()

        // Adds the pending user with the typed remark via onAddListener, then hides the panel at
        // once without waiting for the request.
        addButton.setNoDoubleClickCallback {
            val remark = remarkEditText.text.toString()
            mNoInContactsInfo?.let {
                onAddListener?.invoke(it.userId, remark)
            }
            mSelectManager.hideSearchFragment()
        }

        // Registers the current number; the reply arrives in handleRegisterSuccess.
        registerButton.setNoDoubleClickCallback {
            val remark = noUserRemarkEditText.text.toString()
            onRegisterListener?.invoke(getPhoneNumber(),remark)
        }

        selectedUserRecycleView.layoutManager = LinearLayoutManager(requireContext())
        // Starts empty; each result state replaces its data with a single contact.
        mStuListRecyclerViewAdapter =
            StudentAddListAdapter(
                listOf<ContactBean>(),
                requireContext(),
                mSelectManager
            )
        mStuListRecyclerViewAdapter.removeFooterView()

        selectedUserRecycleView.adapter = mStuListRecyclerViewAdapter
        selectedUserRecycleView.setHasFixedSize(true)
        selectedUserRecycleView.isNestedScrollingEnabled = false

    }

    /**
     * Spaces are removed so a formatted number still counts as 11 characters.
     */
    private fun getPhoneNumber(): String {
        return phoneNumberEditText.text.toString().replace(" ", "")
    }

    /**
     * Picks the view state: null means no account, and the login id means self. Otherwise the user
     * is kept pending and looked up in the manager's contacts by userId. A found contact goes to
     * the in-contact, selected or unselected state according to isCanLocalSelect and isSelect; a
     * miss goes to the new-user state.
     */
    fun showSearchInfo(info: UserBriefInfoBean?) {
        if (info == null) {
            mNoInContactsInfo = null
            noRegeisterAfterSearch()
        } else if (info.userId == LoginManager.userId) {
            mNoInContactsInfo = null
            isSelfAfterSearch()
        } else {
            mNoInContactsInfo = info
            var contactBean = ContactBean(contactUserId = info.userId)
            var contact = mSelectManager.getFormContacts(contactBean)
            //搜索用户是否在自己合约联系人，通过userId判断
            contact?.let {
                //不是选择判断
                if (!it.isCanLocalSelect) {
                    regeisteredAfterSearchInContact(it)
                }else {
                    if (it.isSelect) {
                        //已经选择判断
                        regeisteredAfterSearchInSelect(it)
                    }else{
                        regeisteredAfterSearchNoSelect(it)
                    }
                }
            } ?: let { regeisteredAfterSearchNoInContact(info) }

        }
    }

    /**
     * Because the listener accepts a nullable id, it can be stored in the property whose id is
     * non-null.
     */
    fun setAddListener(listener: ((String?, String) -> Unit)?) {
        onAddListener = listener
    }

    fun setRegisterListener(listener: ((String, String) -> Unit)?){
        onRegisterListener = listener
    }

    fun setSearchListener(listener: ((String) -> Unit)?){
        onSearchListener = listener
    }
}

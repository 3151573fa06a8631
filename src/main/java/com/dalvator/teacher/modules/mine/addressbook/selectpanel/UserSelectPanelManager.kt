/*
 * Holds the state behind a contact-picking dialog: which contacts are chosen, which are blocked,
 * and the full roster used for lookups. Callers configure it through chained setters and then call
 * show(), which registers the instance in the companion so getInstance() returns it until the
 * dialog is dismissed. The selection is kept twice, in an ordered list and in a SparseArray keyed
 * by the integer form of userAbsoluteId. select and disSelect check that array, fire the single
 * listeners, then update both copies. complete() hands the list to the completion listener and
 * dismisses, and dismissal clears the listeners and the shared instance.
 */
package com.dalvator.teacher.modules.mine.addressbook.selectpanel

import android.util.SparseArray
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactSelector
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassBriefBean

class UserSelectPanelManager(private val activity: BaseActivity, var orgId: String, var titleStr: String, val mode: Mode) {

    private val mSelectList = ArrayList<ContactBean>() //已选列表
    private val mRemoveDataList = ArrayList<ContactBean>() //移除的列表
    /**
     * Lookups by id go through this array rather than the list, so both must be changed together.
     */
    private val mSelectedSparseArray = SparseArray<ContactBean>() //已选列表镜像
    private val mDisSelectSparseArray = SparseArray<ContactBean>() //不可选项
    var disSelectNoteStr: String = "" //不可选项提示
        private set
    var hintSelectNoteStr: String = "" //默认选中项提示
        private set

    private var mClassList: List<ClassBriefBean>? = null //班级列表
    var contactSelecter: ContactSelector = ContactSelector(orgId)
    private var mOnCompleteListener: ((ArrayList<ContactBean>) -> Unit)? = null
    private var mOnSingleSelectListener: ((ContactBean) -> Unit)? = null
    private var mOnSingleDisSelectListener: ((ContactBean) -> Unit)? = null
    private var mOnExitListener: (() -> Unit)? = null
    private var mDialog: UserSelectFragmentMainDialog? = null
    private var mAllUserlist: List<ContactBean>? = null
    private var mUserSelectFragment:UserSelectFragment?=null
    private var mUserFilterFragment:UserFilterFragment?=null
    private var mUserSearchFragment:NewStudentAddFragment?=null
    fun setOnAllCompleteListener(onCompleteListener: ((ArrayList<ContactBean>) -> Unit)): UserSelectPanelManager {
        this.mOnCompleteListener = onCompleteListener
        return this
    }

    fun setOnSingleSelectListener(listener: ((ContactBean) -> Unit)): UserSelectPanelManager {
        this.mOnSingleSelectListener = listener
        return this
    }

    fun setOnSingleDisSelectListener(listener: ((ContactBean) -> Unit)): UserSelectPanelManager {
        this.mOnSingleDisSelectListener = listener
        return this
    }

    fun show() {
        // Publishes this manager before the dialog exists, so getInstance() is non-null from here
        // until dismissal; a second show() overwrites the earlier instance.
        mSelectManager = this
        mDialog = UserSelectFragmentMainDialog()
        // The exit listener runs before it is nulled, and the single select and disselect
        // listeners are left in place.
        mDialog?.setOnDismissListener {
            this.mOnExitListener?.invoke()
            this.mOnCompleteListener = null
            this.mOnExitListener = null
            mSelectManager = null
            mDialog = null
        }
        mDialog?.show(activity.supportFragmentManager, "USPM")
    }

    fun setClassList(classList: List<ClassBriefBean>?): UserSelectPanelManager {
        this.mClassList = classList
        return this
    }

    fun getClassList() = mClassList

    /**
     * 设置不可选列表
     */
    fun setDisSelectList(list: List<ContactBean>?, disSelectNote: String): UserSelectPanelManager {
        // The flag is set before the id is converted, so a bean whose id fails to convert is still
        // marked unselectable but is missing from the array that isCanSelect reads.
        disSelectNoteStr = disSelectNote
        mDisSelectSparseArray.clear()
        list?.forEach {
            val userAbsoluteId = it.userAbsoluteId
            if (userAbsoluteId != null) {
                try {
                    it.isCanLocalSelect = false
                    mDisSelectSparseArray.append(userAbsoluteId.toInt(), it)
                } catch (e: Exception) {
                    Logger.e("toInt()   error!")
                }
            }
        }
        return this
    }

    /**
     * 设置已选择项
     */
    fun setHintSelectList(list: List<ContactBean>?, hintSelectNote: String): UserSelectPanelManager {
        // Rebuilds the selection from scratch without firing the single listeners. If two beans
        // share an id, both enter the list but the array keeps only the later one.
        hintSelectNoteStr = hintSelectNote
        mSelectList.clear()
        mSelectedSparseArray.clear()
        list?.forEach {
            addToSelect(it)
        }
        return this
    }

    fun getRemoveDataList(): List<ContactBean> = mRemoveDataList

    private fun addToSelect(contactBean: ContactBean) {
        // The bean is marked selected even when its id is null, although it then enters neither
        // the list nor the array.
        contactBean.isSelect = true
        val userAbsoluteId = contactBean.userAbsoluteId
        if (userAbsoluteId != null) {
            try {

                userAbsoluteId.myToInt(0).let {
                    mSelectList.add(contactBean)
                    mSelectedSparseArray.append(it, contactBean)
                }

            } catch (e: Exception) {
                Logger.e("toInt()   error!")
            }
        }
    }

    fun cancel() {
        mDialog?.dismiss()
    }

    fun complete() {
        // Passes the live list itself, not a copy, and then dismissal clears the listeners.
        mOnCompleteListener?.invoke(mSelectList)
        mDialog?.dismiss()
    }

    fun getSelectList() = mSelectList

    private fun removeFormSelect(contactBean: ContactBean) {
        for (i in 0 until mSelectList.size) {
            // Matches by equals, not by id.
            if (contactBean == mSelectList[i]) {
                mSelectList.removeAt(i)
                break
            }
        }
        contactBean.isSelect = false

        // Only the first entry equal to the bean is removed from the list. The mirror key falls
        // back to 0 when the id cannot be parsed, as in addToSelect, and to -1 when it is null.
        mSelectedSparseArray.remove(contactBean.userAbsoluteId?.myToInt(0) ?: -1)
    }

    /**
     * 选择单个项
     */
    fun select(bean: ContactBean) {
        // The listener fires before the bean is added, so during the callback
        // isAlreadySelected(bean) still returns false. disSelect likewise fires before removal.
        if (!isAlreadySelected(bean)) {
            mOnSingleSelectListener?.invoke(bean)

            addToSelect(bean)
        }
    }

    /**
     * 取消选择单个项
     */
    fun disSelect(bean: ContactBean) {
        if (isAlreadySelected(bean)) {
            mOnSingleDisSelectListener?.invoke(bean)

            removeFormSelect(bean)
        }
    }


    fun isAlreadySelected(bean: ContactBean): Boolean {
        try {
            if (mSelectedSparseArray.indexOfKey(bean.userAbsoluteId.myToInt(0)) >= 0) {
                return true
            }
        } catch (e: Exception) {
            Logger.e("toInt()   error!")
        }
        return false
    }

    fun isCanSelect(bean: ContactBean):Boolean{
        try {
            // True when the id is absent from the blocked array. A conversion failure returns
            // false.
            return !(mDisSelectSparseArray.indexOfKey(bean.userAbsoluteId.myToInt(0)) >= 0)
        } catch (e: Exception) {
            Logger.e("toInt()   error!")
        }
        return false
    }

    /**
     * 退出选择模式后的操作
     */
    fun setOnExitListener(listener: (() -> Unit)?): UserSelectPanelManager {
        mOnExitListener = listener
        return this
    }

    /**
     * 判断学生是否已经在学习小组中
     */
    fun isInContacts(contactBean: ContactBean): Boolean {

        // Matches on userAbsoluteId equality, so two null ids count as a match. With no roster
        // set, the result is false.
        val list = mAllUserlist?.filter {
            it.userAbsoluteId == contactBean.userAbsoluteId
        }
        return !(list == null || list.isEmpty())
    }

    fun setAllUser(list: List<ContactBean>?) {
        this.mAllUserlist = list
    }

    fun getAllUser(): List<ContactBean>? {
        return mAllUserlist
    }

    fun getFormContacts(contactBean: ContactBean): ContactBean? {
        // Returns the roster's own instance for that id, the first match, or null when there is
        // none or no roster is set.
        val list = mAllUserlist?.filter {
            it.userAbsoluteId == contactBean.userAbsoluteId
        }
        if (list != null && list.isNotEmpty()) {
            return list[0]
        }
        return null
    }

    fun updateAllContactList() {

        // Only acts when the select fragment's first child is a UserContactFragment. Otherwise
        // nothing happens.
        mUserSelectFragment?.fragments?.get(0)?.let {
            if(it is UserContactFragment){
                it.updateContactList()
            }
        }
    }

    fun refreshContactList() {

        mUserSelectFragment?.fragments?.get(0)?.let {
            if(it is UserContactFragment){
                it.refreshData(contactSelecter)
            }
        }
    }

    enum class Mode(mode: Int) {
        REMOVE(0), TEACHER(1), STUDENT(2), STUDENT_CLASS(3)
    }

    fun updatePreViewUsers() {
        mUserSelectFragment?.updatePreViewUsers()
    }

    fun showAddFragment(){
        // Creates a new select fragment on every call and replaces the stored reference that the
        // filter and search toggles use.
        mUserSelectFragment = UserSelectFragment.newInstance(titleStr)
        mDialog?.addFragment(mUserSelectFragment!!)
    }

    fun showFilterFragemnt(){
        // The first call creates and adds the filter fragment. Later calls reuse it and switch
        // from the select fragment to it. hideFilterFragment switches back the other way.
        if(mUserFilterFragment ==null){
            mUserFilterFragment = UserFilterFragment()
            mDialog?.addFragment(mUserFilterFragment!!)
        }else{
            mDialog?.showFragment(mUserSelectFragment,mUserFilterFragment!!)
        }
    }
    fun hideFilterFragment(){
        mDialog?.showFragment(mUserFilterFragment,mUserSelectFragment)
    }

    /**
     * 根据联系人获取待支付状态
     * @return Int
     */
    fun getPayStatus(bean: ContactBean): Int {
        // 3 is returned for a null id, for an id not in the selection, for a selected bean whose
        // payStatus is null, and when conversion throws. Otherwise the stored bean's payStatus is
        // used, not the one on the bean passed in.
        return if (bean.userAbsoluteId == null) {
            3
        } else {
            try {
                mSelectedSparseArray.get(bean.userAbsoluteId.myToInt(0))?.payStatus ?: 3
            } catch (e: Exception) {
                Logger.e("toInt()   error!")
                3
            }
        }
    }

    fun showSearchFragment() {
        // Mirrors the filter toggle: the first call adds the fragment, and later calls switch to
        // the existing one.
        if(mUserSearchFragment ==null){
            mUserSearchFragment = NewStudentAddFragment()
            mDialog?.addFragment(mUserSearchFragment!!)
        }else{
            mDialog?.showFragment(mUserSelectFragment,mUserSearchFragment!!)
        }
    }

    fun hideSearchFragment() {
        mDialog?.showFragment(mUserSearchFragment,mUserSelectFragment)
    }

    fun getBaseAddBtnText(): String {
        return when (this.mode) {
            // Only STUDENT gets the first label. STUDENT_CLASS, TEACHER and REMOVE all fall to the
            // second.
            Mode.STUDENT -> "添加到课程"
            else -> "添加到学习小组"
        }
    }

    companion object {
        /**
         * Set only by show() and cleared on dismissal. It is null before show() and after the
         * dialog closes.
         */
        private var mSelectManager: UserSelectPanelManager? = null

        fun getInstance(): UserSelectPanelManager? {
            return mSelectManager
        }
    }
}

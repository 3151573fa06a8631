/*
 * Holds the state of one user-selection session and hands it to the selection screen through a
 * static instance. A caller builds a manager and configures it with chained setters: disabled
 * users with a note, preselected users, users to remove, and a completion listener. It then calls
 * show(), which publishes the manager as instance and opens the screen via Navigator. The
 * selection is kept in two places: selectList keeps the order for the listener, and
 * mSelectedSparseArray, keyed by userAbsoluteId as Int, serves lookups. addToSelect and
 * removeFormSelect change both together. complete() and cancel() clear the instance, and
 * complete() then hands selectList to the listener.
 */
package com.dalvator.teacher.modules.mine.addressbook.select

import android.app.Activity
import android.util.SparseArray

import com.dalvator.common.extensions.myToInt
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.platform.navigation.Navigator

/**
 * @Description : 用户选择管理类
 */
class UserSelectManager(
    private val activity: Activity,
    titleStr: String,
    val mode: Mode
) {

    /**
     * 选择类型
     */
    enum class Mode(mode: Int) {
        /**
         * The int argument is not kept as a property, so modes are only compared by identity, as
         * in isSelectTeacher.
         */
        REMOVE(0),
        TEACHER(1),
        STUDENT(2)
    }

    /**
     * 新建班级修改班级人员（老师、学生）
     */
    var titleStr: String

    /**
     * 已选择材料list
     */
    val selectList = ArrayList<ContactBean>()

    /**
     * 要移除的数据
     */
    private var mRemoveDataList = ArrayList<ContactBean>()


    /**
     * 完成选择监听
     */
    private var mOnCompleteListener: ((ArrayList<ContactBean>) -> Unit)? = null

    /**
     * Both arrays are keyed by userAbsoluteId converted to Int. Beans with a null id, or an id
     * that fails toInt(), are left out.
     */
    private var mDisSelectSparseArray = SparseArray<ContactBean>()
    private var mSelectedSparseArray = SparseArray<ContactBean>()

    /**
     * 不可选理由提示语
     */
    private lateinit var mDisSelectNoteStr: String

    /**
     * 是否是单选
     */
    private var mIsSingleSelect = false


    /**
     * Returns this so the setters can be chained before show().
     */
    fun setOnCompleteListener(onCompleteListener: (ArrayList<ContactBean>) -> Unit): UserSelectManager {
        this.mOnCompleteListener = onCompleteListener
        return this
    }

    /**
     * 展示选择界面
     */
    fun show() {
        // The manager is stored before navigating so the screen that opens can read it through
        // instance.
        mMaterialSelectManager = this@UserSelectManager
        Navigator.showUserSelectActivity(activity)
    }

    /**
     * 设置不可选列表（如果有不可选择的可以传进来）
     */
    fun setDisSelectList(
        list: List<ContactBean>?,
        disSelectNote: String
    ): UserSelectManager {
        // The note is stored even when list is null, which initializes the lateinit field. The
        // disabled set is only cleared when a list is given, so passing null keeps the earlier
        // set.
        this.mDisSelectNoteStr = disSelectNote
        if (list != null) {
            mDisSelectSparseArray.clear()
            for (itemBean in list) {
                itemBean.userAbsoluteId?.let { userAbsoluteId ->
                    try {
                        // If an id repeats, the array keeps one entry, holding the later bean.
                        mDisSelectSparseArray.append(userAbsoluteId.toInt(), itemBean)
                    } catch (e: Exception) {
                        Logger.e("toInt()   error!")
                    }
                }
            }
        }
        return this
    }

    /**
     * 设置已选择的列表（进入界面列表默认选择的项，只需在首次进入界面的时候设置）
     */
    fun setHintSelectList(list: List<ContactBean>?): UserSelectManager {
        // Replaces any earlier preselection by clearing both collections together.
        selectList.clear()
        mSelectedSparseArray.clear()
        if (list != null) {
            for (itemBean in list) {
                addToSelect(itemBean)
            }
        }
        return this
    }


    /**
     * 设置要移除的数据
     */
    fun setRemoveDataList(list: List<ContactBean>?): UserSelectManager {
        mRemoveDataList.clear()
        if (list != null) {
            mRemoveDataList.addAll(list)
        }
        return this
    }


    /**
     * 加入到选择列表
     *
     * @param bean
     */
    private fun addToSelect(bean: ContactBean) {
        bean.userAbsoluteId?.let { userAbsoluteId ->
            try {
                // The id is converted before anything is added, so a bean whose id fails to parse
                // goes into neither collection.
                val id = userAbsoluteId.toInt()
                selectList.add(bean)
                mSelectedSparseArray.append(id, bean)
            } catch (e: Exception) {
                Logger.e("toInt()   error!")
            }
        }
    }

    /**
     * 取消选择
     *
     */
    fun cancel() {
        mMaterialSelectManager = null
    }

    fun complete() {
        mMaterialSelectManager = null
        // The listener gets the manager's own selectList object after instance has already been
        // cleared.
        this.mOnCompleteListener?.invoke(selectList)
    }

    fun isSelectTeacher(): Boolean {
        return mode == Mode.TEACHER;
    }

    /**
     * 从选择列表移除
     *
     * @param itemData
     */
    private fun removeFormSelect(itemData: ContactBean) {
        // Removes the first entry equal to itemData and stops there, so the loop never reads past
        // the shortened list.
        val size = selectList.size
        for (i in 0 until size) {
            if (itemData == selectList[i]) {
                selectList.removeAt(i)
                break
            }
        }

        val userAbsoluteId = itemData.userAbsoluteId
        // A null id maps to key -1, so only that key is removed from the array.
        mSelectedSparseArray.remove(if (userAbsoluteId != null) userAbsoluteId.toInt() else -1)
    }

    /**
     * 选择一个材料(选择列表添加一个)
     *
     * @param bean
     */
    fun select(bean: ContactBean) {
        // Example: selecting the same id twice adds it once, because the second call finds the key
        // already in mSelectedSparseArray.
        if (!isAlreadySelected(bean)) {
            addToSelect(bean)
        }
    }

    /**
     * 取消选择一个材料(选择列表移除一个)
     */
    fun disSelect(bean: ContactBean) {
        if (isAlreadySelected(bean)) {
            removeFormSelect(bean)
        }
    }

    /**
     * 判断bean是否已经被选择
     *
     * @param bean
     * @return
     */
    fun isAlreadySelected(bean: ContactBean): Boolean {
        var result = false
        try {
            // indexOfKey returns a negative index when the key is absent, so the result is true
            // only when the id is present.
            result = mSelectedSparseArray.indexOfKey(bean.userAbsoluteId.myToInt(0)) >= 0
        } catch (e: Exception) {
            Logger.e("toInt()   error!")
        }

        return result
    }


    /**
     * 是否可被选择
     *
     * @param bean
     * @return
     */
    fun isCanSelect(bean: ContactBean): Boolean {
        var result = false
        try {
            // A user is selectable only when their id is absent from the disabled set. If the
            // lookup throws, result stays false and the method returns false.
            result = mDisSelectSparseArray.indexOfKey(bean.userAbsoluteId.myToInt(0)) >= 0
            return !result
        } catch (e: Exception) {
            Logger.e("toInt()   error!")
        }
        return result
    }


    /**
     * 不能选择的文字提示
     *
     * @return
     */
    fun getDisSelectNoteStr(): String {
        // Kotlin throws UninitializedPropertyAccessException here if setDisSelectList was never
        // called.
        return mDisSelectNoteStr
    }

    companion object {
        /**
         * 素材选择管理
         */
        private var mMaterialSelectManager: UserSelectManager? = null
        /**
         * Read by the selection screen. It is null before show() and after complete() or cancel().
         */
        val instance: UserSelectManager?
            get() = mMaterialSelectManager
    }

    init {
        // The titleStr property has no initializer in the class body, so it gets its value here
        // from the constructor argument.
        this.titleStr = titleStr
    }

    //region 要移除的数据的集合

    /**
     * 获取要移除的数据
     */
    val removeDataList: List<ContactBean>
        get() = mRemoveDataList
    //endregion
}

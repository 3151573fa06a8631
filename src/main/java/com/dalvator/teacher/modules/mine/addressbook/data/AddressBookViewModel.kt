/*
 * Keeps a teacher's per-organization address book in step with the server and publishes the
 * results through LiveData fields that screens observe. Contact sync goes through
 * requestCheckAddressUser. It fetches the changes since an org's last update time into that org's
 * manager, held by ContactDataBundleManager, and repeats while pages come back full.
 * requestStudent, refreshTeacher and refreshClassAndStudent run that sync first, then read the
 * manager's lists and filter them through ContactSelectUtils. The add, delete, register, search
 * and import calls are single requests whose outcome lands in their own success or failure field.
 * mergeContacts works only on local data, grouping phone contacts under pinyin initials for
 * display.
 */
package com.dalvator.teacher.modules.mine.addressbook.data

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.github.promeg.pinyinhelper.Pinyin
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.toJson
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.PhoneContacts
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseStudentPinYinData
import com.dalvator.teacher.modules.mine.addressbook.ContactSelectUtils
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactListTitleBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactSelector
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassBriefBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassCreateBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassService
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean

/**
 * Both services are only used inside httpRequest blocks; every result leaves this class through
 * the MutableLiveData fields below or through a callback passed in.
 */
class AddressBookViewModel(
    private val service: AddressBookService,
    private val classService: ClassService
) : BaseViewModel() {

    /** 班级+学生列表 */
    var getClassAndStudentListSuccess = MutableLiveData<List<Any>>()

    /**
     * Holds the same list as getClassAndStudentListSuccess, plus the number of leading
     * class-section rows and the title row. For three classes the list starts "学习小组", c1, c2, c3,
     * so the Int is 4 and the title sits at index 4.
     */
    var handleClassAndStudentListSuccess =
        MutableLiveData<Triple<List<Any>, Int, ContactListTitleBean>>()

    /** 学生通讯录 */
    var requestStudentListSuccess = MutableLiveData<List<ContactBean>?>()

    /** 老师通讯录:<List<ContactBean>?> */
    var getTeacherListSuccess = MutableLiveData<List<ContactBean>?>()

    /** 获取列表数据失败 */
    var getContactListFailure = MutableLiveData<Failure>()

    /** 搜索用户:成功 */
    var searchUserSuccess = MutableLiveData<UserBriefInfoBean?>()

    /** 添加用户:成功 */
    var addUserSuccess = MutableLiveData<Boolean>()

    /** 添加用户:失败 */
    var addUserFailure = MutableLiveData<Failure>()

    /** 注册并添加用户:成功 */
    var registerUserSuccess = MutableLiveData<Pair<String, UserBriefInfoBean?>>()

    /** 注册并添加用户:失败 */
    var registerUserFailure = MutableLiveData<Failure>()

    /** 删除用户:成功 */
    var deleteUserSuccess = MutableLiveData<Boolean>()

    /** 搜索词获取班级下学生列表 */
    var searchStudentWithClassSuccess = MutableLiveData<List<Any>?>()

    /** 导入成功 */
    var importContactsSuccess = MutableLiveData<Any?>()

    /**
     * 初始化通讯录
     */
    fun initAddressBook() {
        ContactDataBundleManager.init()
        // Each updater is synced with no callbacks, so results only land in the org managers and
        // nothing is posted to LiveData here.
        for (single in ContactDataBundleManager.getAddressBookUpdateList()) {
            requestCheckAddressUser(single)
        }
    }

    /**
     * 查询学生列表(不带班级以及分类排序)
     * @param filter
     * @param isFilter 为true时按筛选条件过滤，学生为空时返回空
     */
    fun requestStudent(filter: ContactSelector, isFilter: Boolean? = true) {
        //如果id或者索引没找到直接返回
        val singleAddressBookUpdater =
            ContactDataBundleManager.getSingleAddressBookUpdater(orgId = filter.orgId)
                ?: return

        //同步通讯录后获取数据
        requestCheckAddressUser(
            singleAddressBookUpdater,
            requestSuccess = {

                //筛选出目标学生列表
                val specificContactManager =
                    ContactDataBundleManager.getSpecificContactManager(filter.orgId)

                val allStudentList = specificContactManager?.allStudentList

                if (isFilter == true) {
                    //有筛选条件且学生数大于0
                    if (allStudentList != null && allStudentList.isNotEmpty()) {

                        // Filtering is handed to ContactSelectUtils with a callback, so
                        // requestStudentListSuccess is set from inside that callback.
                        ContactSelectUtils.select(
                            allStudentList,
                            filter, {
                                requestStudentListSuccess.value = it
                            })
                    } else {
                        // An org with no students posts null, not an empty list, so observers must
                        // treat null as empty.
                        requestStudentListSuccess.value = null
                    }
                } else {
                    // Without filtering, the manager's full list is posted as is, and it is null
                    // when the org has no manager.
                    requestStudentListSuccess.value = allStudentList
                }

            },
            requestFail = {
                handleFailure(it)
            })

    }


    /**
     * 请求联系人列表
     * @param single orgId: 用来区分哪个联系人更新, lastUpdateTime: 最后一次更新之间 用来查询历史数据
     * 1. 获取数据（成功时，看该组织是否满2000条，满2000条继续更新该组织）
     * 2. 更新该组织数据。
     *
     */
    private fun requestCheckAddressUser(
        single: SingleAddressBookUpdater,
        requestSuccess: (() -> Unit)? = null,
        requestFail: ((Failure) -> Unit)? = null
    ) {
        // A response of 2000 or more entries means more remain, so the request repeats with the
        // bean getUpdateBean returns after updateUser. For 4,500 pending contacts that is pages of
        // 2000, 2000 and 500, and only the last one calls requestSuccess. A null or shorter
        // response ends the loop at once.
        httpRequest(scope = this,
            block = {
                service.requestContactList(orgId = single.orgId, lastUpdatedAt = single.lastUpdateTime)
            },
            success = {
                //更新本地管理
                val specificContactManager =
                    ContactDataBundleManager.getSpecificContactManager(single.orgId)
                specificContactManager?.updateUser(it)
                if ((it?.size ?: 0) < 2000) {
                    //本次更新成功
                    requestSuccess?.invoke()

                } else {
                    //数据未取完，继续更新该组织其他数据
                    val newSingleAddressBookUpdater =
                        ContactDataBundleManager.getSpecificContactManager(single.orgId)?.getUpdateBean()

                    newSingleAddressBookUpdater?.let {
                        // The callbacks are forwarded unchanged, so the caller's requestSuccess
                        // runs once, after the final page.
                        requestCheckAddressUser(newSingleAddressBookUpdater, requestSuccess, requestFail)
                    }
                }

            },
            error = {
                Logger.d(it)
                requestFail?.invoke(it)
            })
    }

    /**
     * 请求分类（班级）和其下学生列表
     * @param filter 筛选条件
     */
    fun refreshClassAndStudent(filter: ContactSelector) {
        // Read before the class request. When the org has no updater, the class list is still
        // stored, but the contact sync and every result post below are skipped.
        val singleAddressBookUpdater =
            ContactDataBundleManager.getSingleAddressBookUpdater(orgId = filter.orgId)

        //通过myclass获取数据
        httpRequest(scope = this,
            block = {
                classService.requestAllMyClass(orgId = filter.orgId, withUid = true, includeAllClasses = "1")
            },
            success = {
                //更新本地管理
                val specificContactManager =
                    ContactDataBundleManager.getSpecificContactManager(filter.orgId)
                specificContactManager?.updateClass(it?.classList)

                //通讯录更新
                singleAddressBookUpdater?.let { updateBean ->
                    requestCheckAddressUser(single = updateBean, requestSuccess = {
                        //刷新班级数量
                        val contactManager =
                            ContactDataBundleManager.getSpecificContactManager(filter.orgId)
                        if (contactManager != null) {
                            //更新班级人数
                            it?.classList?.forEach { c ->
                                c.studentList = contactManager.getClassNumber(c.uid)
                            }

                            // Per-class student counts are refreshed from the just-synced manager
                            // before the filtered students and the manager's class list are
                            // combined into rows.
                            ContactSelectUtils.select(contactManager.allStudentList, filter, {list ->
                                handleGetClassAndStudentListSuccess(
                                    filter,
                                    contactManager.classList,
                                    list
                                )
                            })


                        } else {

                            //没有该组织数据时直接清空
                            getClassAndStudentListSuccess.value = null
                            // Both fields are nulled together so that either observer sees the org
                            // as empty.
                            handleClassAndStudentListSuccess.value = null
                        }
                    }, requestFail = {
                        handleContactsFailure(it)
                    })
                }

            },
            error = {
                Logger.d(it)
                handleContactsFailure(it)
            }
        )
    }

    /**
     * 处理分类
     */
    private fun handleGetClassAndStudentListSuccess(
        filter: ContactSelector?,
        classList: List<ClassBriefBean>?,
        studentList: List<ContactBean>
    ) {
        val resultList = mutableListOf<Any>()
        if (classList.isNullOrEmpty()) {
            // With no classes, a single create-course entry fills the whole class section, so
            // count becomes 1.
            resultList.add(ClassCreateBean("创建课程"))
        } else {
            // Otherwise a header string precedes the classes, and count is the number of classes
            // plus 1.
            resultList.add("学习小组")
            resultList.addAll(classList)
        }

        //班级部分的条目数
        val count = resultList.size

        // Falls back to the default label when no filter is given; the title also carries the
        // student total.
        val contactsListTitle = ContactListTitleBean(
            filter?.getSortText() ?: "默认（按首字母）",
            filter?.getFilterText() ?: "默认（按首字母）",
            studentList.size
        )
        //联系人标题
        resultList.add(contactsListTitle)

        if (studentList.isEmpty()) {
            if (classList.isNullOrEmpty()) {
                // With neither classes nor students the list is emptied, title included. count
                // still reports 1, and the Triple still holds the title object.
                resultList.clear()
            }
        } else {
            //筛选过滤
            resultList.addAll(studentList)
        }

        // Both fields receive the same list instance.
        getClassAndStudentListSuccess.value = resultList
        handleClassAndStudentListSuccess.value = Triple(resultList, count, contactsListTitle)
    }

    /**
     * 查询词搜索班级下学生
     */
    fun searchStudentWithClass(
        orgId: String, searchText: String
    ) {
        //子线程搜索学生
        Thread {
            // The search runs on a new plain thread, so the manager is read and searched off the
            // main thread.
            val contactManager = ContactDataBundleManager.getSpecificContactManager(orgId)

            val filterList = contactManager?.searchStudent(searchText)

            //回到主线程发送结果
            Handler(Looper.getMainLooper()).post {
                // LiveData.value may only be set on the main thread, hence the post to the main
                // looper; a missing manager posts null.
                searchStudentWithClassSuccess.value = filterList
            }
        }.start()
    }

    /**
     * 添加学生到自己通讯录
     * @param orgId 组织id
     * @param userId 用户id
     */
    fun requestAddStudentToMyContact(
        orgId: String, userId: String,
        remarkName: String
    ) {
        // This uses the same endpoint and result fields as requestAddTeacherToMyContact; only the
        // contact type sent differs.
        val contactUserType = ContactBean.TYPE_STUDENT //添加学生
        httpRequest(scope = this,
            block = {
                service.requestAddUserToMyContact(
                    orgId,
                    userId,
                    remarkName,
                    contactUserType
                )
            },
            success = {
                addUserSuccess.value = true
            },
            error = {
                Logger.d(it)
                addUserFailure.value = it
            }
        )
    }

    /**
     * 添加老师到自己通讯录
     * @param orgId 组织id
     * @param userId 用户id
     */
    fun requestAddTeacherToMyContact(orgId: String, userId: String, remarkName: String) {
        val contactUserType = ContactBean.TYPE_TEACHER //添加同事

        httpRequest(scope = this,
            block = {
                service.requestAddUserToMyContact(orgId, userId, remarkName, contactUserType)
            },
            success = {
                addUserSuccess.value = true
            },
            error = {
                Logger.d(it)
                addUserFailure.value = it
            }
        )
    }



    /**
     * Sync and list failures go to getContactListFailure, while add, register, delete and search
     * failures go to their own fields or to handleFailure.
     */
    private fun handleContactsFailure(it: Failure) {
        getContactListFailure.value = it
    }

    /**
     * 从自己通讯录删除联系人
     * @param userId 联系人id
     */
    fun requestDeleteContactsFormMyContact(orgId: String, userId: String, isStudent: Boolean) {

        // Success only sets a flag and changes no local list; a later refresh call is what brings
        // the deletion into the lists.
        httpRequest(scope = this,
            block = {
                service.requestDeleteContactsFromMyContact(
                    orgId = orgId,
                    userId = userId,
                    isStudent = isStudent
                )
            },
            success = {
                //更新成功
                deleteUserSuccess.value = true
            },
            error = {
                Logger.d(it)
                handleFailure(it)
            })
    }

    /**
     * 请求同事列表
     * 1, 先同步该组织通讯录
     * 2, 再筛选老师列表
     */
    fun refreshTeacher(filter: ContactSelector) {
        //如果id或者索引没找到直接返回
        val singleAddressBookUpdater =
            ContactDataBundleManager.getSingleAddressBookUpdater(orgId = filter.orgId)
                ?: return

        requestCheckAddressUser(
            singleAddressBookUpdater, requestSuccess = {

                //筛选出目标老师列表
                val specificContactManager =
                    ContactDataBundleManager.getSpecificContactManager(orgId = singleAddressBookUpdater.orgId)
                val currentPageTeacherList =
                    specificContactManager?.getTeacherList(filter)
                //老师数大于0时按筛选条件过滤
                if (currentPageTeacherList == null || currentPageTeacherList.isEmpty()) {
                    // A null or empty teacher list is posted directly and never passes through
                    // ContactSelectUtils.
                    getTeacherListSuccess.value = currentPageTeacherList
                } else {
                    ContactSelectUtils.select(currentPageTeacherList, filter, {list ->
                        getTeacherListSuccess.value = list
                    })
                }
            },
            requestFail = {
                Logger.d(it)
                handleContactsFailure(it)
            })
    }


    /**
     * 本地通讯录加载，暂未实现
     */
    fun loadTeacherAddressBookByLocal() {
    }

    /**
     * 注册并添加学生
     */
    fun registerStudent(phoneNumber: String, remarkName: String) {

        // On success the posted pair keeps the remark name the caller typed, alongside the
        // server's user, which may be null.
        httpRequest(scope = this,
            block = {
                //注册并添加学生
                service.registerStudent(phoneNumber, remarkName)
            },
            success = {
                registerUserSuccess.value = remarkName to it
            },
            error = {
                Logger.d(it)
                registerUserFailure.value = it
            })
    }

    /**
     * 搜索学生
     */
    fun searchStudent(phoneNumber: String) {

        httpRequest(scope = this,
            block = {
                //搜索学生
                service.searchStudent(phoneNumber)
            },
            success = {
                if (it?.userLIst == null || it.userLIst?.size == 0) {
                    // A null response, a null list or an empty list all post null, meaning no
                    // match; otherwise only the first match is used.
                    searchUserSuccess.value = null
                } else {
                    searchUserSuccess.value = it.userLIst?.get(0)
                }
            },
            error = {
                Logger.d(it)
                handleFailure(it)
            })
    }

    /**
     *从手机通信录导入学生
     * @param phoneContacts 手机通讯录联系人
     */
    fun addStudentFromMobileAddressBook(orgId: String, phoneContacts: ArrayList<PhoneContacts>) {
        //手机通讯录学生列表
        val contactList = ArrayList<HashMap<String, String?>>()

        // Each phone contact becomes a map with mobilePhone, remarkName and an empty
        // remarkContent, and the whole list is sent as one JSON string.
        phoneContacts.forEach {
            contactList.add(
                hashMapOf<String, String?>().apply {
                    put("mobilePhone", it.phone)//手机号
                    put("remarkName", it.name)//学生备注姓名
                    put("remarkContent", "")//学生备注内容
                })
        }


        httpRequest(scope = this,
            block = {
                service.requestAddStudentFromMobile(orgId, contactList.toJson())
            },
            success = {
                importContactsSuccess.value = it
            },
            error = {
                Logger.d(it)
                handleFailure(it)
            })
    }

    /** 校正手机通讯录和服务器返回的联系人数据 */
    fun mergeContacts(
        arrayOfPhoneContacts: ArrayList<PhoneContacts>,
        serviceContacts: List<ContactBean>?,
        mergeSuccess: ((ArrayList<Any>) -> Unit)
    ) {

        // With no server contacts, phone contacts only get pinyin initials and are sorted and
        // split into groups; the path below does the same after copying server data onto matching
        // contacts.
        if (serviceContacts.isNullOrEmpty()) {
            //直接排序手机通讯录
            arrayOfPhoneContacts.forEach {
                // Only the first character of the name is converted. An empty name or an empty
                // pinyin result is grouped under "#".
                val pinyin: String = it.name.firstOrNull()?.let { c -> Pinyin.toPinyin(c) } ?: ""
                // For example, a name whose first character's pinyin starts with 'z' gets the key
                // 'Z'.
                it.pinYinFirst = pinyin.firstOrNull()?.toString()?.toUpperCase() ?: "#"
            }

            // sortBy is stable and compares strings, so '#' (0x23) sorts before 'A' to 'Z', and
            // contacts keep their input order within a letter.
            arrayOfPhoneContacts.sortBy { it.pinYinFirst }

            val listNode = arrayListOf<Any>()

            //再根据pinYin首字母分割
            arrayOfPhoneContacts.forEachIndexed { index, phoneContacts ->
                if (index == 0) {
                    // A group header is added at index 0 and whenever the key differs from the
                    // previous contact's. Keys A, A, B give: header A, c1, c2, header B, c3.
                    listNode.add(CourseStudentPinYinData(phoneContacts.pinYinFirst))
                    listNode.add(phoneContacts)
                } else if (phoneContacts.pinYinFirst != arrayOfPhoneContacts[index - 1].pinYinFirst) {
                    listNode.add(CourseStudentPinYinData(phoneContacts.pinYinFirst))
                    listNode.add(phoneContacts)
                } else {
                    listNode.add(phoneContacts)
                }
            }
            // The rows are handed to the callback on the calling thread, and return skips the
            // merge path.
            mergeSuccess.invoke(listNode)
            return
        }

        arrayOfPhoneContacts.forEach { phoneContacts ->
            serviceContacts.forEach {
                // Matching is exact string equality on the phone number, and every server contact
                // is checked, so when several share a number the last one's name and image win.
                if (phoneContacts.phone == it.mobilePhone) {
                    phoneContacts.serviceNickName = it.userName
                    phoneContacts.insertServiceContacts = true
                    phoneContacts.imgUrl = it.userImageUrl
                }
            }
            val pinyin: String = phoneContacts.name.firstOrNull()?.let { c -> Pinyin.toPinyin(c) } ?: ""
            phoneContacts.pinYinFirst = pinyin.firstOrNull()?.toString()?.toUpperCase() ?: "#"
        }

        // sortBy reorders arrayOfPhoneContacts in place, so the caller's list is reordered and its
        // contacts are modified; only the row list is new.
        arrayOfPhoneContacts.sortBy { it.pinYinFirst }

        val listNode = arrayListOf<Any>()

        //再根据pinYin首字母分割
        arrayOfPhoneContacts.forEachIndexed { index, phoneContacts ->
            if (index == 0) {
                listNode.add(CourseStudentPinYinData(phoneContacts.pinYinFirst))
                listNode.add(phoneContacts)
            } else if (phoneContacts.pinYinFirst != arrayOfPhoneContacts[index - 1].pinYinFirst) {
                listNode.add(CourseStudentPinYinData(phoneContacts.pinYinFirst))
                listNode.add(phoneContacts)
            } else {
                listNode.add(phoneContacts)
            }
        }
        // Rows are built the same way as in the no-server branch, now with the server fields
        // filled in on matched contacts.
        mergeSuccess.invoke(listNode)
    }

}

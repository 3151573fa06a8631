/*
 * Loads student and teacher contact lists from AddressBookService, sorts unfiltered results by the
 * first pinyin letter of each name, and publishes them through LiveData. It also searches users by
 * phone, adds students or teachers and registers new users. For a list refresh, refreshStudent or
 * refreshTeacher calls httpRequest, and its success callback hands the entity to
 * handleContactsData. That method tags each contact, sorts the list, then on the main thread saves
 * non-empty lists locally and sets the matching LiveData. Filtered student results skip that path
 * and are published as received.
 */
package com.dalvator.teacher.modules.mine.addressbook

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData

import com.github.promeg.pinyinhelper.Pinyin
import com.dalvator.common.data.Failure
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.teacher.core.constants.Key
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.logger.LoggerMagic
import com.dalvator.teacher.modules.mine.bean.ContactBean
import com.dalvator.teacher.modules.mine.bean.ContactEntity
import com.dalvator.teacher.modules.mine.bean.ContactFilter
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean
import com.dalvator.teacher.modules.mine.bean.UserList
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.platform.http.NoData

import java.util.Collections
import java.util.Comparator

class AddressBookViewModel(private val service: AddressBookService) : BaseViewModel() {
    /**
     * Puts contacts whose pinYinFirst is "#" after all others and orders the rest by string
     * comparison. For example, "A" vs "#" gives -1, so A comes first, and two "#" entries compare
     * equal. Collections.sort is stable, so contacts with the same letter keep the server's order.
     */
    inner class PinyinComparator : Comparator<ContactBean> {
        override fun compare(o1: ContactBean, o2: ContactBean): Int {
            return if (o1.pinYinFirst == "#" || o2.pinYinFirst == "#") {
                if (o1.pinYinFirst == o2.pinYinFirst) 0 else if (o1.pinYinFirst == "#") 1 else -1
            } else {
                o1.pinYinFirst.compareTo(o2.pinYinFirst)
            }
        }

    }

    var getStudentListSuccess = MutableLiveData<List<ContactBean>>()
    var getTeacherListSuccess = MutableLiveData<List<ContactBean>>()
    /**
     * Only refreshStudent reports here; the other requests use handleFailure or their own failure
     * LiveData.
     */
    var getContactListFailure = MutableLiveData<Failure>()

    /**
     * Despite the name, this issues the unfiltered network request, so the result is sorted and
     * saved through handleContactsData.
     */
    fun loadStudentAddressBookByLocal() {
        refreshStudent(null)
    }

    fun loadTeacherAddressBookByLocal() {
        refreshTeacher()
    }


    /**
     * 获取通讯录数据
     */
    fun refreshStudent(
        contactFilter: ContactFilter? = null
    ) {
        httpRequest<ContactEntity>(this, {
            // A filter is sent only when it is present and not the default sort; otherwise only
            // user type "1" is passed. The success callback below checks the same condition.
            if (contactFilter != null && !contactFilter.isDefaultSort()) {
                service.getAddressBook(
                    userID = LoginManager.userId,
                    userToken = LoginManager.userToken,
                    remarkUserType = "1",
                    courseStatusType = contactFilter.courseStatusType,
                    courseTimeType = contactFilter.courseTimeType,
                    courseStartTime = contactFilter.courseStartTime,
                    courseEndTime = contactFilter.courseEndTime,
                    sortType = contactFilter.sortType
                )
            } else {
                service.getAddressBook(
                    userID = LoginManager.userId,
                    userToken = LoginManager.userToken,
                    remarkUserType = "1"
                )
            }
        }, {
            if (contactFilter != null && !contactFilter.isDefaultSort()) {
                // Filtered results get no pinyin tags, no sorting and no local save. They go
                // straight to the same LiveData as the unfiltered list.
                getStudentListSuccess.value = it?.contacts
            } else {
                handleContactsData(it, false)
            }
        }, {
            LoggerMagic.d(it, "AddressBookViewModel.kt", "invoke", 45)
            handleContactsFailure(it)
        })
    }

    private fun handleContactsFailure(failure: Failure) {
        getContactListFailure.value = failure
    }

    /**
     * Every filter argument defaults to null, so refreshTeacher() asks for all contacts of user
     * type "8". The result always goes through sorting and saving.
     */
    fun refreshTeacher(
        courseStatusType: Int? = null,
        courseTimeType: Int? = null,
        courseStartTime: String? = null,
        courseEndTime: String? = null,
        sortType: Int? = null
    ) {
        httpRequest<ContactEntity>(this,
            {
                service.getAddressBook(
                    userID = LoginManager.userId,
                    userToken = LoginManager.userToken,
                    remarkUserType = "8",
                    courseStatusType = courseStatusType,
                    courseTimeType = courseTimeType,
                    courseStartTime = courseStartTime,
                    courseEndTime = courseEndTime,
                    sortType = sortType
                )
            },
            {
                handleContactsData(it, true)
            },
            {
                LoggerMagic.d(it, "AddressBookViewModel.kt", "invoke", 89)
                handleFailure(it)
            }
        )
    }


    /**
     * Mutates the contacts in place, so the sorted order and pinYinFirst values stay on the
     * entity's own list. A null entity or an empty list skips tagging and sorting.
     */
    private fun handleContactsData(contactEntity: ContactEntity?, isTeacher: Boolean) {
        //对数据进行排序
        if (!contactEntity?.contacts.isNullOrEmpty()) {
            contactEntity?.contacts?.forEach {
                val userName = it.userName
                // A null or empty userName has no first character and is tagged "#", which sends
                // it to the end of the sort.
                val firstChar = userName?.firstOrNull()
                if (firstChar != null) {
                    val bits = Pinyin.toPinyin(firstChar)
                    // Only the first letter of the pinyin is kept and uppercased, e.g. "张" gives
                    // "ZHANG", then "Z".
                    it.pinYinFirst = bits.first().toString().toUpperCase()
                } else {
                    it.pinYinFirst = "#"
                }
            }
            //根据a-z进行排序
            Collections.sort(contactEntity?.contacts, PinyinComparator())
        }

        // Posting to the main looper lets LiveData.value be set from here. A null or empty list is
        // not saved but is still published, so observers receive it.
        Handler(Looper.getMainLooper()).post {
            if (isTeacher) {
                if (!contactEntity?.contacts.isNullOrEmpty()) {
                    // The non-empty check just above ensures contactEntity is non-null for the !!
                    // below.
                    saveDataToLocal(
                        Key.teacherAddressBookKey,
                        contactEntity!!.contacts
                    ) // 本地存一份
                }
                getTeacherListSuccess.value = contactEntity?.contacts
            } else {
                if (!contactEntity?.contacts.isNullOrEmpty()) {
                    saveDataToLocal(
                        Key.studentAddressBookKey,
                        contactEntity!!.contacts
                    ) // 本地存一份
                }
                getStudentListSuccess.value = contactEntity?.contacts
            }
        }
    }

    /**
     * 根据手机号查询用户信息
     */
    var searchUserSuccess: MutableLiveData<UserBriefInfoBean> = MutableLiveData()
    fun searchStudent(phoneNumber: String) {
        httpRequest<UserList>(this, {
            service.searchStudent(phoneNumber = phoneNumber)
        }, {
            // Only the first matching user is published. An empty or missing list publishes null,
            // which observers must treat as no match.
            if (!it?.userLIst.isNullOrEmpty()) {
                searchUserSuccess.value = it?.userLIst?.get(0)
            } else {
                searchUserSuccess.value = null
            }
        }, {
            LoggerMagic.d(it, "AddressBookViewModel.kt", "invoke", 139)
            handleFailure(it)
        })
    }

    /**
     * addStudent and addTeacher share these two LiveData, so an observer cannot tell which call
     * produced a result.
     */
    var addUserSuccess = MutableLiveData<Boolean>()
    var addUserFailure = MutableLiveData<Failure>()
    /**
     * 添加用户
     */
    fun addStudent(userId: String, remarkName: String) {
        httpRequest<NoData>(this, {
            LoggerMagic.e("addStudent   --   222", "AddressBookViewModel.kt", "invokeSuspend", 146)
            service.addStudent(userId = userId, remarkName = remarkName, userType = "1")
        }, {
            addUserSuccess.value = true
        }, {
            LoggerMagic.d(it, "AddressBookViewModel.kt", "invoke", 151)
            addUserFailure.value = it
        })
    }

    /**
     * 添加老师
     */
    fun addTeacher(userId: String, remarkName: String) {
        httpRequest<NoData>(this, {
            // Uses the same service call as addStudent but with userType "8", the code
            // refreshTeacher uses for teachers.
            service.addStudent(userId = userId, remarkName = remarkName, userType = "8")
        }, {
            addUserSuccess.value = true
        }, {
            LoggerMagic.d(it, "AddressBookViewModel.kt", "invoke", 162)
            addUserFailure.value = it
        })
    }

    /**
     * 根据手机号新建用户
     */
    fun registerStudent(phoneNumber: String, remarkName: String) {
        httpRequest<UserBriefInfoBean>(this, {
            service.registerStudent(phoneNumber = phoneNumber, remarkName = remarkName)
        }, {
            // Pairs the entered remarkName with the response body, which may be null.
            registerUserSuccess.value = remarkName to it
        }, {
            LoggerMagic.d(it, "AddressBookViewModel.kt", "invoke", 173)
            registerUserFailure.value = it
        })
    }

    /**
     * Declared after registerStudent but initialized when the view model is constructed, so they
     * exist before any callback runs.
     */
    var registerUserSuccess: MutableLiveData<Pair<String, UserBriefInfoBean?>> = MutableLiveData()
    var registerUserFailure: MutableLiveData<Failure> = MutableLiveData()

}

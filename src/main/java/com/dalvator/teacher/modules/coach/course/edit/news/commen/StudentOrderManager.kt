/*
 * Sorts participant and contact lists in place by payment status, by the first letter of a name's
 * pinyin, or by online time length. Each method skips a null or empty list and reorders the
 * caller's list directly. The pinyin sort first writes a first-letter key into every bean, so that
 * field changes as a side effect.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.commen

import com.github.promeg.pinyinhelper.Pinyin
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

object StudentOrderManager {
    //排序的常量
    const val ORDER_TYPE_PAY_COST = 1;//缴费状态
    const val ORDER_TYPE_PIN_YIN = 2;//首字拼音
    const val ORDER_TYPE_ONLINE_TIME = 3;//在线时长

    /**
     * 按已缴费 > 免费 > 待交费排序
     */
    fun orderByPayCost(mParticipants: ArrayList<OutClassParticipantBean>? = null, mContacts: ArrayList<ContactBean>? = null) {
        if (!mParticipants.isNullOrEmpty()) {
            // Booleans compare false before true, so ascending order puts unpayed
            // (false,false,true) before free (false,true,false) before payed (true,false,false);
            // the reverse on the next line gives payed, free, unpayed.
            mParticipants.sortWith(compareBy({ it.isPayed },{ it.isFree },{ it.isUnpayed }))
            mParticipants.reverse()// 从大到小 排序
        }
        if (!mContacts.isNullOrEmpty()) {
            mContacts.sortWith(compareBy({ it.isPayed() },{ it.isFree() },{ it.isUnpayed() }))
            mContacts.reverse()
        }
    }

    /**
     * 按首字拼音排序
     */
    fun orderByPinYin(mParticipants: ArrayList<OutClassParticipantBean>? = null, mContacts: ArrayList<ContactBean>? = null) {
        if (!mParticipants.isNullOrEmpty()) {
            //按首字拼音排序
            mParticipants.forEach {
                val realName = it.getUserRemarkName()
                val charAt = if (realName.isNullOrEmpty()) null else realName.first()// 获取字符串中第一个字符
                if (charAt != null) {
                    val pinyin = Pinyin.toPinyin(charAt)
                    // Only the first letter of the syllable is kept and uppercased, so a syllable
                    // such as zhang gives Z.
                    it.pinYinFirst = pinyin.first().toString().toUpperCase()
                } else {
                    // A null or empty name gets "#", which sorts before every uppercase letter
                    // because '#' has a lower character code.
                    it.pinYinFirst = "#"
                }
            }
            //排序处理   从小到大 排序
            if(mParticipants.size > 1){
                mParticipants.sortBy{it.pinYinFirst}
            }
        }
        if (!mContacts.isNullOrEmpty()) {
            //按首字拼音排序
            mContacts.forEach {
                val realName = it.getUserName()
                val charAt = if (realName.isNullOrEmpty()) null else realName.first()// 获取字符串中第一个字符
                if (charAt != null) {
                    val pinyin = Pinyin.toPinyin(charAt)
                    it.pinYinFirst = pinyin.first().toString().toUpperCase()
                } else {
                    it.pinYinFirst = "#"
                }
            }
            //排序处理   从小到大 排序
            if(mContacts.size > 1){
                mContacts.sortBy{it.pinYinFirst}
            }
        }
    }

    /**
     * 按在线时长排序
     */
    fun orderByOnlineTime(mParticipants: ArrayList<OutClassParticipantBean>? = null) {
        if (!mParticipants.isNullOrEmpty()) {
            // Ascending then reversed, so the longest online time comes first.
            mParticipants.sortWith(compareBy { it.getOnLineTimeLength() })
            mParticipants.reverse()// 从大到小 排序
        }
    }
}

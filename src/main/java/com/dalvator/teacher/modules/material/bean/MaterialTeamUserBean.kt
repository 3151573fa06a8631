/*
 * Holds one team member as parsed by Gson, and converts between it and ContactBean in both
 * directions. toContactBeanList maps a member list through createContactBean and skips one user
 * id. createMaterialTeamUserBeanBean builds a member from a contact's name, id and image, which
 * leaves the team and creation fields null.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

/**
 *    团队成员
 */
data class MaterialTeamUserBean(
    @SerializedName("team_id")
    var teamId: String? = null,
    @SerializedName("user_id")
    var userId: String? = null,
    @SerializedName("created_at")
    var createdAt: String? = null,

    @SerializedName("created_by")
    var createdBy: String? = null,

    @SerializedName("user_nick_name")
    var userNickName: String? = null,

    // 头像
    @SerializedName("image_file_addr")
    var imageFileAddr: String? = null
) {
    companion object {


        fun toContactBeanList(
            list: List<MaterialTeamUserBean>,
            /**
             * 过滤掉这个 ID
             */
            exId: String? = null
        ): List<ContactBean> {
            // The list is sized to the input, since at most every member is kept.
            val convertList = ArrayList<ContactBean>(list.size)
            list.forEach {
                // With exId left null, members whose userId is null are still dropped, because
                // null equals null here.
                if (it.userId != exId) {
                    convertList.add(createContactBean(it))
                }
            }

            return convertList
        }

        fun createContactBean(bean: MaterialTeamUserBean): ContactBean {
            // A missing nickname or id becomes an empty string, and the nickname is trimmed; the
            // image address may stay null.
            return ContactBean(
                userNickName = bean.userNickName?.trim() ?: "",
                contactUserId = bean.userId ?: "",
                imageFileAddr = bean.imageFileAddr
            )
        }

        /**
         * 创建一个 MaterialTeamUserBean
         */
        fun createMaterialTeamUserBeanBean(bean: ContactBean): MaterialTeamUserBean {
            val userNickName = bean.getUserName()
            val userId = bean.getUserAbsoluteId()
            val userImageUrl = bean.getUserImageUrl()
            return MaterialTeamUserBean(
                userId = userId,
                userNickName = userNickName,
                imageFileAddr = userImageUrl
            )
        }


    }
}

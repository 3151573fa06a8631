/*
 * Holds an organisation's display strings, the user's role list, two page flags and two background
 * drawables, and turns role ids into display names and role checks. getRoleNames groups ids
 * through getRoleName, and isAdmin, isTeachingAssistant and isLecturer test the list against the
 * same id sets. writeToParcel writes the four strings, a presence flag, a count and each RoleBean,
 * then user_id, and createFromParcel reads them back in that order. The flags and drawables are
 * not parceled, so an object read from a parcel gets their defaults.
 */
package com.dalvator.teacher.modules.login

import android.os.Parcel
import android.os.Parcelable
import com.dalvator.teacher.R

class OrgRoles() : Parcelable {
    var org_banner: String? = null
    var org_icon: String? = null
    var org_name: String? = null
    var org_profile: String? = null
    var roles: List<RoleBean>? = null
    var user_id: String? = null
    var isMySelf = false
    var isFromLogin = true
    var bgResForSwitchRolesPage = R.drawable.bg_identity_org1
    var bgResForMinePage = R.drawable.bg_mine_roles_other1

    constructor(
        org_banner: String?,
        org_icon: String?,
        org_name: String?,
        org_profile: String?,
        roles: List<RoleBean>?,
        user_id: String?
    ) : this() {
        this.org_banner = org_banner
        this.org_icon = org_icon
        this.org_name = org_name
        this.org_profile = org_profile
        this.roles = roles
        this.user_id = user_id
    }

    /**
     * Map keys are category ids, so several ids in one category give a single name: roles "13",
     * "14" and "3" become keys "1" and "3", producing 管理员 and 讲师. Names are joined by single
     * spaces. HashMap iteration order is unspecified, so the order of names can vary. A null or
     * empty role list returns an empty string.
     */
    fun getRoleNames(): String {
        val buffer = StringBuffer()
        val map = HashMap<String, String>()
        roles?.forEach { roleBean ->
            map["${getRoleName(roleBean.role_id).first}"] = getRoleName(roleBean.role_id).second
        }
        map.forEach { (key, value) ->
            if (buffer.isEmpty()) {
                buffer.append(value)
            } else {
                buffer.append(" ")
                buffer.append(value)
            }
        }
        return buffer.toString()
    }

    /**
     * Maps each group of role ids to a category id and display name; any id not listed here falls
     * into category "4".
     */
    private fun getRoleName(roles: String): Pair<String, String> {
        return when (roles) {
            "13", "14", "1" -> {
                Pair("1", "管理员")
            }
            "15", "2" -> {
                Pair("2", "教务")
            }
            "16", "3" -> {
                Pair("3", "讲师")
            }
            else -> {
                Pair("4", "其他")
            }
        }
    }

    /**
     * Uses the same ids as category "1" in getRoleName; a null role list returns false.
     */
    fun isAdmin(): Boolean {
        roles?.let { roleList ->
            return roleList.any { role ->
                role.role_id == "1" //管理员
                        || role.role_id == "13"
                        || role.role_id == "14"
            }
        }
        return false
    }

    /**
     * Matches the ids of category "2" in getRoleName; a null role list returns false.
     */
    fun isTeachingAssistant(): Boolean {
        roles?.let { roleList ->
            return roleList.any { role ->
                role.role_id == "15"
                        || role.role_id == "2" //教务
            }
        }
        return false
    }

    /**
     * Matches the ids of category "3" in getRoleName; a null role list returns false.
     */
    fun isLecturer(): Boolean {

        roles?.let { roleList ->
            return roleList.any { role ->
                role.role_id == "16" || role.role_id == "3"//讲师
            }
        }
        return false
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(org_banner)
        parcel.writeString(org_icon)
        parcel.writeString(org_name)
        parcel.writeString(org_profile)
        // 角色列表: 是否存在标记, 数量, 再逐个写入
        val roles = this.roles
        // The 1/0 flag lets createFromParcel tell a null list from an empty one, which is written
        // as flag 1 and count 0.
        if (roles != null) {
            parcel.writeInt(1)
            parcel.writeInt(roles.size)
            for (roleBean in roles) {
                roleBean.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(user_id)
    }


    companion object CREATOR : Parcelable.Creator<OrgRoles> {
        override fun createFromParcel(parcel: Parcel): OrgRoles {
            val orgBanner = parcel.readString()
            val orgIcon = parcel.readString()
            val orgName = parcel.readString()
            val orgProfile = parcel.readString()
            val roles: ArrayList<RoleBean>?
            if (parcel.readInt() != 0) {
                var count = parcel.readInt()
                roles = ArrayList(count)
                // Counts down from the size written earlier, so a count of 0 restores an empty
                // list rather than null.
                while (count != 0) {
                    roles.add(RoleBean.CREATOR.createFromParcel(parcel))
                    count--
                }
            } else {
                roles = null
            }
            // user_id is read last, inside the constructor call, which matches its place after the
            // roles in writeToParcel.
            return OrgRoles(
                orgBanner, orgIcon, orgName,
                orgProfile,
                roles,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OrgRoles?> {
            return arrayOfNulls(size)
        }
    }

}

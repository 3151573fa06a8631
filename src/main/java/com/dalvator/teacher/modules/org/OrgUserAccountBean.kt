/*
 * Body of the member-list response: a count stored as text, plus the users.
 */
package com.dalvator.teacher.modules.org

data class OrgUserAccountBean(val count: String, val users: List<OrgUser>)

/*
 * On each invoke, builds a new user-list adapter over an empty list of student entries, using the
 * layout's context.
 */
package com.dalvator.teacher.modules.live.exercises.onsitehomework

internal class UserListAdapterInitializer(val layout: SCOnsiteHomeworkLayout):
    () -> SCHomeworkUserListAdapter {
    override fun invoke(): SCHomeworkUserListAdapter {
        val entries = ArrayList<SCSingleOnsiteData>()
        return SCHomeworkUserListAdapter(entries, layout.context)
    }
}

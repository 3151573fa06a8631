/*
 * Screen whose content is an AttendanceManagementFragment, supplied through BaseActivity's
 * fragment() hook.
 */
package com.dalvator.teacher.modules.management.attendance

import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.core.base.BaseActivity

class AttendanceManagementActivity: BaseActivity() {

    override fun fragment(): BaseFragment {
        return AttendanceManagementFragment.newInstance()
    }

}

/*
 * Copies the launching intent's extras into an EditUserInfoActivity's fields when ARouter injects
 * it. It reads the contact parcelable, the teacher flag and the org id under the activity's
 * companion keys.
 */
package com.dalvator.teacher.modules.mine.addressbook.edit

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `EditUserInfoActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        (target as EditUserInfoActivity).let {
            target.userData = target.intent.getParcelableExtra(EditUserInfoActivity.USER_INFO_DATA)
            // If the extra is missing, the field keeps its current value as the default.
            target.isTeacher = target.intent.getBooleanExtra(
                EditUserInfoActivity.USER_IS_TEACHER,
                target.isTeacher
            )
            // A missing extra leaves mOrgId null, and likewise leaves userData null above.
            target.mOrgId = target.intent.getStringExtra(EditUserInfoActivity.ORG_ID)
        }
    }
}

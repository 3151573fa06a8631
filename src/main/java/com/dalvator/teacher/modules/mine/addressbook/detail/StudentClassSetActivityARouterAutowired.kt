/*
 * Copies the launching intent's extras into StudentClassSetActivity's non-private fields: the
 * Parcelable ContactBean under USER_INFO_DATA and the org id string under KEY_ORG_ID.
 */
package com.dalvator.teacher.modules.mine.addressbook.detail

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

class `StudentClassSetActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null


    override fun inject(target: Any) {

        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)




        // The cast throws ClassCastException for any other target type.
        val substitute: StudentClassSetActivity = target as StudentClassSetActivity

        //字段注入，非private修饰的字段
        substitute.userData = substitute.intent.getParcelableExtra<ContactBean>(StudentClassSetActivity.USER_INFO_DATA)


        // A missing extra leaves mOrgId null, and initView then replaces it with the selected org.
        substitute.mOrgId = substitute.intent.getStringExtra(StudentClassSetActivity.KEY_ORG_ID)


    }
}

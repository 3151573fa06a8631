/*
 * Copies the activity's five string extras from its launching intent into its @Autowired fields
 * when ARouter.inject is called on it. Each key matches a companion constant, and an absent extra
 * leaves its field null.
 */
package com.dalvator.teacher.modules.mine.addressbook.course

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the class name "<Activity>$$ARouter$$Autowired"
class `StudentCourseListActivity$$ARouter$$Autowired`:ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any other object type fails here with a ClassCastException.
        val target = `object` as StudentCourseListActivity
        target.userName = target.intent.getStringExtra("userName")
        target.userId = target.intent.getStringExtra("userId")
        target.schoolName = target.intent.getStringExtra("schoolName")
        target.gradeName = target.intent.getStringExtra("gradeName")
        target.imageUrl = target.intent.getStringExtra("imageUrl")
    }

}

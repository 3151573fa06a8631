/*
 * Generated ARouter injector for CourseStudentInfoActivity: inject looks up a
 * SerializationService, then reads the "userData" parcelable extra as a CourseStudentInfoBean into
 * the activity's userData field.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.teacher.modules.coach.bean.CourseStudentInfoBean

// ARouter finds this injector by class name and fills userData from the intent extra
class `CourseStudentInfoActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // A null target passes this nullable cast and then fails at the !! below, while a non-null
        // object of another type throws ClassCastException here.
        val substitute = target as CourseStudentInfoActivity?
        substitute!!.userData = substitute.intent.getParcelableExtra<CourseStudentInfoBean>("userData")
    }
}

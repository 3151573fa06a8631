/*
 * Copies the activity's intent extras into its argument fields when ARouter's inject is called on
 * it. The extra names are the activity's companion key values, and courseData is read as a
 * Parcelable. The target must be an EvaluationOfStudentActivity; a null target fails at the first
 * non-null assertion.
 */
package com.dalvator.teacher.modules.mine.addressbook.evaluate

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter looks this class up by name when inject() is called on the activity
class `EvaluationOfStudentActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        // The service is fetched on every inject call but not used by these string and Parcelable
        // reads.
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java);
        val substitute = target as EvaluationOfStudentActivity?
        substitute!!.userName = substitute.intent.getStringExtra("userName")
        substitute!!.studentId = substitute.intent.getStringExtra("studentId")
        substitute!!.schoolName = substitute.intent.getStringExtra("schoolName")
        substitute!!.gradeName = substitute.intent.getStringExtra("gradeName")
        substitute!!.userImageUrl = substitute.intent.getStringExtra("userImageUrl")
        substitute!!.courseData = substitute.intent.getParcelableExtra("courseData")

    }
}

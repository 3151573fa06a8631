/*
 * Copies the "userData" and "mOrgId" intent extras into the matching fields of
 * StudentInfoDetailActivity whenever ARouter injects into it.
 */
package com.dalvator.teacher.modules.mine.addressbook.detail

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Fills the intent extras into [StudentInfoDetailActivity]; ARouter finds this class by its name.
 */
class `StudentInfoDetailActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // The unchecked cast throws ClassCastException if any other object is passed, so this injector
    // only works for this activity.
    val substitute: StudentInfoDetailActivity = target as StudentInfoDetailActivity
    // The extra keys must match what callers put into the intent;
    // StudentInfoDetailActivity.USER_INFO_DATA and KEY_ORG_ID hold the same two strings.
    substitute.userData = substitute.intent.getParcelableExtra("userData")
    substitute.mOrgId = substitute.intent.getStringExtra("mOrgId")
  }
}

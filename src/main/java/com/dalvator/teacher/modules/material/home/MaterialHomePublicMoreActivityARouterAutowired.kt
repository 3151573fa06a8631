/*
 * Sets the activity's publicMoreBean from the launching intent's parcelable extra keyed
 * "publicMoreBean", after fetching ARouter's SerializationService. The target must be a
 * MaterialHomePublicMoreActivity, or the cast throws.
 */
package com.dalvator.teacher.modules.material.home

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * ARouter 按类名查找此注入类
 */
public class `MaterialHomePublicMoreActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        val substitute = target as com.dalvator.teacher.modules.material.home.MaterialHomePublicMoreActivity

        substitute.publicMoreBean = substitute.getIntent().getParcelableExtra("publicMoreBean")
    }

}

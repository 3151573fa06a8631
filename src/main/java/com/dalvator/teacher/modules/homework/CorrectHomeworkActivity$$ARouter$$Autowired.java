/*
 * Copies launch Intent extras into CorrectHomeworkActivity when ARouter injects it.
 * "initializerPath" becomes initPathList, which is null if the extra is absent. "from" keeps the
 * field's current value when that extra is missing.
 */
package com.dalvator.teacher.modules.homework;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CorrectHomeworkActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CorrectHomeworkActivity substitute = (CorrectHomeworkActivity)target;
    substitute.initPathList = (java.util.ArrayList<java.lang.String>) substitute.getIntent().getSerializableExtra("initializerPath");
    substitute.from = substitute.getIntent().getIntExtra("from", substitute.from);
  }
}

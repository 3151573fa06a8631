/*
 * Registers one route in the "correct" group, mapping "/correct/homework/list/page" to
 * CorrectHomeworkListActivity as an activity with no typed parameters, priority -1 and extra
 * Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalvator.teacher.modules.homeworknew.CorrectHomeworkListActivity;

import java.util.Map;

public class ARouter$$Group$$correct implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/correct/homework/list/page", RouteMeta.build(RouteType.ACTIVITY, CorrectHomeworkListActivity.class, "/correct/homework/list/page", "correct", null, -1, -2147483648));
  }
}

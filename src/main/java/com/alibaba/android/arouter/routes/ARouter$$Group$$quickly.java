/*
 * Registers the "quickly" group's only route, mapping "/quickly/create/class" to
 * QuicklyCreateClassActivity as an activity with no typed parameters, priority -1 and extra
 * Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalvator.teacher.modules.coach.course.create.QuicklyCreateClassActivity;

import java.util.Map;

public class ARouter$$Group$$quickly implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/quickly/create/class", RouteMeta.build(RouteType.ACTIVITY, QuicklyCreateClassActivity.class, "/quickly/create/class", "quickly", null, -1, -2147483648));
  }
}

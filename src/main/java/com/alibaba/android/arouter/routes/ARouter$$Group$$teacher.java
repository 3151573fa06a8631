/*
 * Registers the "teacher" group's only route, mapping "/teacher/home/page" to
 * TeacherHomePageActivity as an activity with no parameter map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalvator.teacher.modules.teacher.TeacherHomePageActivity;

import java.util.Map;

public class ARouter$$Group$$teacher implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/teacher/home/page", RouteMeta.build(RouteType.ACTIVITY, TeacherHomePageActivity.class, "/teacher/home/page", "teacher", null, -1, -2147483648));
  }
}

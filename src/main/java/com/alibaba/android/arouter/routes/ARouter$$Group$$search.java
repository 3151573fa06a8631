/*
 * Registers the "search" group's only route, mapping "/search/class/course/more" to
 * SearchClassCourseActivity as an activity with no parameter map, priority -1 and extra
 * Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalvator.teacher.modules.management.course.SearchClassCourseActivity;

import java.util.Map;

public class ARouter$$Group$$search implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/search/class/course/more", RouteMeta.build(RouteType.ACTIVITY, SearchClassCourseActivity.class, "/search/class/course/more", "search", null, -1, -2147483648));
  }
}

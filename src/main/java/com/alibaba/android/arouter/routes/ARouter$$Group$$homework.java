/*
 * Registers three activity routes in the "homework" group. Two targets come from the homeworknew
 * package and the correction screen comes from the homework package. Only the correction route
 * declares typed parameters.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalvator.teacher.modules.homework.CorrectHomeworkActivity;
import com.dalvator.teacher.modules.homeworknew.CourseHomeworkListActivity;
import com.dalvator.teacher.modules.homeworknew.HomeworkDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$homework implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // This route passes a parameter map where each of the two keys, initializerPath and from,
    // carries an integer type code for the router. The double-brace HashMap is an anonymous
    // subclass created anew on each loadInto call.
    atlas.put("/homework/correct", RouteMeta.build(RouteType.ACTIVITY, CorrectHomeworkActivity.class, "/homework/correct", "homework", new HashMap<String, Integer>() {{put("initializerPath", 9); put("from", 3); }}, -1, -2147483648));
    atlas.put("/homework/detail/page", RouteMeta.build(RouteType.ACTIVITY, HomeworkDetailActivity.class, "/homework/detail/page", "homework", null, -1, -2147483648));
    atlas.put("/homework/list/page", RouteMeta.build(RouteType.ACTIVITY, CourseHomeworkListActivity.class, "/homework/list/page", "homework", null, -1, -2147483648));
  }
}

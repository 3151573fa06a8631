/*
 * Registers four activity routes in the "student" group: a student's homework list, homework
 * detail, homework image editing and online status. The targets come from two module packages.
 * Grouping follows only the first path segment, so all four load together when any "student" path
 * is first requested.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalvator.teacher.modules.coach.course.edit.news.StudentOnlineStatusActivity;
import com.dalvator.teacher.modules.homeworknew.ImageEditActivity;
import com.dalvator.teacher.modules.homeworknew.StudentHomeworkDetailActivity;
import com.dalvator.teacher.modules.homeworknew.StudentHomeworkListActivity;

import java.util.Map;

public class ARouter$$Group$$student implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/student/homework/detail/page", RouteMeta.build(RouteType.ACTIVITY, StudentHomeworkDetailActivity.class, "/student/homework/detail/page", "student", null, -1, -2147483648));
    // ImageEditActivity lives in the homeworknew package, yet it is reached through the "student"
    // group because its path starts with "/student". Moving it to another group means changing
    // both the path and the group string.
    atlas.put("/student/homework/img/edit", RouteMeta.build(RouteType.ACTIVITY, ImageEditActivity.class, "/student/homework/img/edit", "student", null, -1, -2147483648));
    atlas.put("/student/homework/list/page", RouteMeta.build(RouteType.ACTIVITY, StudentHomeworkListActivity.class, "/student/homework/list/page", "student", null, -1, -2147483648));
    atlas.put("/student/online/status/page", RouteMeta.build(RouteType.ACTIVITY, StudentOnlineStatusActivity.class, "/student/online/status/page", "student", null, -1, -2147483648));
  }
}

/*
 * Fills the "class" group with eight activity routes for class-course scheduling, editing, student
 * lists and attendance. Each put into the router's path-to-RouteMeta map adds one entry or
 * overwrites an existing one. A path reused elsewhere would therefore replace the entry that was
 * loaded earlier.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalvator.teacher.modules.management.attendance.AttendanceDetailActivity;
import com.dalvator.teacher.modules.management.attendance.AttendanceManagementActivity;
import com.dalvator.teacher.modules.management.course.AddScheduleToClassCourseActivity;
import com.dalvator.teacher.modules.management.course.ClassCourseEditActivity;
import com.dalvator.teacher.modules.management.course.ClassCourseMoreActivity;
import com.dalvator.teacher.modules.management.course.ClassCourseStudentListActivity;
import com.dalvator.teacher.modules.management.course.ClassCreateToAddStudentActivity;
import com.dalvator.teacher.modules.management.course.StudentClassCourseListActivity;

import java.util.Map;

public class ARouter$$Group$$class implements IRouteGroup {
  /**
   * The entries are independent puts keyed by path, so their order here has no effect on lookup.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // RouteMeta.build takes type, target class, path, group, parameter-type map, priority and
    // extra, in that order. Every route in this group is an ACTIVITY with no parameter map,
    // priority -1 and extra -2147483648, which is Integer.MIN_VALUE.
    atlas.put("/class/add/schedule/to/class/course", RouteMeta.build(RouteType.ACTIVITY, AddScheduleToClassCourseActivity.class, "/class/add/schedule/to/class/course", "class", null, -1, -2147483648));
    atlas.put("/class/attendance/detail", RouteMeta.build(RouteType.ACTIVITY, AttendanceDetailActivity.class, "/class/attendance/detail", "class", null, -1, -2147483648));
    atlas.put("/class/attendance/management", RouteMeta.build(RouteType.ACTIVITY, AttendanceManagementActivity.class, "/class/attendance/management", "class", null, -1, -2147483648));
    atlas.put("/class/course/add/student/list", RouteMeta.build(RouteType.ACTIVITY, ClassCreateToAddStudentActivity.class, "/class/course/add/student/list", "class", null, -1, -2147483648));
    atlas.put("/class/course/edit", RouteMeta.build(RouteType.ACTIVITY, ClassCourseEditActivity.class, "/class/course/edit", "class", null, -1, -2147483648));
    atlas.put("/class/course/more", RouteMeta.build(RouteType.ACTIVITY, ClassCourseMoreActivity.class, "/class/course/more", "class", null, -1, -2147483648));
    atlas.put("/class/course/student/list", RouteMeta.build(RouteType.ACTIVITY, ClassCourseStudentListActivity.class, "/class/course/student/list", "class", null, -1, -2147483648));
    // Paths are matched as exact strings, so callers must use "/class/student/calss/list" spelled
    // exactly as written here.
    atlas.put("/class/student/calss/list", RouteMeta.build(RouteType.ACTIVITY, StudentClassCourseListActivity.class, "/class/student/calss/list", "class", null, -1, -2147483648));
  }
}

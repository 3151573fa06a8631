/*
 * Registers two activity routes in the "course" group, one for course sharing and one for the
 * teaching calendar. Both targets come from different module packages.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalvator.teacher.modules.share.CourseShareNewActivity;
import com.dalvator.teacher.modules.teachingcenter.CourseCalendarActivity;

import java.util.Map;

public class ARouter$$Group$$course implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group follows the path's first segment, "course", not the target's package. That is why
    // the share and teaching-center screens sit together here.
    atlas.put("/course/share/page", RouteMeta.build(RouteType.ACTIVITY, CourseShareNewActivity.class, "/course/share/page", "course", null, -1, -2147483648));
    atlas.put("/course/teaching/calendar", RouteMeta.build(RouteType.ACTIVITY, CourseCalendarActivity.class, "/course/teaching/calendar", "course", null, -1, -2147483648));
  }
}

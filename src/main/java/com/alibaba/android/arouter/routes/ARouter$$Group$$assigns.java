/*
 * Registers the three homework-assignment screens under the "assigns" route group. When the router
 * loads this group, loadInto adds one RouteMeta per path to the map it receives, keyed by that
 * path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalvator.teacher.modules.homeworknew.AssignsHomeworkActivity;
import com.dalvator.teacher.modules.homeworknew.AssignsHomeworkNext2Activity;
import com.dalvator.teacher.modules.homeworknew.AssignsHomeworkNextActivity;

import java.util.Map;

public class ARouter$$Group$$assigns implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each key is the same string as the path argument, and the group argument "assigns" equals
    // the path's first segment. Null means the route declares no typed parameters.
    atlas.put("/assigns/homework/page", RouteMeta.build(RouteType.ACTIVITY, AssignsHomeworkActivity.class, "/assigns/homework/page", "assigns", null, -1, -2147483648));
    atlas.put("/assigns/homework/page/next", RouteMeta.build(RouteType.ACTIVITY, AssignsHomeworkNextActivity.class, "/assigns/homework/page/next", "assigns", null, -1, -2147483648));
    atlas.put("/assigns/homework/page/next2", RouteMeta.build(RouteType.ACTIVITY, AssignsHomeworkNext2Activity.class, "/assigns/homework/page/next2", "assigns", null, -1, -2147483648));
  }
}

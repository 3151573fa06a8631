/*
 * Maps each route-group name to the class that loads that group's routes. The router reads this
 * root table first, then instantiates a group class and calls its loadInto only when a path in
 * that group is requested. Each name must equal the group string used inside that class's entries.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("assigns", ARouter$$Group$$assigns.class);
    routes.put("class", ARouter$$Group$$class.class);
    routes.put("correct", ARouter$$Group$$correct.class);
    routes.put("course", ARouter$$Group$$course.class);
    routes.put("evaluation", ARouter$$Group$$evaluation.class);
    routes.put("homework", ARouter$$Group$$homework.class);
    // The "page" group is registered to ARouter$$Group$$page in the same way as the others. Its
    // entries are loaded only when a path whose first segment is "page" is requested.
    routes.put("page", ARouter$$Group$$page.class);
    routes.put("qa", ARouter$$Group$$qa.class);
    routes.put("quickly", ARouter$$Group$$quickly.class);
    routes.put("search", ARouter$$Group$$search.class);
    routes.put("student", ARouter$$Group$$student.class);
    routes.put("teacher", ARouter$$Group$$teacher.class);
  }
}

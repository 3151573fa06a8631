/*
 * Registers the single "evaluation" group route, mapping "/evaluation/student/page" to
 * EvaluationOfStudentNewActivity as an activity with no parameter map, priority -1 and extra
 * Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalvator.teacher.modules.coach.course.edit.news.evaluation.EvaluationOfStudentNewActivity;

import java.util.Map;

public class ARouter$$Group$$evaluation implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/evaluation/student/page", RouteMeta.build(RouteType.ACTIVITY, EvaluationOfStudentNewActivity.class, "/evaluation/student/page", "evaluation", null, -1, -2147483648));
  }
}

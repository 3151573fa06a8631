/*
 * Registers the five question-and-answer screens in the "qa" group: list, detail, answer, text
 * editing and audio recording. When the router first needs this group, loadInto puts each path
 * with its activity class into the supplied map. The router can then resolve any of these paths
 * without another load.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalvator.teacher.modules.tool.qa.AudioRecordActivity;
import com.dalvator.teacher.modules.tool.qa.EditTextActivity;
import com.dalvator.teacher.modules.tool.qa.QAAnswerActivity;
import com.dalvator.teacher.modules.tool.qa.QADetailActivity;
import com.dalvator.teacher.modules.tool.qa.QAListActivity;

import java.util.Map;

public class ARouter$$Group$$qa implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Every qa entry uses the same shape: an ACTIVITY type, the key repeated as the path, group
    // "qa", a null parameter map, priority -1 and extra Integer.MIN_VALUE.
    atlas.put("/qa/answer/page", RouteMeta.build(RouteType.ACTIVITY, QAAnswerActivity.class, "/qa/answer/page", "qa", null, -1, -2147483648));
    atlas.put("/qa/audio/record/page", RouteMeta.build(RouteType.ACTIVITY, AudioRecordActivity.class, "/qa/audio/record/page", "qa", null, -1, -2147483648));
    atlas.put("/qa/detail/page", RouteMeta.build(RouteType.ACTIVITY, QADetailActivity.class, "/qa/detail/page", "qa", null, -1, -2147483648));
    atlas.put("/qa/edit/text/page", RouteMeta.build(RouteType.ACTIVITY, EditTextActivity.class, "/qa/edit/text/page", "qa", null, -1, -2147483648));
    atlas.put("/qa/list/page", RouteMeta.build(RouteType.ACTIVITY, QAListActivity.class, "/qa/list/page", "qa", null, -1, -2147483648));
  }
}

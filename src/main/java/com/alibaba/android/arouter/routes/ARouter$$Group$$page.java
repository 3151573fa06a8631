/*
 * Fills the router's path table with the screens of the route group named page, so a path string
 * can be turned into the activity class to start. A single call to loadInto adds one entry per
 * route to the map the caller passes in, and nothing else happens. Each entry uses its path twice:
 * as the map key and as the path stored inside the RouteMeta. The class holds no state of its own,
 * so everything it knows lives in the literals of loadInto and any instance behaves the same.
 * Every route here is an activity in group page with priority -1 and extra Integer.MIN_VALUE, and
 * only five routes carry a map of typed parameter names.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dalvator.teacher.modules.coach.course.addmaterial.CourseAddMaterialActivity;
import com.dalvator.teacher.modules.coach.course.detail.CreateSeriesCourseOptActivity;
import com.dalvator.teacher.modules.coach.course.detail.SCSnapShotDetailActivity;
import com.dalvator.teacher.modules.coach.course.edit.CourseApplyFotInterActivity;
import com.dalvator.teacher.modules.coach.course.edit.CourseCreateMoreSettingActivity;
import com.dalvator.teacher.modules.coach.course.edit.TuitionFeeSettingActivity;
import com.dalvator.teacher.modules.coach.course.edit.news.CourseCreateMoreSettingNewActivity;
import com.dalvator.teacher.modules.coach.course.edit.news.CourseCreateNewActivity;
import com.dalvator.teacher.modules.coach.course.edit.news.CourseDetailNew2Activity;
import com.dalvator.teacher.modules.coach.course.edit.news.CourseEditMoreSettingNewActivity;
import com.dalvator.teacher.modules.coach.course.edit.news.CourseEditNew2Activity;
import com.dalvator.teacher.modules.coach.course.edit.news.CourseEditTimeActivity;
import com.dalvator.teacher.modules.coach.course.edit.news.CourseMaterialSelectActivity;
import com.dalvator.teacher.modules.coach.course.edit.news.CourseReportNewActivity;
import com.dalvator.teacher.modules.html.HtmlActivity;
import com.dalvator.teacher.modules.live.broadcast.SCLiveBroadCastActivity;
import com.dalvator.teacher.modules.live.videoprocess.videoplayer.SCVideoPlayerTestActivity;
import com.dalvator.teacher.modules.login.LoginActivity;
import com.dalvator.teacher.modules.main.MainActivity;
import com.dalvator.teacher.modules.management.course.CourseScheduleDetailForOtherCourseActivity;
import com.dalvator.teacher.modules.material.MaterialOutFileInputActivity;
import com.dalvator.teacher.modules.material.author.MaterialAuthorSelfHomeActivity;
import com.dalvator.teacher.modules.material.book.MaterialBookDetailActivity;
import com.dalvator.teacher.modules.material.coursefolder.MaterialCourseFolderDetailActivity;
import com.dalvator.teacher.modules.material.coursefolder.MaterialCourseFoldersActivity;
import com.dalvator.teacher.modules.material.detail.seriesdetail.MaterialSerialDetailActivity;
import com.dalvator.teacher.modules.material.detail.seriesdetail.MaterialSeriesBaseInfoEditActivity;
import com.dalvator.teacher.modules.material.detail.seriesdetail.sort.MaterialSeriesSortActivity;
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialBaseInfoEditActivity;
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialCreateActivity;
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailActivity;
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailNewActivity;
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialLessonPlanActivity;
import com.dalvator.teacher.modules.material.dirselect.MaterialDirSelectActivity;
import com.dalvator.teacher.modules.material.edit.MaterialEditActivity;
import com.dalvator.teacher.modules.material.edit.sort.MaterialEditSortActivity;
import com.dalvator.teacher.modules.material.home.MaterialHomePublicMoreActivity;
import com.dalvator.teacher.modules.material.image.MaterialImagesDetailActivity;
import com.dalvator.teacher.modules.material.image.MaterialSingleBinaryImageDetailActivity;
import com.dalvator.teacher.modules.material.image.MaterialSingleImageDetailActivity;
import com.dalvator.teacher.modules.material.list.MaterialLikeListActivity;
import com.dalvator.teacher.modules.material.localfileselect.MaterialAddLocalFileActivity;
import com.dalvator.teacher.modules.material.move.MaterialMoveActivity;
import com.dalvator.teacher.modules.material.mymaterial.MaterialFolderListActivity;
import com.dalvator.teacher.modules.material.mymaterial.SelfAllMaterialListActivity;
import com.dalvator.teacher.modules.material.pathselect.MaterialPathSelectActivity;
import com.dalvator.teacher.modules.material.search.MaterialSearchActivity;
import com.dalvator.teacher.modules.material.select.MaterialSelectCourseFolderDetailActivity;
import com.dalvator.teacher.modules.material.select.MaterialSelectCourseFoldersActivity;
import com.dalvator.teacher.modules.material.select.MaterialSelectFolderListActivity;
import com.dalvator.teacher.modules.material.select.MaterialSelectMainActivity;
import com.dalvator.teacher.modules.material.select.MaterialSelectSelectedListActivity;
import com.dalvator.teacher.modules.material.select.MaterialSelectSerialDetailActivity;
import com.dalvator.teacher.modules.material.select.MaterialSelectSingleDetailActivity;
import com.dalvator.teacher.modules.material.team.MaterialTeamDetailActivity;
import com.dalvator.teacher.modules.material.team.MaterialTeamEditActivity;
import com.dalvator.teacher.modules.material.team.MaterialTeamListActivity;
import com.dalvator.teacher.modules.material.team.MaterialTeamMemberMoreActivity;
import com.dalvator.teacher.modules.material.video.MaterialAudioPlayerActivity;
import com.dalvator.teacher.modules.material.video.MaterialVideoPlayerActivity;
import com.dalvator.teacher.modules.mine.ChangePasswordActivity;
import com.dalvator.teacher.modules.mine.ResetPasswordActivity;
import com.dalvator.teacher.modules.mine.SettingActivity;
import com.dalvator.teacher.modules.mine.about.AboutUsActivity;
import com.dalvator.teacher.modules.mine.addressbook.AddStudentFromAddressBookActivity;
import com.dalvator.teacher.modules.mine.addressbook.AddressBookActivity;
import com.dalvator.teacher.modules.mine.addressbook.detail.StudentClassSetActivity;
import com.dalvator.teacher.modules.mine.addressbook.detail.StudentInfoDetailActivity;
import com.dalvator.teacher.modules.mine.addressbook.edit.EditUserInfoActivity;
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassDetailActivity;
import com.dalvator.teacher.modules.mine.addressbook.select.UserSelectActivity;
import com.dalvator.teacher.modules.mine.addressbook.studentsearch.StudentSearchActivity;
import com.dalvator.teacher.modules.mine.device.DeviceTestingActivity;
import com.dalvator.teacher.modules.mine.device.TestHelpActivity;
import com.dalvator.teacher.modules.mine.help.AppHelpActivity;
import com.dalvator.teacher.modules.mine.invite.InviteCourseListActivity;
import com.dalvator.teacher.modules.mine.invite.InviteTeacherActivity;
import com.dalvator.teacher.modules.mine.invite.InviteUserRecordActivity;
import com.dalvator.teacher.modules.mine.invite.WithdrawDetailActivity;
import com.dalvator.teacher.modules.mine.livesetting.LiveDrawPanelSettingActivity;
import com.dalvator.teacher.modules.mine.livesetting.LiveVideoSettingActivity;
import com.dalvator.teacher.modules.mine.profile.WatermarkSetActivity;
import com.dalvator.teacher.modules.mine.self.TeacherInfoActivity;
import com.dalvator.teacher.modules.mine.self.TeacherMoreInfoActivity;
import com.dalvator.teacher.modules.org.OrgAddressBookActivity;
import com.dalvator.teacher.modules.org.TuitionAccountActivity;
import com.dalvator.teacher.modules.preview.ImageViewerActivity;
import com.dalvator.teacher.modules.roles.SwitchRolesActivity;
import com.dalvator.teacher.modules.rtmp.LiveClassRTMPActivity;
import com.dalvator.teacher.modules.tool.TeachingPlansEditorActivity;
import com.dalvator.teacher.modules.tool.video.ToolsVideoListActivity;
import com.dalvator.teacher.modules.tool.video.VideoDescriptionActivity;
import com.dalvator.teacher.modules.tool.video.VideoEdit2Activity;
import com.dalvator.teacher.modules.tool.video.VideoEditAfterActivity;
import com.dalvator.teacher.modules.tool.video.VideoManageAllVideoListActivity;
import com.dalvator.teacher.modules.tool.video.VideoManageListActivity;
import com.dalvator.teacher.modules.tool.video.VideoPlayerNewActivity;
import com.dalvator.teacher.modules.video.VideoPlayerActivity;
import com.dalvator.teacher.videoedit.VideoEditActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the library's IRouteGroup contract with no fields and no constructor logic, so
 * creating it costs nothing and loadInto can be called any number of times on any instance with
 * the same result.
 */
public class ARouter$$Group$$page implements IRouteGroup {
  /**
   * loadInto only adds entries and returns nothing. It never clears the map and never checks for
   * keys already present, so calling it again replaces each of these entries with a new, equal
   * RouteMeta and leaves entries from other groups untouched. A null map fails with
   * NullPointerException at the first put.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // RouteMeta.build takes its arguments in this order: route type, destination class, path,
    // group, parameter-type map, priority, extra. The key and the path argument are the same
    // string; lookup goes by the key, while the RouteMeta keeps the path, so editing one copy
    // alone leaves a route found under one name that reports another. A null parameter map means
    // this route declares no typed parameters.
    atlas.put("/page/about_us", RouteMeta.build(RouteType.ACTIVITY, AboutUsActivity.class, "/page/about_us", "page", null, -1, Integer.MIN_VALUE));
    // Path and class name differ in wording (mobile_address_book against AddressBook), and callers
    // reach the activity only through the exact path string, so the path is what must stay stable.
    atlas.put("/page/add_student_from_mobile_address_book", RouteMeta.build(RouteType.ACTIVITY, AddStudentFromAddressBookActivity.class, "/page/add_student_from_mobile_address_book", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/address_book", RouteMeta.build(RouteType.ACTIVITY, AddressBookActivity.class, "/page/address_book", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/apphelp", RouteMeta.build(RouteType.ACTIVITY, AppHelpActivity.class, "/page/apphelp", "page", null, -1, Integer.MIN_VALUE));
    // Paths can have more than two segments. Map keys match whole strings, so
    // /page/change/password and /page/reset/password further down are unrelated entries despite
    // sharing a prefix.
    atlas.put("/page/change/password", RouteMeta.build(RouteType.ACTIVITY, ChangePasswordActivity.class, "/page/change/password", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/class_detail_book", RouteMeta.build(RouteType.ACTIVITY, ClassDetailActivity.class, "/page/class_detail_book", "page", null, -1, Integer.MIN_VALUE));
    // The path segment coach_teaching_plans leads to TeachingPlansEditorActivity, whose package is
    // tool rather than coach; the path alone does not show where the class lives.
    atlas.put("/page/coach_teaching_plans", RouteMeta.build(RouteType.ACTIVITY, TeachingPlansEditorActivity.class, "/page/coach_teaching_plans", "page", null, -1, Integer.MIN_VALUE));
    // This edit route starts CourseEditMoreSettingNewActivity, while the two create routes below
    // split into CourseCreateMoreSettingActivity for the plain path and
    // CourseCreateMoreSettingNewActivity for the _new path. Changing which class a path starts
    // moves every caller of that path at once.
    atlas.put("/page/course/edit/more/setting", RouteMeta.build(RouteType.ACTIVITY, CourseEditMoreSettingNewActivity.class, "/page/course/edit/more/setting", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/course_add_material", RouteMeta.build(RouteType.ACTIVITY, CourseAddMaterialActivity.class, "/page/course_add_material", "page", null, -1, Integer.MIN_VALUE));
    // The path spells for_inter and the class name is used as it stands; the two strings are
    // independent, and callers must use the path exactly as written here.
    atlas.put("/page/course_apply_for_inter", RouteMeta.build(RouteType.ACTIVITY, CourseApplyFotInterActivity.class, "/page/course_apply_for_inter", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/course_create_page", RouteMeta.build(RouteType.ACTIVITY, CourseCreateNewActivity.class, "/page/course_create_page", "page", null, -1, Integer.MIN_VALUE));
    // course_details_page starts CourseDetailNew2Activity and course_edit2 on the next line starts
    // CourseEditNew2Activity, so the numbered suffix in the class name does not always appear in
    // the path.
    atlas.put("/page/course_details_page", RouteMeta.build(RouteType.ACTIVITY, CourseDetailNew2Activity.class, "/page/course_details_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/course_edit2", RouteMeta.build(RouteType.ACTIVITY, CourseEditNew2Activity.class, "/page/course_edit2", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/course_report_page", RouteMeta.build(RouteType.ACTIVITY, CourseReportNewActivity.class, "/page/course_report_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/course_schedule_detail_for_other_page", RouteMeta.build(RouteType.ACTIVITY, CourseScheduleDetailForOtherCourseActivity.class, "/page/course_schedule_detail_for_other_page", "page", null, -1, Integer.MIN_VALUE));
    // The path says snapshot_manage while the destination is SCSnapShotDetailActivity; the map
    // holds only this pairing, so the class name cannot be used to guess the path.
    atlas.put("/page/course_snapshot_manage", RouteMeta.build(RouteType.ACTIVITY, SCSnapShotDetailActivity.class, "/page/course_snapshot_manage", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/create/course/more/setting", RouteMeta.build(RouteType.ACTIVITY, CourseCreateMoreSettingActivity.class, "/page/create/course/more/setting", "page", null, -1, Integer.MIN_VALUE));
    // Differs from the path above only by the _new suffix. Both entries exist side by side, so
    // callers choose between the two activities by the exact string they pass.
    atlas.put("/page/create/course/more/setting_new", RouteMeta.build(RouteType.ACTIVITY, CourseCreateMoreSettingNewActivity.class, "/page/create/course/more/setting_new", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/create_series_course_opt", RouteMeta.build(RouteType.ACTIVITY, CreateSeriesCourseOptActivity.class, "/page/create_series_course_opt", "page", null, -1, Integer.MIN_VALUE));
    // The path carries no video prefix, yet it starts VideoDescriptionActivity from the tool video
    // package, so searching paths for video will not find this route.
    atlas.put("/page/description_page", RouteMeta.build(RouteType.ACTIVITY, VideoDescriptionActivity.class, "/page/description_page", "page", null, -1, Integer.MIN_VALUE));
    // device_setting starts DeviceTestingActivity and its _help sibling starts TestHelpActivity.
    // The two share a path prefix but are separate keys with no link between them in the map.
    atlas.put("/page/device_setting", RouteMeta.build(RouteType.ACTIVITY, DeviceTestingActivity.class, "/page/device_setting", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/device_setting_help", RouteMeta.build(RouteType.ACTIVITY, TestHelpActivity.class, "/page/device_setting_help", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/edit_course_time", RouteMeta.build(RouteType.ACTIVITY, CourseEditTimeActivity.class, "/page/edit_course_time", "page", null, -1, Integer.MIN_VALUE));
    // The double-brace form creates an anonymous HashMap subclass whose initializer puts each name
    // with an integer type code; a new map object is built on every loadInto call. This route
    // declares three parameters, and it uses the same codes for userData and mOrgId as the two
    // student routes further down, so each name is paired with the same code wherever it appears.
    atlas.put("/page/edit_profile", RouteMeta.build(RouteType.ACTIVITY, EditUserInfoActivity.class, "/page/edit_profile", "page", new HashMap<String, Integer>() {{put("userData", 10); put("isTeacher", 0); put("mOrgId", 8); }}, -1, Integer.MIN_VALUE));
    // A plain entry with no parameter map, like most routes here. Any data a caller sends goes
    // along without a type code declared in this table.
    atlas.put("/page/html", RouteMeta.build(RouteType.ACTIVITY, HtmlActivity.class, "/page/html", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/imageviewer", RouteMeta.build(RouteType.ACTIVITY, ImageViewerActivity.class, "/page/imageviewer", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/invite_teacher", RouteMeta.build(RouteType.ACTIVITY, InviteTeacherActivity.class, "/page/invite_teacher", "page", null, -1, Integer.MIN_VALUE));
    // The path contains the spelling detial, and lookup compares strings exactly, so a caller
    // writing detail would not match this entry. It starts InviteCourseListActivity.
    atlas.put("/page/invite_teacher_class_detial", RouteMeta.build(RouteType.ACTIVITY, InviteCourseListActivity.class, "/page/invite_teacher_class_detial", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/invite_teacher_user_record", RouteMeta.build(RouteType.ACTIVITY, InviteUserRecordActivity.class, "/page/invite_teacher_user_record", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/invite_teacher_withdraw_detail", RouteMeta.build(RouteType.ACTIVITY, WithdrawDetailActivity.class, "/page/invite_teacher_withdraw_detail", "page", null, -1, Integer.MIN_VALUE));
    // live_class_page starts SCLiveBroadCastActivity, and the next path, live_class_video_player,
    // starts SCVideoPlayerTestActivity; the shared prefix does not make them related entries.
    atlas.put("/page/live_class_page", RouteMeta.build(RouteType.ACTIVITY, SCLiveBroadCastActivity.class, "/page/live_class_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/live_class_video_player", RouteMeta.build(RouteType.ACTIVITY, SCVideoPlayerTestActivity.class, "/page/live_class_video_player", "page", null, -1, Integer.MIN_VALUE));
    // Both live setting routes point to activities in the mine.livesetting package, though only
    // this path ends in _page; path suffixes are not uniform across the table.
    atlas.put("/page/live_draw_panel_setting_page", RouteMeta.build(RouteType.ACTIVITY, LiveDrawPanelSettingActivity.class, "/page/live_draw_panel_setting_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/live_video_setting", RouteMeta.build(RouteType.ACTIVITY, LiveVideoSettingActivity.class, "/page/live_video_setting", "page", null, -1, Integer.MIN_VALUE));
    // local_video_player_page starts VideoPlayerNewActivity, which is a different class from the
    // ones behind videoplay and material_video_player_page. The three player routes do not share a
    // destination.
    atlas.put("/page/local_video_player_page", RouteMeta.build(RouteType.ACTIVITY, VideoPlayerNewActivity.class, "/page/local_video_player_page", "page", null, -1, Integer.MIN_VALUE));
    // login and main use short paths with no _page suffix, which shows there is no naming scheme
    // the map relies on. Any distinct string works as a key.
    atlas.put("/page/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/page/login", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/page/main", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_add_local_file_page", RouteMeta.build(RouteType.ACTIVITY, MaterialAddLocalFileActivity.class, "/page/material_add_local_file_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_audio_player_page", RouteMeta.build(RouteType.ACTIVITY, MaterialAudioPlayerActivity.class, "/page/material_audio_player_page", "page", null, -1, Integer.MIN_VALUE));
    // The single parameter mMaterialEditBean is given code 10, the same code used for userData and
    // publicMoreBean elsewhere in this table. This route is one of only five in the group that
    // declare any parameters.
    atlas.put("/page/material_base_info_edit_page", RouteMeta.build(RouteType.ACTIVITY, MaterialBaseInfoEditActivity.class, "/page/material_base_info_edit_page", "page", new HashMap<String, Integer>() {{put("mMaterialEditBean", 10); }}, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_book_detail_page", RouteMeta.build(RouteType.ACTIVITY, MaterialBookDetailActivity.class, "/page/material_book_detail_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_course_folder_detail_page", RouteMeta.build(RouteType.ACTIVITY, MaterialCourseFolderDetailActivity.class, "/page/material_course_folder_detail_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_course_folders_page", RouteMeta.build(RouteType.ACTIVITY, MaterialCourseFoldersActivity.class, "/page/material_course_folders_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_create_page", RouteMeta.build(RouteType.ACTIVITY, MaterialCreateActivity.class, "/page/material_create_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_detail_lesson_plan_page", RouteMeta.build(RouteType.ACTIVITY, MaterialLessonPlanActivity.class, "/page/material_detail_lesson_plan_page", "page", null, -1, Integer.MIN_VALUE));
    // material_detail_new_page and material_detail_page start two different classes from the same
    // singledetail package. Both remain reachable, and the one a caller gets depends only on the
    // string it passes.
    atlas.put("/page/material_detail_new_page", RouteMeta.build(RouteType.ACTIVITY, MaterialDetailNewActivity.class, "/page/material_detail_new_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_detail_page", RouteMeta.build(RouteType.ACTIVITY, MaterialDetailActivity.class, "/page/material_detail_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_dir_select_page", RouteMeta.build(RouteType.ACTIVITY, MaterialDirSelectActivity.class, "/page/material_dir_select_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_edit_page", RouteMeta.build(RouteType.ACTIVITY, MaterialEditActivity.class, "/page/material_edit_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_edit_sort_page", RouteMeta.build(RouteType.ACTIVITY, MaterialEditSortActivity.class, "/page/material_edit_sort_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_folder_list_page", RouteMeta.build(RouteType.ACTIVITY, MaterialFolderListActivity.class, "/page/material_folder_list_page", "page", null, -1, Integer.MIN_VALUE));
    // publicMoreBean is the only declared parameter. As with every parameter map here, the map is
    // built when the entry is built, not when the route is used.
    atlas.put("/page/material_home_more_page", RouteMeta.build(RouteType.ACTIVITY, MaterialHomePublicMoreActivity.class, "/page/material_home_more_page", "page", new HashMap<String, Integer>() {{put("publicMoreBean", 10); }}, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_images_detail_page", RouteMeta.build(RouteType.ACTIVITY, MaterialImagesDetailActivity.class, "/page/material_images_detail_page", "page", null, -1, Integer.MIN_VALUE));
    // This path ends in neither _page nor _list, yet it starts MaterialLikeListActivity. It is a
    // reminder that the class name and the key are kept as two separate strings.
    atlas.put("/page/material_like", RouteMeta.build(RouteType.ACTIVITY, MaterialLikeListActivity.class, "/page/material_like", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_move_page", RouteMeta.build(RouteType.ACTIVITY, MaterialMoveActivity.class, "/page/material_move_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_out_file_input_page", RouteMeta.build(RouteType.ACTIVITY, MaterialOutFileInputActivity.class, "/page/material_out_file_input_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_path_select_page", RouteMeta.build(RouteType.ACTIVITY, MaterialPathSelectActivity.class, "/page/material_path_select_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_search_page", RouteMeta.build(RouteType.ACTIVITY, MaterialSearchActivity.class, "/page/material_search_page", "page", null, -1, Integer.MIN_VALUE));
    // The material_select routes, from here through the single detail route, all start classes in
    // the material.select package. They sit apart from the material folder and detail routes with
    // similar names.
    atlas.put("/page/material_select_course_folder_detail_page", RouteMeta.build(RouteType.ACTIVITY, MaterialSelectCourseFolderDetailActivity.class, "/page/material_select_course_folder_detail_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_select_course_folders_page", RouteMeta.build(RouteType.ACTIVITY, MaterialSelectCourseFoldersActivity.class, "/page/material_select_course_folders_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_select_folder_list_page", RouteMeta.build(RouteType.ACTIVITY, MaterialSelectFolderListActivity.class, "/page/material_select_folder_list_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_select_main_page", RouteMeta.build(RouteType.ACTIVITY, MaterialSelectMainActivity.class, "/page/material_select_main_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_select_selected_list_page", RouteMeta.build(RouteType.ACTIVITY, MaterialSelectSelectedListActivity.class, "/page/material_select_selected_list_page", "page", null, -1, Integer.MIN_VALUE));
    // The path says series while the class says Serial; both strings are used exactly as written,
    // and only the path takes part in lookup.
    atlas.put("/page/material_select_series_detail_page", RouteMeta.build(RouteType.ACTIVITY, MaterialSelectSerialDetailActivity.class, "/page/material_select_series_detail_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_select_single_detail_page", RouteMeta.build(RouteType.ACTIVITY, MaterialSelectSingleDetailActivity.class, "/page/material_select_single_detail_page", "page", null, -1, Integer.MIN_VALUE));
    // This path ends in base_info_edit_page but starts MaterialSerialDetailActivity. The next
    // path, material_series_edit_page, starts MaterialSeriesBaseInfoEditActivity. The map holds
    // exactly these pairs, so a caller must choose its path by the class it wants started, not by
    // the wording of the path.
    atlas.put("/page/material_series_base_info_edit_page", RouteMeta.build(RouteType.ACTIVITY, MaterialSerialDetailActivity.class, "/page/material_series_base_info_edit_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_series_edit_page", RouteMeta.build(RouteType.ACTIVITY, MaterialSeriesBaseInfoEditActivity.class, "/page/material_series_edit_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_series_sort_page", RouteMeta.build(RouteType.ACTIVITY, MaterialSeriesSortActivity.class, "/page/material_series_sort_page", "page", null, -1, Integer.MIN_VALUE));
    // binary_image and single_image are separate keys starting separate classes from the same
    // image package, next to the multi-image route above.
    atlas.put("/page/material_single_binary_image_detail_page", RouteMeta.build(RouteType.ACTIVITY, MaterialSingleBinaryImageDetailActivity.class, "/page/material_single_binary_image_detail_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_single_image_detail_page", RouteMeta.build(RouteType.ACTIVITY, MaterialSingleImageDetailActivity.class, "/page/material_single_image_detail_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_team_detail_page", RouteMeta.build(RouteType.ACTIVITY, MaterialTeamDetailActivity.class, "/page/material_team_detail_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_team_edit_page", RouteMeta.build(RouteType.ACTIVITY, MaterialTeamEditActivity.class, "/page/material_team_edit_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_team_list_page", RouteMeta.build(RouteType.ACTIVITY, MaterialTeamListActivity.class, "/page/material_team_list_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_team_member_more_page", RouteMeta.build(RouteType.ACTIVITY, MaterialTeamMemberMoreActivity.class, "/page/material_team_member_more_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/material_video_player_page", RouteMeta.build(RouteType.ACTIVITY, MaterialVideoPlayerActivity.class, "/page/material_video_player_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/org_address_book", RouteMeta.build(RouteType.ACTIVITY, OrgAddressBookActivity.class, "/page/org_address_book", "page", null, -1, Integer.MIN_VALUE));
    // org_main_page starts TuitionAccountActivity, and tuition_fee_setting below starts a
    // different class, TuitionFeeSettingActivity, from the course edit package.
    atlas.put("/page/org_main_page", RouteMeta.build(RouteType.ACTIVITY, TuitionAccountActivity.class, "/page/org_main_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/reset/password", RouteMeta.build(RouteType.ACTIVITY, ResetPasswordActivity.class, "/page/reset/password", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/rtmp_live_course", RouteMeta.build(RouteType.ACTIVITY, LiveClassRTMPActivity.class, "/page/rtmp_live_course", "page", null, -1, Integer.MIN_VALUE));
    // select_materials_page starts CourseMaterialSelectActivity from the course edit package,
    // which is not the same screen as material_select_main_page's MaterialSelectMainActivity.
    atlas.put("/page/select_materials_page", RouteMeta.build(RouteType.ACTIVITY, CourseMaterialSelectActivity.class, "/page/select_materials_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/self_all_material_list", RouteMeta.build(RouteType.ACTIVITY, SelfAllMaterialListActivity.class, "/page/self_all_material_list", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/setting_page", RouteMeta.build(RouteType.ACTIVITY, SettingActivity.class, "/page/setting_page", "page", null, -1, Integer.MIN_VALUE));
    // This map and the one on the next line have the same two names with the same codes, but each
    // line builds its own map object, so changing one route's parameters leaves the other as it
    // is.
    atlas.put("/page/student_class_set_page", RouteMeta.build(RouteType.ACTIVITY, StudentClassSetActivity.class, "/page/student_class_set_page", "page", new HashMap<String, Integer>() {{put("userData", 10); put("mOrgId", 8); }}, -1, Integer.MIN_VALUE));
    // The same parameter set as student_class_set_page and part of edit_profile's; a change to the
    // type code of userData or mOrgId would have to be repeated at all three places to stay
    // consistent.
    atlas.put("/page/student_info_detail_page", RouteMeta.build(RouteType.ACTIVITY, StudentInfoDetailActivity.class, "/page/student_info_detail_page", "page", new HashMap<String, Integer>() {{put("userData", 10); put("mOrgId", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/page/student_search_page", RouteMeta.build(RouteType.ACTIVITY, StudentSearchActivity.class, "/page/student_search_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/switch_roles", RouteMeta.build(RouteType.ACTIVITY, SwitchRolesActivity.class, "/page/switch_roles", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/teacher_info", RouteMeta.build(RouteType.ACTIVITY, TeacherInfoActivity.class, "/page/teacher_info", "page", null, -1, Integer.MIN_VALUE));
    // teacher_material_info_page starts MaterialAuthorSelfHomeActivity from the material.author
    // package, not a class from the mine.self package used by the two teacher_info routes around
    // it.
    atlas.put("/page/teacher_material_info_page", RouteMeta.build(RouteType.ACTIVITY, MaterialAuthorSelfHomeActivity.class, "/page/teacher_material_info_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/teacher_more_info", RouteMeta.build(RouteType.ACTIVITY, TeacherMoreInfoActivity.class, "/page/teacher_more_info", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/tools_video_list_page", RouteMeta.build(RouteType.ACTIVITY, ToolsVideoListActivity.class, "/page/tools_video_list_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/tuition_fee_setting", RouteMeta.build(RouteType.ACTIVITY, TuitionFeeSettingActivity.class, "/page/tuition_fee_setting", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/user_select_page", RouteMeta.build(RouteType.ACTIVITY, UserSelectActivity.class, "/page/user_select_page", "page", null, -1, Integer.MIN_VALUE));
    // Three video edit routes lead to three different classes. VideoEdit2Activity and
    // VideoEditAfterActivity are in the tool video package, while videoedit below starts
    // VideoEditActivity from a separate videoedit package.
    atlas.put("/page/video_edit2_page", RouteMeta.build(RouteType.ACTIVITY, VideoEdit2Activity.class, "/page/video_edit2_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/video_edit_after_page", RouteMeta.build(RouteType.ACTIVITY, VideoEditAfterActivity.class, "/page/video_edit_after_page", "page", null, -1, Integer.MIN_VALUE));
    // The two video_manage paths start the all-videos and per-list classes respectively. They
    // differ only by the all_video_list segment, so a caller must pass the full path string.
    atlas.put("/page/video_manage_all_video_list_page", RouteMeta.build(RouteType.ACTIVITY, VideoManageAllVideoListActivity.class, "/page/video_manage_all_video_list_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/video_manage_list_page", RouteMeta.build(RouteType.ACTIVITY, VideoManageListActivity.class, "/page/video_manage_list_page", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/videoedit", RouteMeta.build(RouteType.ACTIVITY, VideoEditActivity.class, "/page/videoedit", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/videoplay", RouteMeta.build(RouteType.ACTIVITY, VideoPlayerActivity.class, "/page/videoplay", "page", null, -1, Integer.MIN_VALUE));
    // The entries appear in ascending path order, which only helps a reader, because lookups by
    // key do not depend on the order of the puts. Map.put keeps the last value for a key, so a
    // repeated path added anywhere in this method would replace the earlier entry with no error.
    atlas.put("/page/watermark_set", RouteMeta.build(RouteType.ACTIVITY, WatermarkSetActivity.class, "/page/watermark_set", "page", null, -1, Integer.MIN_VALUE));
  }
}

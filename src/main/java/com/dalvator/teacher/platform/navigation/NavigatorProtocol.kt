/*
 * Collects the string paths that name the app's pages in one object, so code that opens a page and
 * code that declares it can share a constant instead of repeating a literal. Each member is a
 * const val String, which makes it a compile-time constant. It may appear in annotation arguments,
 * and its text is copied into every place that uses it, so a changed value takes effect only in
 * code compiled against it. The paths are slash-separated; most begin with /page, while others
 * begin with /class, /pay, /qa, /homework, /student, /course, /search, /teacher, /tuition,
 * /assigns, /evaluation, /correct or /quickly.
 */
package com.dalvator.teacher.platform.navigation

/**
 * Holds no state or behavior, only constants, so callers write NavigatorProtocol.LOGIN_PAGE and
 * receive the inlined string.
 */
object NavigatorProtocol {
    //login and register.
    const val APP_HELP_PAGE = "/page/apphelp"
    /**
     * Renaming a constant touches only Kotlin references. Editing its string changes the path
     * itself, so any place that relies on the literal text must change with it.
     */
    const val LOGIN_PAGE = "/page/login"
    const val IMAGE_VIEWER_PAGE = "/page/imageviewer"
    const val SETTING_PAGE = "/page/setting_page"
    const val MAIN_PAGE = "/page/main"
    const val REGISTER_PAGE = "/page/register"
    const val REGISTER_USER_INFO_PAGE = "/page/registerUserInfo"

    const val USER_SELECT_PAGE = "/page/user_select_page"

    //课表
    const val CALENDAR_PAGE = "/page/calendar"
    //我的个人资料
    const val EDIT_PROFILE_PAGE = "/page/edit_profile"

    //教练超级课程表
    const val COACH_TEACHING_PLANS = "/page/coach_teaching_plans"

    //课程
    const val COURSE_EDIT_PAGE = "/page/course_edit"

    /**
     * The constant reads COURSE_EDIT_SELECT_TIME while the string reads edit_course_time, so
     * search by the string when tracing its uses outside Kotlin.
     */
    const val COURSE_EDIT_SELECT_TIME = "/page/edit_course_time"

    /**
     * 自己所有机构的课程列表
     */
    const val MORE_COURSE_PAGE = "/page/more_course"

    /**
     * 课程的详情 课程下的课节
     */
    const val COURSE_DETAIL_PAGE = "/page/course_detail"

    //显示 课程详情
    const val COURSE_DETAIL2_PAGE = "/page/course_details_page"

    /**
     * COURSE_EDIT_PAGE and COURSE_EDIT2_PAGE hold different strings (course_edit and
     * course_edit2), so they name two separate pages rather than one.
     */
    const val COURSE_EDIT2_PAGE = "/page/course_edit2"

    /**
     * 完善课程
     */
    const val COURSE_EDIT_MORE_SETTING = "/page/course/edit/more/setting"

    /**
     * 课程报告
     */
    const val COURSE_REPORT_PAGE = "/page/course_report_page"

    /**
     * 课程快照管理
     */
    const val COURSE_SNAPESHOT_MANAGE = "/page/course_snapshot_manage"

    /**
     * 课程中其他班的课程
     */
    const val COURSE_SCHEDULE_DETAIL_FOR_OTHER_PAGE = "/page/course_schedule_detail_for_other_page"

    //new course  ======== 新建系列课流程 ========
    const val NEW_COURSE_PAGE = "/page/new_course"

    const val COURSE_ADD_STUDENT_PAGE = "/page/course_add_student"

    /**
     * 创建新课程页面
     */
    const val COURSE_CREATE_PAGE = "/page/course_create_page"

    /**
     * 设置 上课缴费
     */
    const val COURSE_TUITION_FEE_SETTING = "/page/tuition_fee_setting"

    /**
     * 创建课程时的补充信息选择
     */
    const val COURSE_MORE_SETTING_WITH_COURSE_CREATE = "/page/create/course/more/setting"
    /**
     * Differs from the path above only by the _new suffix; the two stay distinct values, and the
     * older one is a prefix of this one.
     */
    const val COURSE_MORE_SETTING_WITH_COURSE_CREATE_NEW = "/page/create/course/more/setting_new"

    //在线课 web课
    const val COURSE_MORE_SETTING_WEB_COURSE_MORE_SETTING = "/page/create/course/more/web_course_more_setting"


    /**
     * 课程中的学生
     */
    const val PAGE_CLASS_COURSE_STUDENT_LIST = "/class/course/student/list"

    /**
     * 学员 添加 们
     */
    const val PAGE_COURSE_CREATE_ADD_STUDENT_LIST = "/class/course/add/student/list"

    /**
     * Sits under /class rather than /page and runs six segments, with class appearing twice.
     */
    const val PAGE_ADD_SCHEDULE_TO_CLASS_COURSE = "/class/add/schedule/to/class/course"
    const val CREATE_SERIES_COURSE_OPT_PAGE = "/page/create_series_course_opt"

    /**
     * The trailing // html is a comment on the line, not part of the string, so the value ends at
     * /page/html.
     */
    const val HTML_PAGE = "/page/html"// html
    /**
     * VIDEO_PLAY_PAGE, LOCAL_VIDEO_PLAYER_PAGE, LIVE_CLASS_VIDEOPLAYER and
     * MATERIAL_VIDEO_PLAYER_PAGE are four different strings, so none can stand in for another.
     */
    const val VIDEO_PLAY_PAGE = "/page/videoplay"
    const val VIDEO_EDIT_PAGE = "/page/videoedit"
    const val RTMP_LIVE_COURSE = "/page/rtmp_live_course"
    const val CAMERA_TEST = "/page/camera_test"
    const val VIDEO_EDIT_AFTER_PAGE = "/page/video_edit_after_page"
    const val MINE_LIVE_VIDEO_SETTING = "/page/live_video_setting"
    const val LIVE_DRAW_PANEL_SETTING_PAGE = "/page/live_draw_panel_setting_page"
    const val ORG_MAIN_PAGE = "/page/org_main_page"
    // address book
    const val ADDRESS_BOOK_PAGE = "/page/address_book"
    /**
     * The name says CLASS_DETAIL_PAGE while the string ends in class_detail_book, matching
     * ADDRESS_BOOK_PAGE above.
     */
    const val CLASS_DETAIL_PAGE = "/page/class_detail_book"
    const val STUDENT_INFO_DETAIL_PAGE = "/page/student_info_detail_page"

    //组织 address book
    const val ORG_ADDRESS_BOOK_PAGE = "/page/org_address_book"

    const val VIDEO_DESCRIPTION_PAGE = "/page/description_page"

    const val VIDEO_MANAGE_LIST_PAGE = "/page/video_manage_list_page"
    const val VIDEO_MANAGE_ALL_VIDEO_LIST_PAGE = "/page/video_manage_all_video_list_page"

    //老师基本信息详情
    const val TEACHER_MORE_INFO_PAGE = "/page/teacher_more_info"

    /**
     * Uses the /teacher group with the segments ordered as /teacher/home/page instead of the
     * /page/... form used around it.
     */
    const val TEACHER_HOME_PAGE = "/teacher/home/page"

    const val DEVICE_SETTING_PAGE = "/page/device_setting"
    const val DEVICE_SETTING_PAGE_HELP = "/page/device_setting_help"

    const val VIDEO_EDIT2_PAGE = "/page/video_edit2_page"

    const val WATERMARK_SET_PAGE = "/page/watermark_set"

    const val ABOUT_US_PAGE = "/page/about_us"

    const val LIVE_CLASS_PAGE = "/page/live_class_page"

    const val LIVE_CLASS_VIDEOPLAYER = "/page/live_class_video_player"

    const val STUDENT_CLASS_SET_PAGE = "/page/student_class_set_page"

    const val STUDENT_SEARCH_PAGE = "/page/student_search_page"

    /**
     * One of several paths ending in /page under a group other than /page, like the /student,
     * /homework, /qa and /assigns entries below.
     */
    const val EVALUATION_OF_STUDENT_PAGE = "/evaluation/student/page"
    const val TEACHER_INFO_PAGE = "/page/teacher_info"

    const val ADD_STUDENT_FROM_MOBILE_ADDRESS_BOOK = "/page/add_student_from_mobile_address_book"

    /**
     * The name starts with COURSE_ but the path starts with /student, so grouping by prefix places
     * it with the student entries.
     */
    const val COURSE_STUDENT_ONLINE_STATUS = "/student/online/status/page"
    const val STUDENT_HOMEWORK_LIST_PAGE = "/student/homework/list/page"

    //找回密码
    const val RESET_PASSWORD_PAGE = "/page/reset/password"

    const val TOOLS_VIDEO_LIST_PAGE = "/page/tools_video_list_page"

    //我的学历
    const val PAGE_MY_ACADEMIC = "/page/my/academic"

    const val SWITCH_ROLES = "/page/switch_roles"

    //总积课程表
    const val PAGE_TEACHING_COURSE_CALENDAR = "/course/teaching/calendar"

    const val QUICKLY_CREATE_CLASS = "/quickly/create/class"

    //本人所有的资料
    const val SELF_ALL_MATERIAL_LIST = "/page/self_all_material_list"

    //更多课程列表
    const val PAGE_CLASS_COURSE_MORE = "/class/course/more"

    const val PAGE_SEARCH_CLASS_COURSE = "/search/class/course/more"

    /**
     * This path and PAGE_SEARCH_CLASS_COURSE sit under /search, while
     * PAGE_SEARCH_CLASS_COURSE_EDIT below sits under /class, so the three do not share a first
     * segment.
     */
    const val PAGE_SEARCH_CLASS_COURSE_DETAIL = "/search/class/course/detail"

    //创建
    const val PAGE_SEARCH_CLASS_COURSE_EDIT = "/class/course/edit"

    //学员 课程列表
    const val PAGE_STUDENT_CLASS_COURSE_LIST = "/class/student/calss/list"

    /**
     * This value and the list path above both spell calss, so altering that spelling in either
     * changes the path itself.
     */
    const val PAGE_STUDENT_CLASS_COURSE_DETAIL = "/class/student/calss/detail"

    const val PAGE_CHANGE_PASSWORD = "/page/change/password"

    /**
     * One of five /pay paths, with PAY_ORDER_PAGE, PAY_ORDER_DETAIL_PAGE, PAY_HUMAN_REFUND and
     * PAY_REFUND_BALANCE.
     */
    const val PAY_ACCOUNTING_RULES = "/pay/accounting/rules"


    //课时订单列表
    const val PAY_ORDER_PAGE = "/pay/payOrder"
    const val PAGE_ATTENDANCE_MANAGEMENT = "/class/attendance/management"
    const val PAGE_ATTENDANCE_DETAIL = "/class/attendance/detail"

    const val ASSIGNS_HOMEWORK_PAGE = "/assigns/homework/page"

    //添加作业
    const val ASSIGNS_HOMEWORK_PAGE_NEXT = "/assigns/homework/page/next"

    //继续添加作业
    const val ASSIGNS_HOMEWORK_PAGE_NEXT2 = "/assigns/homework/page/next2"

    //作业列表
    const val COURSE_HOMEWORK_LIST_PAGE = "/homework/list/page"

    /**
     * HOMEWORK_DETAIL_PAGE and STUDENT_HOMEWORK_DETAIL_PAGE hold different paths,
     * /homework/detail/page and /student/homework/detail/page.
     */
    const val HOMEWORK_DETAIL_PAGE = "/homework/detail/page"

    //作业批改首页
    const val Correct_HOMEWORK_LIST_PAGE = "/correct/homework/list/page"

    //记录老师侧答疑的 提问列表
    const val QA_LIST_PAGE = "/qa/list/page"

    //记录老师侧答疑的 回答列表
    const val QA_Answer_PAGE = "/qa/answer/page"

    const val COURSE_SHARE_PAGE = "/course/share/page"

    //写答疑的文字
    const val QA_EDIT_TEXT_PAGE = "/qa/edit/text/page"

    const val QA_AUDIO_RECORD_PAGE = "/qa/audio/record/page"

    //答疑的详细回答列表
    const val QA_DETAIL_PAGE = "/qa/detail/page"

    const val LOCAL_VIDEO_PLAYER_PAGE = "/page/local_video_player_page"

    /**
     * Uses camelCase inside a segment (payOrderDetail) where most paths use underscores. String
     * equality is case-sensitive, so the exact case must be kept.
     */
    const val PAY_ORDER_DETAIL_PAGE = "/pay/payOrderDetail"
    //新流程学生作业详情
    const val STUDENT_HOMEWORK_DETAIL_PAGE = "/student/homework/detail/page"

    const val STUDENT_HOMEWORK_IMAGE_EDIT_PAGE = "/student/homework/img/edit"

    //邀请老师
    const val INVITE_TEACHER = "/page/invite_teacher"
    const val INVITE_WITHDRAW_DETAIL = "/page/invite_teacher_withdraw_detail"
    const val INVITE_TEACHER_USER_RECORD = "/page/invite_teacher_user_record"
    /**
     * The string spells class_detial, so any reference to this path by its text must use that
     * spelling.
     */
    const val INVITE_TEACHER_CLASS_DETAIL = "/page/invite_teacher_class_detial"

    //素材编辑
    const val MATERIAL_EDIT_PAGE = "/page/material_edit_page"

    const val COURSE_SELECT_MATERIALS_PAGE = "/page/select_materials_page"

    //个人点赞视频集合页面
    const val MATERIAL_LIKE_PAGE = "/page/material_like"

    //书搜索
    const val MATERIAL_SEARCH_PAGE = "/page/material_search_page"

    //素材目录列表
    const val MATERIAL_FOLDER_LIST_PAGE = "/page/material_folder_list_page"

    /**
     * MATERIAL_DIR_SELECT_PAGE and MATERIAL_PATH_SELECT_PAGE are separate strings, so one cannot
     * replace the other.
     */
    const val MATERIAL_DIR_SELECT_PAGE = "/page/material_dir_select_page"

    const val COURSE_ADD_MATERIAL_PAGE = "/page/course_add_material"

    //公海里面的更多
    const val MATERIAL_HOME_PUBLIC_MORE_PAGE = "/page/material_home_more_page"

    //所有的书籍
    const val MATERIAL_COURSE_FOLDERS_PAGE = "/page/material_course_folders_page"



    const val MATERIAL_MOVE_PAGE = "/page/material_move_page"

    const val MATERIAL_BOOK_DETAIL_PAGE = "/page/material_book_detail_page"

    const val MATERIAL_DETAIL_NEW_PAGE = "/page/material_detail_new_page"

    const val MATERIAL_DETAIL_LESSON_PLAN = "/page/material_detail_lesson_plan_page"

    const val MATERIAL_OUT_FILE_INPUT_PAGE = "/page/material_out_file_input_page"

    const val MATERIAL_CREATE_PAGE = "/page/material_create_page"

    const val MATERIAL_AUDIO_PLAYER_PAGE = "/page/material_audio_player_page"

    const val MATERIAL_IMAGES_DETAIL_PAGE = "/page/material_images_detail_page"

    const val MATERIAL_DETAIL_PAGE = "/page/material_detail_page"

    const val MATERIAL_AUTHOR_SELF_HOME_PAGE = "/page/teacher_material_info_page"

    const val MATERIAL_VIDEO_PLAYER_PAGE = "/page/material_video_player_page"

    //批量点评
    const val HOMEWORK_CORRECT = "/homework/correct"

    const val MATERIAL_SINGLE_IMAGE_DETAIL_PAGE = "/page/material_single_image_detail_page"

    //编辑位置 编辑/详情共用
    const val MATERIAL_PATH_SELECT_PAGE = "/page/material_path_select_page"

    //选择素材到本地文件夹界面的选课程页面
    const val MATERIAL_SELECT_COURSE_FOLDERS_PAGE = "/page/material_select_course_folders_page"

    //子系列详情
    const val MATERIAL_SELECT_SINGLE_DETAIL_PAGE = "/page/material_select_single_detail_page"
    //编辑 书籍
    const val MATERIAL_BASE_INFO_EDIT_PAGE = "/page/material_base_info_edit_page"

    //更多资料
    const val MATERIAL_TEAM_MEMBER_MORE_PAGE = "/page/material_team_member_more_page"

    //团队的详情
    const val MATERIAL_TEAM_DETAIL_PAGE = "/page/material_team_detail_page"

    //团队列表
    const val MATERIAL_TEAM_LIST_PAGE = "/page/material_team_list_page"



    //团队编辑
    const val MATERIAL_TEAM_EDIT_PAGE = "/page/material_team_edit_page"

    //创建系列 编辑/详情共用
    const val MATERIAL_SERIES_EDIT_PAGE = "/page/material_series_edit_page"
    //系列排序
    const val MATERIAL_SERIES_SORT_PAGE = "/page/material_series_sort_page"

    /**
     * Differs from MATERIAL_SINGLE_IMAGE_DETAIL_PAGE only by the binary_ segment inside the last
     * part of the path.
     */
    const val MATERIAL_SINGLE_BINARY_IMAGE_DETAIL_PAGE = "/page/material_single_binary_image_detail_page"

    //素材员的系列详情
    const val MATERIAL_SELECT_SERIES_DETAIL_PAGE = "/page/material_select_series_detail_page"
    /**
     * The name ends in DETAIL_PAGE, yet the string ends in base_info_edit_page, so code that
     * compares the value sees the edit-named path.
     */
    const val MATERIAL_SERIES_BASE_INFO_DETAIL_PAGE = "/page/material_series_base_info_edit_page"

    //已经选择的素材列表
    const val MATERIAL_SELECT_SELECTED_LIST_PAGE = "/page/material_select_selected_list_page"

    //素材的选择主界面
    const val MATERIAL_SELECT_MAIN_PAGE = "/page/material_select_main_page"
    //本地文件夹界面的文件夹列表页面
    const val MATERIAL_SELECT_FOLDER_LIST_PAGE = "/page/material_select_folder_list_page"

    /**
     * MATERIAL_EDIT_SORT_PAGE and MATERIAL_SERIES_SORT_PAGE are two distinct sort paths.
     */
    const val MATERIAL_EDIT_SORT_PAGE ="/page/material_edit_sort_page"

    //添加本地文件显示
    const val MATERIAL_ADD_LOCAL_FILE_PAGE = "/page/material_add_local_file_page"
    //添加本地 选择课程目录
    const val MATERIAL_COURSE_FOLDER_DETAIL_PAGE = "/page/material_course_folder_detail_page"
    //添加本地 选择课程目录（加载）选择课程
    const val MATERIAL_SELECT_COURSE_FOLDER_DETAIL_PAGE = "/page/material_select_course_folder_detail_page"

    //机构家校经
    const val TUITION_ACCOUNT_PAGE = "/tuition/account"

    //退款审核
    const val PAY_HUMAN_REFUND = "/pay/human/refund"

    //余额退款
    const val PAY_REFUND_BALANCE = "/pay/refund/balance"

    /**
     * Members are independent constants whose order has no effect, so a new path can go anywhere
     * in the object as long as its string differs from the others.
     */
    const val COURSE_APPLY_FOR_INTER = "/page/course_apply_for_inter"

}

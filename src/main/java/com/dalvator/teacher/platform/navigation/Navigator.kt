/*
 * Gathers the app's screen transitions into one stateless singleton: each method turns its
 * arguments into extras and starts one page. Most methods build an ARouter route from a path
 * string, attach typed extras with the with* calls and call navigation, so the target page is
 * found by path at runtime rather than checked at compile time. The methods at the end instead
 * build an explicit Intent for a named Activity class and call startActivity. Extra keys are
 * case-sensitive strings that must match what each target page reads, and their spelling varies
 * from page to page. Two methods pass data through static members of the target page before
 * navigating. The live-class entry runs checkPermission, which checks camera and microphone
 * permission before it opens the device test page or the live page.
 */
package com.dalvator.teacher.platform.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.KV
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.coach.bean.CourseCreateIntentBean
import com.dalvator.teacher.modules.coach.bean.CourseCreateIntentNewBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.StudentOnlineStatusBean
import com.dalvator.teacher.modules.homeworknew.HomeworkImgIntentBean
import com.dalvator.teacher.modules.homeworknew.bean.SHomeworkImgIntentBean
import com.dalvator.teacher.modules.material.bean.Filters
import com.dalvator.teacher.modules.material.bean.MaterialEditBean
import com.dalvator.teacher.modules.material.bean.MaterialHomeTabMoreBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamUserBean
import com.dalvator.teacher.modules.material.home.MaterialHomePublicMoreActivity
import com.dalvator.teacher.modules.material.team.MaterialTeamMemberMoreActivity
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.device.DeviceTestingActivity
import com.dalvator.teacher.utils.CheckPermissionUtils
import com.lahm.library.EasyProtectorLib
import com.yanzhenjie.permission.AndPermission

/**
 * 统一管理顶层页面导航
 */
object Navigator {

    /**
     * 主页面
     */
    fun showMainActivity(activity: Activity) {
        // Opens the page registered under this path with no extras; because the path is a plain
        // string, a typo or an unregistered path shows up only at runtime.
        ARouter.getInstance().build("/page/main").navigation(activity)
    }

    fun showLoginActivity(activity: Activity) {
        // Bare route with no extras, the same pattern as the main page.
        ARouter.getInstance().build("/page/login").navigation(activity)
    }

    fun showSwitchRolesActivity(activity: Activity) {
        // Role switch page, opened with no extras.
        ARouter.getInstance().build("/page/switch_roles").navigation(activity)
    }

    fun showRegisterActivity(activity: Activity) {
        // Registration page, opened with no extras.
        ARouter.getInstance().build("/page/register").navigation(activity)
    }

    /**
     * 单个作业批改
     */
    fun showCorrectHomeworkActivity(activity: Activity, requestCode: Int = -1, urls: ArrayList<String> = arrayListOf(), from: Int = 1) {
        // navigation(activity, requestCode) starts the page for a result when requestCode is zero
        // or more, so the caller's onActivityResult gets it under that code. With the default -1
        // the page is started without expecting a result.
        ARouter.getInstance().build("/homework/correct").apply {
            // The url list is attached under initializerPath only when it has entries, so with the
            // default empty list the page finds no such key at all, rather than an empty list.
            if (urls.isNotEmpty()) withStringArrayList("initializerPath", urls)
            // from is always sent, and is 1 when the caller gives none.
            withInt("from", from)
        }.navigation(activity, requestCode)
    }

    /**
     * 教学方案编辑
     */
    fun showTeachingPlansEditorActivity(context: Context) {
        // Accepts any Context; ARouter adds FLAG_ACTIVITY_NEW_TASK itself when the context is not
        // an Activity, so this can be called from a non-Activity context.
        ARouter.getInstance().build("/page/coach_teaching_plans").navigation(context)
    }

    /**
     * 课程设置
     */
    fun showCourseMoreSettingNewActivity(context: Activity, courseScheduleId: String?) {
        // This overload takes a schedule id and opens the edit-settings route. The overload of the
        // same name that takes a CourseCreateIntentNewBean opens a different route, so the page
        // that appears depends on the argument type. A null id is handed to withString unchanged.
        ARouter.getInstance().build("/page/course/edit/more/setting")
                .withString("course_Schedule_Id", courseScheduleId)
                .navigation(context)
    }

    /**
     * 课程排期
     */
    fun showCourseMoreSettingWithCourseCreateActivity(context: Activity, courseCreateIntentBean: CourseCreateIntentBean) {
        // The whole creation bean goes as one Parcelable under course_create_bean, and the target
        // reads it back with the same key.
        ARouter.getInstance().build("/page/create/course/more/setting")
                .withParcelable("course_create_bean", courseCreateIntentBean)
                .navigation(context)
    }

    /**
     * 课程排期
     */
    fun showCourseMoreSettingNewActivity(mActivity: Activity, courseCreateIntentBean: CourseCreateIntentNewBean) {
        // Uses the same course_create_bean key as the method above but targets the setting_new
        // route with another bean type, so the key alone does not tell the two payloads apart.
        ARouter.getInstance().build("/page/create/course/more/setting_new")
                .withParcelable("course_create_bean", courseCreateIntentBean)
                .navigation(mActivity)
    }

    /**
     * 创建课程
     */
    fun showCourseCreateNewActivity(activity: Activity, balance: Double, videoPricePerMinutes: Double, audioPricePerMinutes: Double, isForSelf: Boolean = true) {
        // The three amounts travel as doubles. isForSelf defaults to true, so a caller creating a
        // course for someone else must pass false explicitly.
        ARouter.getInstance().build("/page/course_create_page")
                .withDouble("key_user_balance", balance)
                .withDouble("key_video_price_per_minute", videoPricePerMinutes)
                .withDouble("key_audio_price_per_minute", audioPricePerMinutes)
                .withBoolean("key_is_create_for_self", isForSelf)
                .navigation(activity)
    }

    /**
     * 更多课程页面
     */
    fun showMoreCourseActivity(activity: Activity) {
        // This overload opens the route with no type. The overload taking typeOfCourse, further
        // down, bypasses ARouter and starts MoreCourseActivity by class.
        ARouter.getInstance().build("/page/more_course").navigation(activity)
    }

    /**
     * 素材Tab更多页面
     */
    fun showMaterialHomePublicMoreActivity(activity: Activity, bean: MaterialHomeTabMoreBean, filters: Filters?) {
        // The filters are not put into the route's extras but stored in a static member of
        // MaterialHomePublicMoreActivity, so this assignment must run before navigation. The value
        // stays set after the page closes and is replaced by the next call, including by null.
        MaterialHomePublicMoreActivity.filter = filters
        // Only the tab bean travels as an extra, a Parcelable under publicMoreBean.
        ARouter.getInstance().build("/page/material_home_more_page")
                .withParcelable("publicMoreBean", bean).navigation(activity)
    }

    /**
     * 排期编辑
     */
    fun showCourseEdit2Activity(activity: Activity, courseScheduleId: String, courseTitle: String) {
        // This three-argument form sends no course_is_past key. The four-argument overload near
        // the end of the object opens the same route and adds that key, so here the page sees the
        // key absent.
        ARouter.getInstance().build("/page/course_edit2")
                .withString("course_Schedule_Id", courseScheduleId)
                .withString("course_title", courseTitle)
                .navigation(activity)
    }

    /**
     * 申请上下线
     */
    fun showCourseApplyForInterActivity(activity: Activity, courseScheduleId: String) {
        // Most schedule pages read the id under course_Schedule_Id, but this route uses camel-case
        // courseScheduleId. Bundle keys are case-sensitive, so the spelling must match the page
        // exactly.
        ARouter.getInstance().build("/page/course_apply_for_inter")
                .withString("courseScheduleId",courseScheduleId)
                .navigation(activity)
    }

    /**
     * 排期详情
     */
    fun showCourseDetail2Activity(activity: Activity, courseScheduleId: String, courseTitle: String) {
        // Like the edit route, this three-argument form omits course_is_past, and the
        // four-argument overload below adds it on the same path.
        ARouter.getInstance().build("/page/course_details_page")
                .withString("course_Schedule_Id", courseScheduleId)
                .withString("course_title", courseTitle)
                .navigation(activity)
    }

    /**
     * 双师教学（代课鉴权成功后）-排期
     */
    fun showCourseDetailByDoubleTeacherCourseActivity(activity: Activity, courseScheduleId: String) {
        // Sends only the schedule id, with the same key spelling as the detail and edit routes.
        ARouter.getInstance().build("/page/course_schedule_detail_for_other_page")
                .withString("course_Schedule_Id", courseScheduleId)
                .navigation(activity)
    }

    /**
     * 课程报告页面
     */
    fun showCourseReportActivity(activity: Activity, courseScheduleId: String, courseTitle: String) {
        // Same two extras as the detail page, on the report route.
        ARouter.getInstance().build("/page/course_report_page")
                .withString("course_Schedule_Id", courseScheduleId)
                .withString("course_title", courseTitle)
                .navigation(activity)
    }

    /**
     * 班级详情（By 通讯录）
     */
    fun showClassDetailActivity(activity: Activity, orgId: String, classId: String, className: String? = null) {
        // className defaults to null and is passed on as a null string extra. orgId goes under
        // key_org_id, the key that the student search route also uses.
        ARouter.getInstance().build("/page/class_detail_book")
                .withString("class_id",classId)
                .withString("class_name",className)
                .withString("key_org_id", orgId)
                .navigation(activity)
    }

    /**
     * 通讯录页面
     */
    fun showAddressBookActivity(activity: Activity) {
        // Contact list page, opened with no extras.
        ARouter.getInstance().build("/page/address_book").navigation(activity)
    }

    /**
     * 编辑资料（查看资料）
     */
    fun showEditProfileActivity(activity: Activity, orgId: String, bean: ContactBean, isTeacher: Boolean) {
        // The contact bean travels as a Parcelable under userData, with the organisation id under
        // mOrgId. The student detail and class-set routes below reuse both keys.
        ARouter.getInstance().build("/page/edit_profile")
                .withParcelable("userData", bean)
                .withString("mOrgId", orgId)
                .withBoolean("isTeacher", isTeacher)
                .navigation(activity)
    }

    /**
     * 学员详情
     */
    fun showStudentInfoDetailActivity(activity: Activity, orgId: String, bean: ContactBean) {
        // Same payload as the profile page, without the isTeacher flag.
        ARouter.getInstance().build("/page/student_info_detail_page")
                .withParcelable("userData", bean)
                .withString("mOrgId", orgId)
                .navigation(activity)
    }

    /**
     * 学员调班页面
     */
    fun showStudentClassSetActivity(activity: Activity, bean: ContactBean, orgId: String) {
        // The argument order differs from the two methods above (bean before orgId), but the
        // extras and their keys are the same.
        ARouter.getInstance().build("/page/student_class_set_page")
                .withParcelable("userData", bean)
                .withString("mOrgId", orgId)
                .navigation(activity)
    }

    /**
     * 课表水印设置
     */
    fun showWatermarkSetActivity(activity: Activity) {
        // Watermark setting page, opened with no extras.
        ARouter.getInstance().build("/page/watermark_set").navigation(activity)
    }

    /**
     * 设备检测页面
     * @param activity
     * @param fromPage 1 ：直接开课，2：我的-> 设置
     */
    fun showDeviceSettingActivity(activity: Activity, fromPage: Int, courseId: String? = null, courseScheduleId: String? = null, classType: Int = 0) {
        // All four extras are always written: null ids go in as null strings and classType
        // defaults to 0. The schedule key here is course_schedule_Id, with a lower-case s and an
        // upper-case I; the live and RTMP routes use that spelling too, but the schedule detail
        // routes do not. checkPermission calls this method with
        // DeviceTestingActivity.TYPE_OF_ENTRY_LIVE as fromPage.
        ARouter.getInstance().build("/page/device_setting")
                .withString("course_id", courseId)
                .withString("course_schedule_Id", courseScheduleId)
                .withInt("course_type", classType)
                .withInt("from_page", fromPage)
                .navigation(activity)
    }


    /**
     * 设备检测帮助页面
     * @param activity
     */
    fun showDeviceSettingHelpActivity(activity: Activity) {
        // Help page for the device test, opened with no extras.
        ARouter.getInstance().build("/page/device_setting_help")
                .navigation(activity)
    }

    /**
     * 教师信息页面（老师认证-基本资料）
     */
    fun showTeacherInfoActivity(activity: Activity) {
        // Basic profile step of teacher verification, with no extras.
        ARouter.getInstance().build("/page/teacher_info").navigation(activity)
    }

    /**
     * 教师信息更多页面（老师认证-完善资料）
     */
    fun showTeacherMoreInfoActivity(activity: Activity) {
        // Follow-up profile step, also with no extras.
        ARouter.getInstance().build("/page/teacher_more_info").navigation(activity)
    }

    /**
     * 我的素材（所有文件夹列表）
     */
    fun showSelfAllMaterialListActivity(activity: Activity) {
        // Uses the same route as showMaterialFolderListActivity but sends no dir_id or dir_title,
        // so the page receives neither extra.
        ARouter.getInstance().build("/page/material_folder_list_page").navigation(activity)
    }

    /**
     * 喜欢的素材
     */
    fun showMaterialLikeListActivity(activity: Activity,type : Int,userId:String) {
        // type goes under type_key as an int and userId under user_id_key. These keys differ from
        // the plain user_id key that showMaterialAuthorSelfHomeActivity sends.
        ARouter.getInstance().build("/page/material_like")
                .withInt("type_key",type)
                .withString("user_id_key",userId)
                .navigation(activity)
    }

    /**
     * 进入直播
     */
    fun showLiveClassAndCheckPermission(activity: Activity, courseId: String, courseScheduleId: String, classType: Int = 0) {
        // Does not navigate directly. All live entry goes through checkPermission, which can open
        // the device test page, open the live page, start a system permission request or build the
        // settings dialog.
        checkPermission(activity, courseId, courseScheduleId, classType)
    }

    /**
     * 现场直播测试推流
     */
    fun showLiveTestVideoPlayerActivity(activity: Activity) {
        // Test stream player page, opened with no extras.
        ARouter.getInstance().build("/page/live_class_video_player").navigation(activity)
    }

    fun showLiveClassRTMPActivity(activity: Activity, courseId: String, scheduleId: String) {
        // Sends the course and schedule ids under the same keys as showLiveBroadCastActivity. It
        // sends no course_type extra and runs no permission check first.
        ARouter.getInstance().build("/page/rtmp_live_course")
                .withString("course_id", courseId)
                .withString("course_schedule_Id", scheduleId)
                .navigation(activity)
    }


    private fun checkPermission(activity: Activity, courseId: String, courseScheduleId: String, classType: Int) {
        // Both permissions are read once, before any request. These two values choose the first
        // branch, and they are also the values the callbacks below log, even after the user has
        // answered the request.
        val mCameraPermission = AndPermission.hasPermissions(activity, "android.permission.CAMERA")
        val mMicPermission = AndPermission.hasPermissions(activity, "android.permission.RECORD_AUDIO")
        Logger.d("[Live_checkPermission]   mCameraPermission = $mCameraPermission  , mMicPermission =  $mMicPermission")
        // checkCameraLevel runs whenever the camera is already granted, whether or not the
        // microphone is, and before any navigation.
        if (mCameraPermission) {
            CheckPermissionUtils.checkCameraLevel(activity)
        }
        // Fast path when both permissions are already held: the page opens synchronously inside
        // this call. Example: classType 1 with the key_is_jump_device_check2 flag false still goes
        // straight to the live page, while classType 0 with the flag false opens the device test
        // page.
        if (mCameraPermission && mMicPermission) {
            // The KV flag defaults to false, so on a device that has never stored it the device
            // test always comes first, unless classType is 1.
            if (KV.get("key_is_jump_device_check2", false) || classType == 1) {
                showLiveBroadCastActivity(activity, courseId, courseScheduleId, classType)
            } else {
                // The ids and classType are forwarded as extras together with the live entry type.
                showDeviceSettingActivity(activity, DeviceTestingActivity.TYPE_OF_ENTRY_LIVE, courseId, courseScheduleId, classType)
            }
        } else {
            // Otherwise both permissions are requested together. start() launches the request and
            // this method returns at once, so any navigation in this branch happens later, inside
            // onGranted or onDenied.
            AndPermission.with(activity)
                    .runtime()
                    .permission("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
                    .onGranted {
                        // Logs the values captured before the request, not the current state.
                        Logger.d("[Live_checkPermission]  onGranted  mCameraPermission = $mCameraPermission  , mMicPermission =  $mMicPermission")
                        // Permission state is read again here instead of being taken from the
                        // callback, and both permissions must be held to go on.
                        val cameraGranted = AndPermission.hasPermissions(activity, "android.permission.CAMERA")
                        val micGranted = AndPermission.hasPermissions(activity, "android.permission.RECORD_AUDIO")
                        if (cameraGranted && micGranted) {
                            // Unlike the fast path above, only the stored flag skips the device
                            // test here; classType 1 on its own does not.
                            if (KV.get("key_is_jump_device_check2", false)) {
                                showLiveBroadCastActivity(activity, courseId, courseScheduleId, classType)
                            } else {
                                showDeviceSettingActivity(activity, DeviceTestingActivity.TYPE_OF_ENTRY_LIVE, courseId, courseScheduleId, classType)
                            }
                        } else {
                            Logger.d("[Live_checkPermission]  onGranted  but  mCameraPermission = $mCameraPermission  , mMicPermission =  $mMicPermission")
                            // 模拟器上权限检测不可靠，直接放行
                            if (EasyProtectorLib.checkIsRunningInEmulator(activity.applicationContext) { }) {
                                Logger.d("[Live_checkPermission]     isRunningInEmulator ")
                                if (KV.get("key_is_jump_device_check2", false)) {
                                    showLiveBroadCastActivity(activity, courseId, courseScheduleId, classType)
                                } else {
                                    showDeviceSettingActivity(activity, DeviceTestingActivity.TYPE_OF_ENTRY_LIVE, courseId, courseScheduleId, classType)
                                }
                            } else {
                                // On a device that is not an emulator, with a permission still
                                // missing, the user gets the settings dialog instead of any page.
                                showPermissionDeniedDialog(activity)
                            }
                        }
                    }
                    .onDenied {
                        Logger.d("[Live_checkPermission]  onDenied  mCameraPermission = $mCameraPermission  , mMicPermission =  $mMicPermission")
                        // onDenied applies the same emulator fallback as onGranted, so on an
                        // emulator a refusal still leads to a page. Elsewhere it ends at the
                        // dialog.
                        if (EasyProtectorLib.checkIsRunningInEmulator(activity.applicationContext) { }) {
                            Logger.d("[Live_checkPermission]     isRunningInEmulator ")
                            if (KV.get("key_is_jump_device_check2", false)) {
                                showLiveBroadCastActivity(activity, courseId, courseScheduleId, classType)
                            } else {
                                showDeviceSettingActivity(activity, DeviceTestingActivity.TYPE_OF_ENTRY_LIVE, courseId, courseScheduleId, classType)
                            }
                        } else {
                            showPermissionDeniedDialog(activity)
                        }
                    }
                    .start()
        }
    }

    /**
     * Public, so callers can open the live page directly, which skips both the permission check
     * and the device test. Inside this object it is reached only through checkPermission.
     */
    fun showLiveBroadCastActivity(activity: Activity, courseId: String, courseScheduleId: String, classType: Int) {
        ARouter.getInstance().build("/page/live_class_page")
                .withString("course_id", courseId)
                .withString("course_schedule_Id", courseScheduleId)
                .withInt("course_type", classType)
                .navigation(activity)
    }

    private fun showPermissionDeniedDialog(activity: Activity) {
        // Builds the dialog with a cancel action that does nothing and an OK action that opens the
        // app's permission settings through AndPermission, using request code 0.
        TwoButtonDialog(
                activity = activity,
                title = "提示",
                message = "请您开启麦克风和摄像头权限，若已经开启，请尝试再次进入",
                cancelText = "取消",
                okText = "前往设置页面",
                cancelOnTouchOutside = true,
                onCancel = {},
                onOk = { AndPermission.with(activity).runtime().setting().start(0) }
        )
    }

    /**
     * 课程添加素材（课节，二级页面）
     * type = 0: 全部，1：我的，2：团队
     */
    fun showCourseAddMaterialActivity(activity: Activity, type: Int) {
        // The material type int goes under material_type; its allowed values are listed in the
        // comment above.
        ARouter.getInstance().build("/page/course_add_material")
                .withInt("material_type", type)
                .navigation(activity)
    }

    /**
     * 素材详情（文档/图片）
     */
    fun showMaterialDetailActivity(activity: Activity, materialId: String, isCanEdit : Boolean = false) {
        // isCanEdit travels under is_can_edit and is false unless the caller says otherwise.
        ARouter.getInstance().build("/page/material_detail_new_page")
                .withString("material_id", materialId)
                .withBoolean("is_can_edit", isCanEdit)
                .navigation(activity)
    }


    /**
     * 教案预览
     */
    fun showMaterialLessonPlanActivity(activity: Activity, materialId: String, pageId: String) {
        // The material id and the page id are both sent as strings.
        ARouter.getInstance().build("/page/material_detail_lesson_plan_page")
                .withString("material_id", materialId)
                .withString("page_id", pageId)
                .navigation(activity)
    }

    /**
     * 搜索页面
     */
    fun showMaterialSearchActivity(activity: Activity) {
        // Opens search with no extras.
        ARouter.getInstance().build("/page/material_search_page").navigation(activity)
    }


    /**
     * 书籍素材详情（图书/习题）
     */
    fun showMaterialBookDetailActivity(activity: Activity, materialId: String,rawMaterialId : String, isCanEdit : Boolean = false) {
        // The book id goes under material_book_id, not under material_id as on the other material
        // detail routes. The raw material id goes alongside it under material_raw_id.
        ARouter.getInstance().build("/page/material_book_detail_page")
                .withString("material_book_id", materialId)
                .withString("material_raw_id", rawMaterialId)
                .navigation(activity)
    }

    /**
     * 多张图片浏览
     */
    fun showMaterialImagesDetailActivity(activity: Activity, materialId: String, isCanEdit: Boolean = false) {
        // Multi-image viewer; the material id is its only extra.
        ARouter.getInstance().build("/page/material_images_detail_page")
                .withString("material_id", materialId)
                .navigation(activity)
    }

    /**
     * 单张图片浏览
     */
    fun showMaterialSingleImageDetailActivity(activity: Activity, materialId: String, isCanEdit: Boolean = false) {
        // Single-image viewer, keyed by material_id like the multi-image one.
        ARouter.getInstance().build("/page/material_single_image_detail_page")
                .withString("material_id", materialId)
                .navigation(activity)
    }

    /**
     * 作业本地图片浏览
     */
    fun showMaterialSingleBinaryImageDetailActivity(activity: Activity, fileUrl: String) {
        // Takes a file url under file_url rather than a material id.
        ARouter.getInstance().build("/page/material_single_binary_image_detail_page")
                .withString("file_url", fileUrl)
                .navigation(activity)
    }

    /**
     * 视频详情
     */
    fun showMaterialVideoPlayerDetailActivity(activity: Activity, materialId: String, isCanEdit: Boolean = false) {
        // Video player route; it sends the edit flag alongside the id.
        ARouter.getInstance().build("/page/material_video_player_page")
                .withString("material_id", materialId)
                .withBoolean("is_can_edit", isCanEdit)
                .navigation(activity)
    }

    /**
     * 音频详情
     */
    fun showMaterialAudioPlayerDetailActivity(activity: Activity, materialId: String, isCanEdit: Boolean = false) {
        // Audio player route, with the id under material_id.
        ARouter.getInstance().build("/page/material_audio_player_page")
                .withString("material_id", materialId)
                .navigation(activity)
    }

    /**
     * 选择素材-单个素材详情
     */
    fun showMaterialSelectSingleDetailActivity(activity: Activity, materialId: String) {
        // Part of the material selection flow; only the id is sent.
        ARouter.getInstance().build("/page/material_select_single_detail_page")
                .withString("material_id", materialId)
                .navigation(activity)
    }

    /**
     * 添加本地文件
     */
    fun showMaterialAddLocalFileActivity(activity: Activity) {
        // Local file picker page, opened with no extras.
        ARouter.getInstance().build("/page/material_add_local_file_page").navigation(activity)
    }

    /**
     * 素材编辑（在文件夹中）
     */
    fun showMaterialEditActivity(activity: Activity, materialId: String) {
        // Editing inside a folder needs only the material id. The full edit bean goes through
        // showMaterialBaseInfoEditActivity instead.
        ARouter.getInstance().build("/page/material_edit_page")
                .withString("material_id", materialId)
                .navigation(activity)
    }

    /**
     * 编辑排序页面
     */
    fun showMaterialEditSortActivity(activity: Activity) {
        // Sort editing page, opened with no extras.
        ARouter.getInstance().build("/page/material_edit_sort_page").navigation(activity)
    }

    /**
     * 系列素材排序
     */
    fun showMaterialSeriesSortActivity(activity: Activity) {
        // Series sort page, opened with no extras.
        ARouter.getInstance().build("/page/material_series_sort_page").navigation(activity)
    }

    /**
     * 系列素材详情
     */
    fun showMaterialSerialDetailActivity(activity: Activity,materialSerialId:String, isFromSelf :Boolean = false) {
        // The series id goes under materialSerialID in this exact spelling, which the selection
        // detail route below shares. isFromSelf defaults to false.
        ARouter.getInstance().build("/page/material_series_base_info_edit_page")
                .withString("materialSerialID",materialSerialId)
                .withBoolean("isFromSelf",isFromSelf)
                .navigation(activity)
    }

    /**
     * 选择素材-系列素材详情页
     */
    fun showMaterialSelectSerialDetailActivity(activity: Activity,materialSerialId:String) {
        // Selection-side series detail; it sends the id under the same materialSerialID key.
        ARouter.getInstance().build("/page/material_select_series_detail_page")
                .withString("materialSerialID",materialSerialId)
                .navigation(activity)
    }

    /**
     * 创建系列课程（创建和添加）中间页面
     */
    fun showCreateSeriesCourseOptActivity(activity: Activity) {
        ARouter.getInstance().build("/page/create_series_course_opt").navigation(activity)
    }

    /**
     * 修改上课时间
     */
    fun showEditCourseTime(activity: Activity, courseScheduleId: String) {
        // Uses the camel-case courseScheduleId key, like the apply-for-online route.
        ARouter.getInstance().build("/page/edit_course_time")
                .withString("courseScheduleId", courseScheduleId)
                .navigation(activity)
    }

    /**
     * 关于我们
     */
    fun showAboutUsActivity(activity: Activity) {
        ARouter.getInstance().build("/page/about_us").navigation(activity)
    }

    /**
     * 我的素材：排期文件列表
     */
    fun showMaterialCourseFoldersActivity(activity: Activity) {
        ARouter.getInstance().build("/page/material_course_folders_page").navigation(activity)
    }

    /**
     * 我的素材：排期文件夹详情
     */
    fun showMaterialCourseFolderDetailActivity(activity: Activity, courseScheduleId: String,courseScheduleTitle : String) {
        // The schedule folder id and title go under the snake-case keys course_schedule_id and
        // course_schedule_title.
        ARouter.getInstance().build("/page/material_course_folder_detail_page")
                .withString("course_schedule_id", courseScheduleId)
                .withString("course_schedule_title", courseScheduleTitle)
                .navigation(activity)
    }

    /**
     * 文件夹详情 （我的素材）
     */
    fun showMaterialFolderListActivity(activity: Activity, dirId: String, dirTitile: String) {
        // Same route as showSelfAllMaterialListActivity, here with a folder id and title;
        // dirTitile is sent under dir_title.
        ARouter.getInstance().build("/page/material_folder_list_page")
                .withString("dir_id", dirId)
                .withString("dir_title", dirTitile)
                .navigation(activity)
    }

    /**
     * 文件夹详情 （选择素材）
     */
    fun showMaterialSelectFolderListActivity(activity: Activity, dirId: String, dirTitile: String,isFromEditCoursePage : Boolean = false) {
        // Selection counterpart of the folder list. It uses the same dir keys plus
        // isFromEditCoursePage, which defaults to false and is also sent by the other selection
        // routes below.
        ARouter.getInstance().build("/page/material_select_folder_list_page")
                .withString("dir_id", dirId)
                .withString("dir_title", dirTitile)
                .withBoolean("isFromEditCoursePage", isFromEditCoursePage)
                .navigation(activity)
    }

    /**
     * 我的素材：移动
     */
    fun showMaterialMoveActivity(activity: Activity) {
        ARouter.getInstance().build("/page/material_move_page").navigation(activity)
    }

    /**
     * 文件夹列表选择
     */
    fun showMaterialDirSelectActivity(activity: Activity) {
        ARouter.getInstance().build("/page/material_dir_select_page").navigation(activity)
    }

    /**
     * 公共H5页面
     */
    fun showH5Activity(activity: Activity, url: String, title : String, canShare : Boolean = false,shareMessage:String? = null) {
        // Title and url use the upper-case keys KEY_TITLE and KEY_URL, while the share extras use
        // lower-case names. shareMessage may be null, and canShare defaults to false.
        ARouter.getInstance().build("/page/html")
                .withString("KEY_TITLE", title)
                .withString("KEY_URL", url)
                .withBoolean("key_can_share",canShare)
                .withString("key_share_message",shareMessage)
                .navigation(activity)
    }

    /**
     * 团队列表
     */
    fun showMaterialTeamListActivity(activity: Activity) {
        ARouter.getInstance().build("/page/material_team_list_page").navigation(activity)
    }

    /**
     * 团队编辑创建
     */
    fun showMaterialTeamEditActivity(activity: Activity, isNewTeam: Boolean,teamId : String = "") {
        // isNewTeam and teamId are both always sent; when the caller omits teamId, the parameter's
        // default is sent under team_id.
        ARouter.getInstance().build("/page/material_team_edit_page")
                .withBoolean("is_new_team",isNewTeam)
                .withString("team_id",teamId)
                .navigation(activity)
    }

    /**
     * 团队详情
     */
    fun showMaterialTeamDetailActivity(activity: Activity,teamId:String,teamTitle:String) {
        // Team id and title travel as two string extras.
        ARouter.getInstance().build("/page/material_team_detail_page")
                .withString("team_id",teamId).withString("team_title",teamTitle)
                .navigation(activity)
    }

    /**
    团队成员的更多跳转
     */
    fun showMaterialTeamMemberMoreActivity(activity: Activity,list :List<MaterialTeamUserBean>) {
        // The member list does not travel in the route extras. It is handed to
        // MaterialTeamMemberMoreActivity through setMemData before navigation, so that call must
        // stay first.
        MaterialTeamMemberMoreActivity.setMemData(list)
        ARouter.getInstance().build("/page/material_team_member_more_page")
                .navigation(activity)
    }

    /**
     * 创建素材-类型中转
     * resType 0：文件夹、1：图片、2：文档、3：音频、4：视频、5：系列素材、6：团队
     */
    fun showMaterialCreateActivity(activity: Activity, resType : Int,resPath : String? = null) {
        // resPath may be null and is passed on as it is; the resType values are listed above.
        ARouter.getInstance().build("/page/material_create_page")
                .withString("res_path",resPath)
                .withInt("res_type",resType)
                .navigation(activity)
    }

    /**
     * 工具箱-我的视频列表（含视频功能）
     */
    fun showToolsVideoListActivity(activity: Activity) {
        ARouter.getInstance().build("/page/tools_video_list_page").navigation(activity)
    }

    /**
     * 视频管理列表
     * @param activity
     */
    fun showVideoManageListActivity(activity: Activity) {
        ARouter.getInstance().build("/page/video_manage_list_page").navigation(activity)
    }

    /**
     * 所有视频列表(云端和本地)
     */
    fun showAllVideoListActivity(activity: Activity,isLocal :Boolean) {
        // isLocal is sent under is_local_list.
        ARouter.getInstance().build("/page/video_manage_all_video_list_page").withBoolean("is_local_list",isLocal).navigation(activity)
    }

    /**
     * 视频功能简介页
     */
    fun showVideoDescriptionActivity(activity: Activity) {
        ARouter.getInstance().build("/page/description_page").navigation(activity)
    }

    /**
     * 视频编辑（单个视频）
     */
    fun showVideoEditAfterActivity(activity: Activity,materialId : String) {
        // The parameter is named materialId but is sent under key_file_path.
        ARouter.getInstance().build("/page/video_edit_after_page")
                .withString("key_file_path",materialId)
                .navigation(activity)
    }

    /**
     * 播放本地视频
     */
    fun showLocalVideoPlayerActivity(activity: Activity,videoPath : String,isLocalFile : Boolean = true,mVideoName :String? = "",mVideoTime : String? = "",mIsShowVideoInfo : Boolean = true,mFromType : Int = 1,isShowSaveToLocal : Boolean = true) {
        // Every option is always sent, and the defaults fill in any the caller omits: a local
        // file, info shown, save-to-local shown and from type 1. Name and time may be null and
        // then go in as null strings. The keys mix camel case (isLocalFile, videoName) with snake
        // case.
        ARouter.getInstance().build("/page/local_video_player_page")
                .withString("video_path",videoPath)
                .withBoolean("isLocalFile",isLocalFile)
                .withString("videoName",mVideoName)
                .withString("video_time",mVideoTime)
                .withBoolean("is_show_video_info",mIsShowVideoInfo)
                .withInt("key_from_type",mFromType)
                .withBoolean("key_is_show_save_to_local",isShowSaveToLocal)
                .navigation(activity)
    }

    /**
    * 我的素材：从文件系统添加
    */
    fun showMaterialOutFileInputActivity(activity: Activity, intent : Intent) {
        // The caller's whole Intent is forwarded as one Parcelable extra under data_intent, so the
        // target gets the Intent itself rather than fields copied out of it.
        ARouter.getInstance().build("/page/material_out_file_input_page")
                .withParcelable("data_intent",intent)
                .navigation(activity)
    }


    /**
    * 素材筛选
    */
    fun showMaterialPathSelectActivity(activity: Activity) {
        ARouter.getInstance().build("/page/material_path_select_page").navigation(activity)
    }

    /**
    * 素材选择
    */
    fun showMaterialSelectMainActivity(activity: Activity, isFromEditCoursePage : Boolean = false) {
        // isFromEditCoursePage defaults to false.
        ARouter.getInstance().build("/page/material_select_main_page")
                .withBoolean("isFromEditCoursePage",isFromEditCoursePage)
                .navigation(activity)
    }

    /**
    * 选择用户
    */
    fun showUserSelectActivity(activity: Activity) {
        ARouter.getInstance().build("/page/user_select_page").navigation(activity)
    }

    /**
     * 已选素材
     */
    fun showMaterialSelectSelectedListMainActivity(activity: Activity) {
        ARouter.getInstance().build("/page/material_select_selected_list_page").navigation(activity)
    }


    /**
     * 素材系列编辑页面
     */
    fun showMaterialSeriesBaseInfoEditActivity(activity: Activity) {
        ARouter.getInstance().build("/page/material_series_edit_page").navigation(activity)
    }

    /**
     * 我的素材选择排期列表
     */
    fun showMaterialSelectCourseFoldersActivity(activity: Activity, isFromEditCoursePage : Boolean = false) {
        // Sends the same isFromEditCoursePage flag as the other selection routes.
        ARouter.getInstance().build("/page/material_select_course_folders_page")
                .withBoolean("isFromEditCoursePage",isFromEditCoursePage)
                .navigation(activity)
    }

    /**
     * 我的素材选择排期文件夹内的文件列表
     */
    fun showMaterialSelectCourseFolderDetailActivity(activity: Activity, courseScheduleId: String,courseScheduleTitle : String,isFromEditCoursePage : Boolean = false) {
        // Schedule id and title use the same snake-case keys as the non-selection folder detail
        // route, plus the edit-page flag.
        ARouter.getInstance().build("/page/material_select_course_folder_detail_page")
                .withString("course_schedule_id", courseScheduleId)
                .withString("course_schedule_title", courseScheduleTitle)
                .withBoolean("isFromEditCoursePage",isFromEditCoursePage)
                .navigation(activity)
    }

    /**
     * 素材编辑
     */
    fun showMaterialBaseInfoEditActivity(activity: Activity, editBean :MaterialEditBean) {
        // The edit bean goes as one Parcelable under mMaterialEditBean.
        ARouter.getInstance().build("/page/material_base_info_edit_page")
                .withParcelable("mMaterialEditBean",editBean)
                .navigation(activity)
    }

    /**
     *视频播放
     */
    fun showVideoPlayerActivity(activity: Activity, url: String, useCache: Boolean = false) {
        // useCache defaults to false and is sent under use_cache.
        ARouter.getInstance().build("/page/videoplay")
                .withString("play_url", url)
                .withBoolean("use_cache", useCache)
                .navigation(activity)
    }

    /**
     *视频剪辑
     */
    fun showVideoEditActivity(activity: Activity, videoPaths: ArrayList<String>) {
        // The list of paths goes as a string ArrayList under video_path.
        ARouter.getInstance().build("/page/videoedit")
                .withStringArrayList("video_path", videoPaths)
                .navigation(activity)
    }

    /**
     *小助手
     */
    fun showAppHelpActivity(activity: Activity) {
        ARouter.getInstance().build("/page/apphelp").navigation(activity)
    }

    /**
     * 视频剪辑 2
     */
    fun showVideoEdit2Activity(activity: Activity, filePath: String, isSingleFile:Boolean, isFromVideoManager : Boolean = false) {
        // file_path, is_single_file and is_from_video_manager are all sent; the last one defaults
        // to false.
        ARouter.getInstance().build("/page/video_edit2_page")
                .withString("file_path", filePath)
                .withBoolean("is_single_file", isSingleFile)
                .withBoolean("is_from_video_manager", isFromVideoManager)
                .navigation(activity)
    }

    /**
     * 我的邀请页面
     */
    fun showMyInviteActivity(activity: Activity) {
        ARouter.getInstance().build("/page/invite_teacher").navigation(activity)
    }

    /**
     * 我的邀请明细列表页面
     */
    fun showMyInviteUserRecordActivity(activity: Activity, inviteCode :String) {
        // The invite code is sent under inviteCode.
        ARouter.getInstance().build("/page/invite_teacher_user_record").withString("inviteCode",inviteCode).navigation(activity)
    }

    /**
     * 我的邀请班级明细页面
     */
    fun showMyInviteClassDetailActivity(activity: Activity) {
        ARouter.getInstance().build("/page/invite_teacher_class_detial").navigation(activity)
    }

    /**
     * 显示整个设置页面
     */
    fun showSettingActivity(activity: Activity) {
        ARouter.getInstance().build("/page/setting_page").navigation(activity)
    }

    /**
     * 视频直播设置
     */
    fun showLiveVideoActivity(activity: Activity) {
        ARouter.getInstance().build("/page/live_video_setting").navigation(activity)
    }

    /**
     * 收益记录详情页面
     */
    fun showWithdrawDetailActivity(activity: Activity) {
        ARouter.getInstance().build("/page/invite_teacher_withdraw_detail").navigation(activity)
    }

    /**
     * 我的学员搜索
     */
    fun showStudentSearchActivity(activity: Activity,orgId : String) {
        // The organisation id goes under key_org_id, matching showClassDetailActivity.
        ARouter.getInstance().build("/page/student_search_page").withString("key_org_id",orgId).navigation(activity)
    }

    /**
     * 排期快照管理
     */
    fun showCourseSnapShotManageActivity(activity: Activity,courseScheduleId : String) {
        // The schedule id is sent in lower case, as course_schedule_id.
        ARouter.getInstance().build("/page/course_snapshot_manage").withString("course_schedule_id",courseScheduleId).navigation(activity)
    }

    /**
     * 设置学费页面
     */
    fun showTuitionFeeSettingActivity(activity: Activity,isNewCourse : Boolean,courseScheduleId : String,courseCount : Int,courseId :String = "",defaultPrice:Float = -1f) {
        // The price goes as a float under course_default_price, and is -1f when the caller passes
        // none. The lesson count goes under key_course_count, and the schedule id under
        // course_Schedule_Id.
        ARouter.getInstance().build("/page/tuition_fee_setting").withBoolean("is_new_course",isNewCourse).withString("course_Schedule_Id",courseScheduleId).withInt("key_course_count",courseCount).withFloat("course_default_price",defaultPrice).navigation(activity)
    }

    /**
     * 老师个人主页
     */
    fun showTeacherHomePageActivity(activity: Activity,teacherId:String) {
        // The teacher id is the only extra.
        ARouter.getInstance().build("/teacher/home/page").withString("teacherId",teacherId).navigation(activity)
    }

    /**
     * 快速创建班级
     */
    fun showQuicklyCreateClassActivity(activity: Activity,courseScheduleId:String) {
        // Uses the course_Schedule_Id spelling of the schedule pages.
        ARouter.getInstance().build("/quickly/create/class").withString("course_Schedule_Id",courseScheduleId).navigation(activity)
    }

    /**
     * 机构收费账户
     * type 1 : 教培机构入口  。 2、我的入口
     */
    fun showTuitionAccountActivity(activity: Activity,type : Int) {
        // type goes under key_type; its meanings are listed above.
        ARouter.getInstance().build("/page/org_main_page").withInt("key_type",type).navigation(activity)
    }

    /**
     * 机构层级通讯录
     */
    fun showOrgAddressBookActivity(activity: Activity) {
        ARouter.getInstance().build("/page/org_address_book").navigation(activity)
    }

    /**
     * 获取分享内容
     */
    fun showCourseShareActivity(activity: Activity,courseScheduleId : String) {
        ARouter.getInstance().build("/course/share/page").withString("course_schedule_id",courseScheduleId).navigation(activity)
    }

    /**
     * 直播画板配置
     */
    fun showLiveDrawPanelSettingActivity(activity: FragmentActivity) {
        // Takes a FragmentActivity, which is still an Activity, so navigation works as in the
        // other methods.
        ARouter.getInstance().build("/page/live_draw_panel_setting_page").navigation(activity)
    }

    /**
     * 从手机通讯录加好友
     */
    fun showAddStudentFromAddressBookActivity(activity: FragmentActivity) {
        ARouter.getInstance().build("/page/add_student_from_mobile_address_book").navigation(activity)
    }

    /**
     * 发布作业
     */
    fun showAssignsHomeworkActivity(activity: Activity,courseScheduleId : String?) {
        // courseScheduleId may be null and is passed through to course_schedule_id.
        ARouter.getInstance().build("/assigns/homework/page").withString("course_schedule_id",courseScheduleId).navigation(activity)
    }

    /**
     * 发布作业填写内容
     */
    fun showAssignsHomeworkNextPageActivity(activity: Activity,courseScheduleId : String,remarkContent : String,imgList:ArrayList<HomeworkImgIntentBean>) {
        // The remark text and image beans travel together. The image list is sent as a Parcelable
        // ArrayList under img_data_list, the key the preview route below also uses.
        ARouter.getInstance().build("/assigns/homework/page/next")
                .withString("course_schedule_id",courseScheduleId)
                .withString("homework_remark_content",remarkContent)
                .withParcelableArrayList("img_data_list",imgList)
                .navigation(activity)
    }

    /**
     * 作业预览页面
     */
    fun showAssignsHomeworkNext2PageActivity(activity: Activity,remarkContent : String,imgList:ArrayList<HomeworkImgIntentBean>) {
        // The preview gets the same remark and image keys but no schedule id.
        ARouter.getInstance().build("/assigns/homework/page/next2")
                .withString("homework_remark_content",remarkContent)
                .withParcelableArrayList("img_data_list",imgList)
                .navigation(activity)
    }

    /**
     * 作业列表
     */
    fun showHomeworkListPageActivity(activity: Activity) {
        ARouter.getInstance().build("/homework/list/page").navigation(activity)
    }

    /**
     * 学员端的作业列表（老师端）
     */
    fun showStudentHomeworkListPageActivity(activity: Activity,homeworkId : String,homeworkName : String) {
        // Homework id and name use key_-prefixed keys.
        ARouter.getInstance().build("/student/homework/list/page")
                .withString("key_homework_id",homeworkId)
                .withString("key_homework_name",homeworkName)
                .navigation(activity)
    }
    /**
     * 作业详情页面
     */
    fun showStudentHomeworkDetailPageActivity(activity: Activity,homeworkId : String,userId : String) {
        // Homework and user ids use the plain keys homework_id and user_id, unlike the
        // key_-prefixed keys of the list page above.
        ARouter.getInstance().build("/student/homework/detail/page")
                .withString("homework_id",homeworkId)
                .withString("user_id",userId)
                .navigation(activity)
    }


    /**
     * 作业画笔批改页面
     */
    fun showImageEditPageActivity(activity: Activity, arrayOfUrl : ArrayList<SHomeworkImgIntentBean>, homeworkId : String, userId: String) {
        // The homework id key is spelled Key_homework_id with a capital K, while the user id key
        // is key_user_id. The correction list route below sends the same three extras.
        ARouter.getInstance().build("/student/homework/img/edit")
                .withParcelableArrayList("all_img_url", arrayOfUrl)
                .withString("Key_homework_id",homeworkId)
                .withString("key_user_id", userId)
                .navigation(activity)
    }

    /**
     * 作业批改列表
     */
    fun showCorrectHomeworkPageActivity(activity: Activity, arrayOfUrl : ArrayList<SHomeworkImgIntentBean>, homeworkId : String, userId: String) {
        ARouter.getInstance().build("/correct/homework/list/page")
                .withParcelableArrayList("all_img_url", arrayOfUrl)
                .withString("Key_homework_id",homeworkId)
                .withString("key_user_id", userId)
                .navigation(activity)
    }

    /**
     * 作业详情页面
     */
    fun showHomeworkDetailActivity(activity: Activity,homeworkId : String) {
        // Sends only homework_id.
        ARouter.getInstance().build("/homework/detail/page").withString("homework_id",homeworkId).navigation(activity)
    }

    /**
     * 评价学员
     */
    fun showEvaluationOFStudentActivity(activity: Activity,studentId : String,courseScheduleId :String,userName : String,isShowCourseReport : Boolean) {
        // This ARouter route is separate from showEvaluationOfStudentActivity near the end. That
        // method's name differs from this one only in the case of OF, and it starts
        // EvaluationOfStudentActivity by class.
        ARouter.getInstance().build("/evaluation/student/page")
                .withString("target_user_id",studentId)
                .withString("course_schedule_id",courseScheduleId)
                .withString("target_user_name",userName)
                .withBoolean("is_show_course_report",isShowCourseReport)
                .navigation(activity)
    }


    /**
     * 答疑首页
     */
    fun showQAListActivity(activity: Activity) {
        ARouter.getInstance().build("/qa/list/page").navigation(activity)
    }

    /**
     * 答疑详情
     */
    fun showQADetailActivity(activity: Activity,qaId : String) {
        // The question id goes under key_qa_id, a key shared by the detail and answer routes.
        ARouter.getInstance().build("/qa/detail/page").withString("key_qa_id",qaId).navigation(activity)
    }

    /**
     * 答疑回答页面
     */
    fun showQAAnswerActivity(activity: Activity,qaId : String) {
        ARouter.getInstance().build("/qa/answer/page").withString("key_qa_id",qaId).navigation(activity)
    }

    /**
     * 语音回答页面
     */
    fun showAudioRecordActivity(activity: Activity,from:Int) {
        // from goes under key_from_page, as on the text editing route.
        ARouter.getInstance().build("/qa/audio/record/page").withInt("key_from_page",from).navigation(activity)
    }

    /**
     * 文字编辑页面
     */
    fun showEditTextActivity(activity: Activity,from :Int) {
        ARouter.getInstance().build("/qa/edit/text/page").withInt("key_from_page",from).navigation(activity)
    }

    /**
     * 素材作者主页（暂无跳转）
     */
    fun showMaterialAuthorSelfHomeActivity(activity: Activity,userId :String,userName : String) {
        // Sends user_id and user_name.
        ARouter.getInstance().build("/page/teacher_material_info_page")
                .withString("user_id", userId)
                .withString("user_name", userName)
                .navigation(activity)
    }

    /**
     * 我的教学档案
     */
    fun showMyAcademicActivity(activity: Activity) {
        ARouter.getInstance().build("/page/my/academic")
                .navigation(activity)
    }

    /**
     * 学员上下线信息
     */
    fun showCourseStudentOnlineStatusActivity(activity: Activity,scheduleId : String,allParticipant : ArrayList<StudentOnlineStatusBean>) {
        // The participant list goes as a Parcelable ArrayList under all_user_data.
        ARouter.getInstance().build("/student/online/status/page")
                .withString("schedule_id",scheduleId)
                .withParcelableArrayList("all_user_data",allParticipant)
                .navigation(activity)
    }

    /**
     * 修改密码页面（发送验证码页面）
     */
    fun changePasswordActivity(activity: Activity,phoneNumber :String,isResetPassowrd:Boolean) {
        // isResetPassowrd is sent under key_is_reset_password, and the phone number key is shared
        // with resetPasswordActivity.
        ARouter.getInstance().build("/page/change/password")
                .withString("key_phone_number",phoneNumber)
                .withBoolean("key_is_reset_password",isResetPassowrd)
                .navigation(activity)
    }

    /**
     * 重置密码页面
     */
    fun resetPasswordActivity(activity: Activity,phoneNumber :String,vCode : String) {
        // The code goes under key_v_code, next to the same phone number key.
        ARouter.getInstance().build("/page/reset/password")
                .withString("key_phone_number",phoneNumber)
                .withString("key_v_code",vCode)
                .navigation(activity)
    }

    // 图片预览
    fun showImageViewerActivity(activity: Activity, imageList: ArrayList<String>, optionsCompat: ActivityOptionsCompat) {
        // The image list is wrapped in its own Bundle, stored under the key bundle, so the viewer
        // must read that Bundle first and then imageList from it.
        val bundle = Bundle()
        bundle.putStringArrayList("imageList", imageList)
        // withOptionsCompat attaches the caller's ActivityOptionsCompat, such as a shared-element
        // transition, to the start.
        ARouter.getInstance().build("/page/imageviewer")
                .withOptionsCompat(optionsCompat)
                .withBundle("bundle", bundle)
                .navigation(activity)
    }

    /**
     * 更多课程页面 进入
     */
    fun showClassCourseMorew(activity: Activity, isMySelf: Boolean){
        // is_self_course carries isMySelf.
        ARouter.getInstance().build("/class/course/more")
                .withBoolean("is_self_course",isMySelf)
                .navigation(activity)
    }

    /**
     * 班级课程搜索
     */
    fun showSearchClassCourse(activity: Activity){
        ARouter.getInstance().build("/search/class/course/more")
                .navigation(activity)
    }

    /**
     * 班级课程详情
     * @param classCourseID 班课课程的ID
     * @param teachingMethod 班课教学方式
     */
    fun showClassCourseDetailPage(activity: Activity, classCourseID: String, teachingMethod: String) {
        // Builds no route of its own; it opens the class course edit route with the id as
        // courseId.
        showClassCourseEdit(activity, classCourseID)
    }

    /**
     * 班课课程 - 添加学生的列表
     */
    fun showAddCourseStudentPage(activity: Activity) {
        ARouter.getInstance().build("/class/course/add/student/list").navigation(activity)
    }

    /**
     * 班课课程-如何添加新排期
     * @param courseName 班课名字
     * @param courseId 班课ID
     */
    fun showAddScheduleToClassCoursePage(activity: Activity, courseName: String, courseId: String) {
        // courseId and courseName are sent as two string extras.
        ARouter.getInstance().build("/class/add/schedule/to/class/course")
                .withString("courseId", courseId)
                .withString("courseName", courseName)
                .navigation(activity)
    }

    /**
     * 班课课程-班课课程编辑
     * @param classCourseID 班课课程ID
     */
    fun showClassCourseEdit(activity: Activity, classCourseID: String) {
        // The student list, student class list and add-schedule routes use this same courseId key.
        ARouter.getInstance().build("/class/course/edit")
                .withString("courseId", classCourseID)
                .navigation(activity)
    }

    /**
     * 班课课程-学员列表
     * @param classCourseID 班课课程ID
     */
    fun showClassCourseStudentList(activity: Activity, classCourseID: String) {
        ARouter.getInstance().build("/class/course/student/list")
                .withString("courseId", classCourseID)
                .navigation(activity)
    }

    /**
     *  日历
     */
    fun showCalendarPage(activity: Activity){
        // Calendar route, opened with no extras; showCalendarActivity below opens CalendarActivity
        // by class.
        ARouter.getInstance().build("/course/teaching/calendar")
                .navigation(activity)
    }


    /**
     * 学生的班级列表 - 班课课程
     */
    fun showStudentClassListPage(activity: Activity, classCourseId: String) {
        ARouter.getInstance().build("/class/student/calss/list")
                .withString("courseId", classCourseId)
                .navigation(activity)
    }


    /**
     * 考勤管理
     */
    fun showAttendanceManagement(activity: Activity) {
        ARouter.getInstance().build("/class/attendance/management").navigation(activity)
    }

    /**
     * 考勤详情
     * @param courseScheduleId 排期ID
     */
    fun showAttendanceDetail(activity: Activity, courseScheduleId: String) {
        // The schedule id goes under course_schedule_id, in lower case here.
        ARouter.getInstance().build("/class/attendance/detail").withString("course_schedule_id", courseScheduleId).navigation(activity)
    }

    /**
     * 排期详情（带是否已结束）
     */
    fun showCourseDetail2Activity(activity: Activity, courseScheduleId: String, courseTitle: String, isCoursePast: Boolean) {
        // Same route and keys as the three-argument overload, plus course_is_past. Kotlin picks
        // between the two overloads by argument count.
        ARouter.getInstance().build("/page/course_details_page")
                .withString("course_Schedule_Id", courseScheduleId)
                .withString("course_title", courseTitle)
                .withBoolean("course_is_past", isCoursePast)
                .navigation(activity)
    }

    /**
     * 排期编辑（带是否已结束）
     */
    fun showCourseEdit2Activity(activity: Activity, courseScheduleId: String, courseTitle: String, isCoursePast: Boolean) {
        // Same relation to the three-argument edit overload: the path is identical and
        // course_is_past is added.
        ARouter.getInstance().build("/page/course_edit2")
                .withString("course_Schedule_Id", courseScheduleId)
                .withString("course_title", courseTitle)
                .withBoolean("course_is_past", isCoursePast)
                .navigation(activity)
    }

    /**
     * 更多课程页面：排课课程或往期课程
     */
    fun showMoreCourseActivity(activity: Activity, typeOfCourse: Int) {
        // Bypasses ARouter. An explicit Intent names MoreCourseActivity, and the type travels
        // under that class's own TYPE_OF_COURSE constant, so the key and the target stay tied to
        // that class.
        activity.startActivity(Intent(activity, com.dalvator.teacher.modules.coach.course.MoreCourseActivity::class.java)
                .putExtra(com.dalvator.teacher.modules.coach.course.MoreCourseActivity.TYPE_OF_COURSE, typeOfCourse))
    }

    /**
     * 创建课程：0 多次课，1 即时课，2 公开课
     */
    fun showCourseCreateActivity(activity: Activity, courseType: Int, isFromCalendarPage: Boolean = false) {
        // Both extras use constants declared on CourseCreateActivity; isFromCalendarPage defaults
        // to false.
        activity.startActivity(Intent(activity, com.dalvator.teacher.modules.coach.course.edit.CourseCreateActivity::class.java)
                .putExtra(com.dalvator.teacher.modules.coach.course.edit.CourseCreateActivity.KEY_CREATE_COURSE_TYPE, courseType)
                .putExtra(com.dalvator.teacher.modules.coach.course.edit.CourseCreateActivity.IS_FROM_CALENDAR_PAGE, isFromCalendarPage))
    }

    /**
     * 创建课程引导
     */
    fun showCourseCreateGuideActivity(activity: Activity) {
        // Started by class, with no extras.
        activity.startActivity(Intent(activity, com.dalvator.teacher.modules.coach.course.create.CourseCreateGuideActivity::class.java))
    }

    /**
     * 排课日历
     */
    fun showCalendarActivity(context: Context) {
        // Accepts any Context, so FLAG_ACTIVITY_NEW_TASK is added. Android requires that flag when
        // an activity is started from a context that is not an Activity.
        context.startActivity(Intent(context, com.dalvator.teacher.modules.coach.calendar.CalendarActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * 学员的课程列表（已结束、未结束）
     */
    fun showStudentCourseListActivity(activity: Activity, userName: String?, userId: String?, schoolName: String?, gradeName: String?, imageUrl: String?) {
        // All five values may be null, and they are put as extras under
        // StudentCourseListActivity's own key constants.
        activity.startActivity(Intent(activity, com.dalvator.teacher.modules.mine.addressbook.course.StudentCourseListActivity::class.java)
                .putExtra(com.dalvator.teacher.modules.mine.addressbook.course.StudentCourseListActivity.USER_NAME, userName)
                .putExtra(com.dalvator.teacher.modules.mine.addressbook.course.StudentCourseListActivity.USER_ID, userId)
                .putExtra(com.dalvator.teacher.modules.mine.addressbook.course.StudentCourseListActivity.USER_SCHOOL_NAME, schoolName)
                .putExtra(com.dalvator.teacher.modules.mine.addressbook.course.StudentCourseListActivity.USER_GRADE_NAME, gradeName)
                .putExtra(com.dalvator.teacher.modules.mine.addressbook.course.StudentCourseListActivity.USER_IMAGE_URL, imageUrl))
    }

    /**
     * 评价学员的一节课
     */
    fun showEvaluationOfStudentActivity(activity: Activity, userName: String?, studentId: String?, schoolName: String?, gradeName: String?, imageUrl: String?, courseData: com.dalvator.teacher.modules.mine.addressbook.detail.CourseSchedule) {
        // Explicit-Intent form keyed by EvaluationOfStudentActivity's constants; courseData is put
        // as a single extra under COURSE_DATA.
        activity.startActivity(Intent(activity, com.dalvator.teacher.modules.mine.addressbook.evaluate.EvaluationOfStudentActivity::class.java)
                .putExtra(com.dalvator.teacher.modules.mine.addressbook.evaluate.EvaluationOfStudentActivity.USER_NAME, userName)
                .putExtra(com.dalvator.teacher.modules.mine.addressbook.evaluate.EvaluationOfStudentActivity.USER_ID, studentId)
                .putExtra(com.dalvator.teacher.modules.mine.addressbook.evaluate.EvaluationOfStudentActivity.USER_SCHOOL_NAME, schoolName)
                .putExtra(com.dalvator.teacher.modules.mine.addressbook.evaluate.EvaluationOfStudentActivity.USER_GRADE_NAME, gradeName)
                .putExtra(com.dalvator.teacher.modules.mine.addressbook.evaluate.EvaluationOfStudentActivity.USER_IMAGE_URL, imageUrl)
                .putExtra(com.dalvator.teacher.modules.mine.addressbook.evaluate.EvaluationOfStudentActivity.COURSE_DATA, courseData))
    }

    /**
     * 课程学生信息
     */
    fun showCourseStudentInfoActivity(activity: Activity, bean: com.dalvator.teacher.modules.coach.bean.CourseStudentInfoBean) {
        // Uses the string key userData rather than a constant. The contact pages use that same key
        // for a ContactBean, though the bean type here is different.
        activity.startActivity(Intent(activity, com.dalvator.teacher.modules.coach.course.edit.CourseStudentInfoActivity::class.java)
                .putExtra("userData", bean))
    }

}

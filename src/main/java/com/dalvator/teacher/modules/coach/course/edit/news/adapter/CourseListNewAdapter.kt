/*
 * Turns a mixed list of course items into RecyclerView rows by choosing a row type from each
 * item's runtime class, then building and filling the matching holder. Each row passes through
 * three steps. getItemViewTypes tests the item's class and returns a CourseViewType constant.
 * onCreateVH inflates the layout for that constant and wraps it in its holder. onBindVH tests the
 * holder's class and hands it the same item, cast to the type that holder expects. The three
 * chains must stay in step, because a class missing from one of them either lands on the empty
 * placeholder or fails its cast at bind time. The constructor flags reach only the student row
 * holder; every other holder gets just its view and the adapter.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.CourseStudentFooterBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentTitleBean
import com.dalvator.teacher.modules.coach.bean.OnlineItem
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.teacher.modules.coach.bean.SimpleThreeItem
import com.dalvator.teacher.modules.coach.bean.SimpleTwoItem
import com.dalvator.teacher.modules.coach.bean.StudentItem
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

/**
 * The list is typed as Any because rows of many unrelated classes share one adapter, and only each
 * element's runtime class decides what the row shows. The flags are vals that are read only when a
 * student row holder is created, so every student row from one adapter gets the same settings. By
 * default the delete and phone views are shown, the checkbox and parent views are hidden, isClosed
 * is true, no selection callback is set, and the delete icon is icon_student_delete.
 */
class CourseListNewAdapter(context: Context, list: List<Any>,
                           val isShowDeleteView: Boolean = true,
                           val isShowCheckboxView: Boolean = false,
                           val isShowPhoneView: Boolean = true,
                           val onChangeSelectCallBack: ((OutClassParticipantBean) -> Unit)? = null,
                           val deleteIconResource: Int = R.drawable.icon_student_delete,
                           val isShowParentView: Boolean = false,
                           val isClosed: Boolean = true) :
    BaseAdapter(list, context) {
    /**
     * Builds the holder for a type that getItemViewTypes produced. Each case inflates one layout
     * and passes parent only for layout params. attachToRoot is false because RecyclerView
     * attaches the view itself. Every case, else included, returns a newly built holder, so this
     * override never returns null even though its signature allows it.
     */
    override fun onCreateVH(
        parent: ViewGroup,
        viewType: Int,
        isItem: Boolean
    ): RecyclerView.ViewHolder? {
        // Matching is by constant value. getItemViewTypes can also return
        // COURSE_VIEW_TYPE_ENTRY_LIVE_CLASS and COURSE_VIEW_TYPE_Empty, which no case here names.
        // Unless their values coincide with a listed constant, they reach the else case.
        when (viewType) {
            CourseViewType.COURSE_VIEW_TYPE_ADD_MAIN_TEACHER -> {
                // Reached for CourseAddMainTeacherData items. Like almost every case here, the
                // holder gets only the inflated view and this adapter.
                return CourseAddMainTeacherViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.include_course_add_main_teacher, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_COURSE_INFO -> {
                // Reached for CourseEditInfoData items. CourseDetailInfoData maps to a separate
                // type, COURSE_VIEW_TYPE_COURSE_INFO_DETAIL, whose holder and layout differ.
                return CourseEditCourseInfoViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_edit_course_info, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_COURSE_MORE_SETTING -> {
                return CourseMoreSettingViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_more_setting, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_APPLY_FOR_ATTENDING -> {
                return CourseApplyForAttendingViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_apply_for_attending, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_PUBLIC_MODE -> {
                return CoursePubicModeViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_public_mode, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_RECORD_VIDEO -> {
                return CourseRecordVideoViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_record_video, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_SCREENSHOT_MANAGER -> {
                return CourseScreenShotManagerViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_screenshot_manager, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_MATERIAL_MANAGER -> {
                return CourseMaterialManagerViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_material_manager, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_ADD_STUDENT -> {
                // Reached for CourseAddStudentData. CourseAddStudentNewData uses its own type,
                // COURSE_VIEW_TYPE_ADD_STUDENT_NEW, handled further down.
                return CourseAddStudentViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_add_student, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_ALL_STUDENT_TITLE -> {
                return CourseAllStudentTitleHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_all_student_title, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_ALL_STUDENT_FOOTER -> {
                return CourseAllStudentFooterHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_all_student_footer, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_STUDENT_ITEM -> {
                // The only holder that receives the adapter's flags, callback, icon and isClosed.
                // Two item classes reach it: ContactBean and OutClassParticipantBean both map to
                // COURSE_VIEW_TYPE_STUDENT_ITEM. Any change to how student rows look per screen
                // therefore goes through these constructor arguments rather than through the item
                // data.
                return CourseStudentItemViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_student, parent, false),
                    this,
                    isShowDeleteView,
                    isShowCheckboxView,
                    isShowPhoneView,
                    onChangeSelectCallBack,
                    deleteIconResource,
                    isShowParentView,
                    isClosed
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_STUDENT_PINYIN -> {
                // Reached for CourseStudentPinYinData items. In the bind chain these sit among the
                // student rows.
                return CourseStudentPinYinViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_student_pinyin, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_COURSE_REPORT -> {
                return CourseReportViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_report, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_COURSE_INFO_DETAIL -> {
                return CourseInfoViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_detail_info, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_COURSE_DETAIL_MATERIAL -> {
                return CourseDetailMaterialManagerViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.include_course_detail_material_manager, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_COURSE_REPORT_ITEM_TITLE -> {
                return CourseReportItemTitleViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_report_item_title, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_COURSE_REPORT_BLOCK_ITEM -> {
                // One holder serves three item classes, SimpleTwoItem, SimpleThreeItem and
                // OnlineItem, all mapped to COURSE_VIEW_TYPE_COURSE_REPORT_BLOCK_ITEM. That is why
                // onBindVH passes it the item without a cast.
                return CourseStatisticsViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_statistics_list, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_COURSE_REPORT_ITEM_FOOTER -> {
                return CourseReportItemFooterViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_report_item_total, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_COURSE_REPORT_BLOCK_DESC -> {
                return CourseReportBlockDescViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_report_block_description, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_COURSE_REPORT_BLOCK_TYPE -> {
                // Reached only for CourseReportBlockTypeCount3 items, which onBindVH casts back to
                // that class.
                return CourseReportBlockType3ViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_report_item_type_online_time, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_STUDENT_STATISTICS -> {
                // Reached for StudentItem, which is imported from the coach bean package rather
                // than declared alongside the other row data classes.
                return CourseStatisticsStudentViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_report_item_student, parent, false),
                    this
                )
            }
            //课程信息-课程设置-课程编号
            CourseViewType.COURSE_VIEW_TYPE_COURSE_NUMBER -> {
                return CourseCourseNumberViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_edit_course_number, parent, false),
                    this
                )
            }
            //课程信息-课程设置-课程结束时间
            CourseViewType.COURSE_VIEW_TYPE_COURSE_TIME -> {
                return CourseTimeViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_edit_time, parent, false),
                    this
                )
            }
            //课程信息-课程设置-分割线
            CourseViewType.COURSE_VIEW_TYPE_LINE -> {
                return CourseItemLineHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_line, parent, false),
                    this
                )
            }
            //课程信息-课程设置-课程名
            CourseViewType.COURSE_VIEW_TYPE_COURSE_Name -> {
                return CourseCourseNameViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_name, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_FAST_CREATE_CLASS -> {
                return CourseFastCreateClass(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_fast_create_class, parent, false),
                    this
                )
            }
            //课程信息-课程设置-学生列表-标题
            CourseViewType.COURSE_VIEW_TYPE_STUDENT_TITLE -> {
                return CourseCreateStudentTitleViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_student_title, parent, false),
                    this
                )
            }
            //课程信息-课程设置-学生列表-标题底部
            CourseViewType.COURSE_VIEW_TYPE_ITEM_EMPTY -> {
                // Despite the constant's name, getItemViewTypes returns
                // COURSE_VIEW_TYPE_ITEM_EMPTY for CourseStudentFooterBean. The empty-list row is
                // COURSE_VIEW_TYPE_STUDENT_EMPTY, two cases below.
                return CourseCreateStudentFooterViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_student_footer, parent, false),
                    this
                )
            }
            //课程信息-课程设置-邀请学生
            CourseViewType.COURSE_VIEW_TYPE_ADD_STUDENT_NEW -> {
                // Reached for CourseAddStudentNewData. It is separate from the
                // COURSE_VIEW_TYPE_ADD_STUDENT case, which uses another layout and holder.
                return CourseAddStudentNewViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_add_student_new, parent, false),
                    this
                )
            }
            //课程信息-课程设置-学生列表-空数据
            CourseViewType.COURSE_VIEW_TYPE_STUDENT_EMPTY -> {
                // Reached for CourseStudentListEmpty items, which onBindVH casts back to that
                // class.
                return CourseStudentEmptyViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_student_empty, parent, false),
                    this
                )
            }
            //课程提示
            CourseViewType.COURSE_VIEW_TYPE_ORG_COURSE_TIP -> {
                return OrgCourseTipViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_org_course_tip, parent, false),
                    this
                )
            }
            //系列课
            CourseViewType.COURSE_VIEW_TYPE_SERIES -> {
                return CourseSeriesViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_series, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_HIGH_CONTACT_PRICE -> {
                return HighContactPriceViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_high_contact_price, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_AUDIO_COURSE -> {
                // Reached for AudioCourseBean items. This holder and the course-list holders that
                // follow are bound with bean classes rather than the Data classes used by the
                // settings rows.
                return CourseAudioCourseViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_audio_course_new, parent, false),
                    this
                )
            }
            //普通课程列表-交流线上课
            CourseViewType.COURSE_VIEW_TYPE_PAY_FOR_COMMUNICATIONBEAN -> {
                return CoursePayForCommunicationViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_pay_for_comm_new, parent, false),
                    this
                )
            }
            //普通课程列表-公开课
            CourseViewType.COURSE_VIEW_TYPE_PUBLIC_COURSE_TYPE -> {
                return CoursePublicCourseTypeViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_public_type, parent, false),
                    this
                )
            }
            //普通课程列表-作业
            CourseViewType.COURSE_VIEW_TYPE_HOMEWORK -> {
                return CourseHomeworkViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_homework_manager, parent, false),
                    this
                )
            }
            //普通课程列表-大课讲座
            CourseViewType.COURSE_VIEW_TYPE_SPECIAL_BIG_CLASS -> {
                return CourseBigCourseViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_big_course_new, parent, false),
                    this
                )
            }

            CourseViewType.COURSE_VIEW_TYPE_STUDENT_ONLINE_STATUS -> {
                // Reached for CourseStudentOnlineStatus. The title and per-student rows that
                // follow come from StudentOnlineStatusTitleBean and StudentOnlineStatusBean.
                return CourseStudentOnlineStatusViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_student_online_status, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_STUDENT_ONLINE_ITEM_TITLE -> {
                return StudentOnlineItemTitleViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_student_online_status_item_title, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_STUDENT_ONLINE_ITEM -> {
                return StudentOnlineItemViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_student_online_status, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_STUDENT_SIGN_IN_TITLE -> {
                return CourseReportStudentSignInTitleViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_student_sign_in_item_title, parent, false),
                    this
                )
            }
            CourseViewType.COURSE_VIEW_TYPE_STUDENT_SIGN_IN_ITEM -> {
                return CourseReportStudentSignInViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_student_sign_in_item, parent, false),
                    this
                )
            }

            //普通课程列表-课程-type 分类列表
            CourseViewType.COURSE_VIEW_TYPE_COURSE_TYPE -> {
                return CourseTypeCourseViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_type_new, parent, false),
                    this
                )
            }

            //大班课-双师老师
            CourseViewType.COURSE_VIEW_OTHER_COURSE_USER -> {
                // Reached for OtherCourseUserItemData. Its constant is named
                // COURSE_VIEW_OTHER_COURSE_USER, without the TYPE part the other constants carry.
                return DoubleTeacherCourseUserViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_double_teacher_user, parent, false),
                    this
                )
            }

            //大班课-其他课程
            CourseViewType.COURSE_VIEW_TYPE_OTHER_COURSE_ITEM -> {
                return OtherCourseItemViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_other_course_item, parent, false),
                    this
                )
            }

            else -> {
                // Catch-all for any type no case matched. The placeholder layout is built with
                // only the view and this adapter, and onBindVH gives it no data.
                return CourseEmptyHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_course_empty_view, parent, false),
                    this
                )
            }

        }
    }

    /**
     * Dispatches on the holder's runtime class, not on the view type. Each branch casts the
     * position's item to the class that holder's setViewData takes, and Kotlin's as throws
     * ClassCastException when the item is some other class. A holder is therefore only bound
     * correctly at positions whose items getItemViewTypes mapped to that holder's type. For
     * example, a CourseNameData item returns COURSE_VIEW_TYPE_COURSE_Name, onCreateVH builds
     * CourseCourseNameViewHolder for it, and the branch here casts back to CourseNameData. The
     * first true is-check wins, so a holder class that extended an earlier listed one would take
     * the earlier branch.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is CourseItemLineHolder) {
            // Checked first, so it takes precedence over every holder class tested after it.
            holder.setViewData(getItemData(position) as CourseLineData)
        } else if (holder is CourseAddMainTeacherViewHolder) {
            holder.setViewData(getItemData(position) as CourseAddMainTeacherData)
        } else if (holder is CourseEditCourseInfoViewHolder) {
            holder.setViewData(getItemData(position) as CourseEditInfoData)
        } else if (holder is CourseMoreSettingViewHolder) {
            holder.setViewData(getItemData(position) as CourseMoreSettingData)
        } else if (holder is CourseApplyForAttendingViewHolder) {
            holder.setViewData(getItemData(position) as CourseApplyForAttendingData)
        } else if (holder is CoursePubicModeViewHolder) {
            holder.setViewData(getItemData(position) as CoursePublicModeData)
        } else if (holder is CourseRecordVideoViewHolder) {
            holder.setViewData(getItemData(position) as CourseRecordData)
        } else if (holder is CourseScreenShotManagerViewHolder) {
            holder.setViewData(getItemData(position) as CourseScreenshotData)
        } else if (holder is CourseMaterialManagerViewHolder) {
            holder.setViewData(getItemData(position) as CourseAddMaterialData)
        } else if (holder is CourseAddStudentViewHolder) {
            holder.setViewData(getItemData(position) as CourseAddStudentData)
        } else if (holder is CourseAllStudentTitleHolder) {
            holder.setViewData(getItemData(position) as CourseAllStudentTitleData)
        } else if (holder is CourseStudentPinYinViewHolder) {
            holder.setViewData(getItemData(position) as CourseStudentPinYinData)
        } else if (holder is CourseStudentItemViewHolder) {
            // A student row may carry either class, so two independent checks pick the setter. A
            // ContactBean goes to setViewDataWithContactData, an OutClassParticipantBean goes to
            // setViewDataWithParticipantData, and an item of neither class sets nothing.
            // getItemData is called again for each test and cast rather than read once.
            if (getItemData(position) is ContactBean) {
                holder.setViewDataWithContactData(getItemData(position) as ContactBean)
            }
            if (getItemData(position) is OutClassParticipantBean) {
                holder.setViewDataWithParticipantData(getItemData(position) as OutClassParticipantBean)
            }
        } else if (holder is CourseAllStudentFooterHolder) {
            holder.setViewData(getItemData(position) as CourseAllStudentFooterData)
        } else if (holder is CourseReportViewHolder) {
            holder.setViewData(getItemData(position) as CourseReportData)
        } else if (holder is CourseInfoViewHolder) {
            holder.setViewData(getItemData(position) as CourseDetailInfoData)
        } else if (holder is CourseDetailMaterialManagerViewHolder) {
            holder.setViewData(getItemData(position) as CourseDetailMaterialData)
        } else if (holder is CourseReportItemTitleViewHolder) {
            holder.setViewData(getItemData(position) as CourseReportTitleData)
        } else if (holder is CourseStatisticsViewHolder) {
            // Left uncast because three item classes share this holder's row type. The holder's
            // setViewData accepts the item as returned.
            holder.setViewData(getItemData(position))
        } else if (holder is CourseReportItemFooterViewHolder) {
            holder.setViewData(getItemData(position) as CourseReportItemFooterData)
        } else if (holder is CourseReportBlockDescViewHolder) {
            holder.setViewData(getItemData(position) as CourseReportBlockDescriptionData)
        } else if (holder is CourseReportBlockType3ViewHolder) {
            // The cast must match the class getItemViewTypes tested for
            // COURSE_VIEW_TYPE_COURSE_REPORT_BLOCK_TYPE. Renaming either side alone would break
            // binding at runtime rather than at compile time.
            holder.setViewData(getItemData(position) as CourseReportBlockTypeCount3)
        } else if (holder is CourseStatisticsStudentViewHolder) {
            holder.setViewData(getItemData(position) as StudentItem)
        } else if (holder is CourseCourseNumberViewHolder) {
            holder.setViewData(getItemData(position) as CourseNumberData)
        } else if (holder is CourseCourseNameViewHolder) {
            holder.setViewData(getItemData(position) as CourseNameData)
        } else if (holder is CourseTimeViewHolder) {
            holder.setViewData(getItemData(position) as CourseTimeData)
        } else if (holder is CourseFastCreateClass) {
            holder.setViewData(getItemData(position) as CourseFastCreateClassData)
        } else if (holder is CourseCreateStudentTitleViewHolder) {
            // The title and footer beans of the student list are imported from the coach bean
            // package, so their casts depend on those classes as declared there.
            holder.setViewData(getItemData(position) as CourseStudentTitleBean)
        } else if (holder is CourseCreateStudentFooterViewHolder) {
            holder.setViewData(getItemData(position) as CourseStudentFooterBean)
        } else if (holder is CourseAddStudentNewViewHolder) {
            holder.setViewData(getItemData(position) as CourseAddStudentNewData)
        } else if (holder is CourseStudentEmptyViewHolder) {
            holder.setViewData(getItemData(position) as CourseStudentListEmpty)
        } else if (holder is OrgCourseTipViewHolder) {
            holder.setViewData(getItemData(position) as CourseOrgCourseData)
        } else if (holder is CourseSeriesViewHolder) {
            holder.setViewData(getItemData(position) as SeriesCourseBean)
        } else if (holder is HighContactPriceViewHolder) {
            holder.setViewData(getItemData(position) as CourseHighContactPriceData)
        } else if (holder is CourseAudioCourseViewHolder) {
            holder.setViewData(getItemData(position) as AudioCourseBean)
        } else if (holder is CourseTypeCourseViewHolder) {
            holder.setViewData(getItemData(position) as CourseTypeBean)
        } else if (holder is CourseBigCourseViewHolder) {
            holder.setViewData(getItemData(position) as BigCourseBean)
        } else if (holder is CoursePayForCommunicationViewHolder) {
            holder.setViewData(getItemData(position) as PayForCommunicationBean)
        } else if (holder is CoursePublicCourseTypeViewHolder) {
            holder.setViewData(getItemData(position) as PublicTypeBean)
        } else if (holder is CourseHomeworkViewHolder) {
            holder.setViewData(getItemData(position) as CourseHomeworkDataBean)
        } else if (holder is CourseStudentOnlineStatusViewHolder) {
            holder.setViewData(getItemData(position) as CourseStudentOnlineStatus)
        } else if (holder is StudentOnlineItemTitleViewHolder) {
            holder.setViewData(getItemData(position) as StudentOnlineStatusTitleBean)
        } else if (holder is StudentOnlineItemViewHolder) {
            holder.setViewData(getItemData(position) as StudentOnlineStatusBean)
        } else if (holder is CourseReportStudentSignInTitleViewHolder) {
            // The SingInt data classes cast here must be the same ones getItemViewTypes maps to
            // the sign-in title and item types, spelling included.
            holder.setViewData(getItemData(position) as CourseStudentSingIntTitleData)
        } else if (holder is CourseReportStudentSignInViewHolder) {
            holder.setViewData(getItemData(position) as CourseStudentSingIntItemData)
        } else if (holder is OtherCourseItemViewHolder) {
            holder.setViewData(getItemData(position) as OtherCourseItemData)
        } else if (holder is DoubleTeacherCourseUserViewHolder) {
            holder.setViewData(getItemData(position) as OtherCourseUserItemData)
        } else if (holder is CourseEmptyHolder) {

        }
    }


    /**
     * Maps the item at a position to a CourseViewType constant. It tests the item's class in order
     * and returns on the first match, so a class that subclassed one listed earlier would receive
     * the earlier type. Several classes share a type. ContactBean and OutClassParticipantBean both
     * give the student row, and SimpleTwoItem, SimpleThreeItem and OnlineItem all give the report
     * block row. An item of no listed class, null included, since is fails on null, gets
     * COURSE_VIEW_TYPE_Empty.
     */
    override fun getItemViewTypes(position: Int): Int {
        // Fetched once and reused by every check below.
        val data = getItemData(position)
        if (data is CourseLineData) {
            return CourseViewType.COURSE_VIEW_TYPE_LINE
        }
        // Neither onCreateVH nor onBindVH names this type or class. Unless the constant's value
        // equals one listed there, these items are shown with the empty placeholder holder and
        // bound with nothing.
        if (data is CourseEnterLiveClassAndShareBean) {
            return CourseViewType.COURSE_VIEW_TYPE_ENTRY_LIVE_CLASS

        }
        if (data is CourseRecordData) {
            return CourseViewType.COURSE_VIEW_TYPE_RECORD_VIDEO
        }
        if (data is CourseMoreSettingData) {
            return CourseViewType.COURSE_VIEW_TYPE_COURSE_MORE_SETTING
        }
        if (data is CourseApplyForAttendingData) {
            return CourseViewType.COURSE_VIEW_TYPE_APPLY_FOR_ATTENDING
        }
        if (data is CoursePublicModeData) {
            return CourseViewType.COURSE_VIEW_TYPE_PUBLIC_MODE
        }
        if (data is CourseAddStudentData) {
            return CourseViewType.COURSE_VIEW_TYPE_ADD_STUDENT
        }
        if (data is CourseScreenshotData) {
            return CourseViewType.COURSE_VIEW_TYPE_SCREENSHOT_MANAGER
        }
        if (data is CourseAddMainTeacherData) {
            return CourseViewType.COURSE_VIEW_TYPE_ADD_MAIN_TEACHER
        }
        if (data is CourseEditInfoData) {
            return CourseViewType.COURSE_VIEW_TYPE_COURSE_INFO
        }
        if (data is CourseAddMaterialData) {
            return CourseViewType.COURSE_VIEW_TYPE_MATERIAL_MANAGER
        }
        if (data is CourseAllStudentTitleData) {
            return CourseViewType.COURSE_VIEW_TYPE_ALL_STUDENT_TITLE
        }
        // Returns the same type as OutClassParticipantBean below, so one holder serves both.
        // onBindVH tells them apart again by class.
        if (data is ContactBean) {
            return CourseViewType.COURSE_VIEW_TYPE_STUDENT_ITEM
        }

        if (data is OutClassParticipantBean) {
            return CourseViewType.COURSE_VIEW_TYPE_STUDENT_ITEM
        }
        if (data is CourseStudentPinYinData) {
            return CourseViewType.COURSE_VIEW_TYPE_STUDENT_PINYIN
        }
        if (data is CourseAllStudentFooterData) {
            return CourseViewType.COURSE_VIEW_TYPE_ALL_STUDENT_FOOTER
        }


        if (data is CourseReportData) {
            return CourseViewType.COURSE_VIEW_TYPE_COURSE_REPORT
        }

        if (data is CourseDetailInfoData) {
            return CourseViewType.COURSE_VIEW_TYPE_COURSE_INFO_DETAIL
        }
        if (data is CourseDetailMaterialData) {
            return CourseViewType.COURSE_VIEW_TYPE_COURSE_DETAIL_MATERIAL
        }
        if(data is CourseReportTitleData){
            return CourseViewType.COURSE_VIEW_TYPE_COURSE_REPORT_ITEM_TITLE
        }

        if(data is CourseReportItemFooterData){
            return CourseViewType.COURSE_VIEW_TYPE_COURSE_REPORT_ITEM_FOOTER
        }

        if(data is CourseStudentSingIntTitleData){
            return CourseViewType.COURSE_VIEW_TYPE_STUDENT_SIGN_IN_TITLE
        }
        if(data is CourseStudentSingIntItemData){
            return CourseViewType.COURSE_VIEW_TYPE_STUDENT_SIGN_IN_ITEM
        }



        // Three report item classes collapse into one row type. That is why onBindVH hands this
        // holder the item without a cast.
        if(data is SimpleTwoItem ||data is SimpleThreeItem ||data is OnlineItem){
            return CourseViewType.COURSE_VIEW_TYPE_COURSE_REPORT_BLOCK_ITEM
        }

        if(data is StudentItem){
            return CourseViewType.COURSE_VIEW_TYPE_STUDENT_STATISTICS
        }

        if(data is CourseReportBlockDescriptionData){
            return CourseViewType.COURSE_VIEW_TYPE_COURSE_REPORT_BLOCK_DESC
        }

        if(data is CourseReportBlockTypeCount3){
            return CourseViewType.COURSE_VIEW_TYPE_COURSE_REPORT_BLOCK_TYPE
        }

        if(data is CourseNumberData){
            return CourseViewType.COURSE_VIEW_TYPE_COURSE_NUMBER
        }
        if(data is CourseNameData){
            return CourseViewType.COURSE_VIEW_TYPE_COURSE_Name
        }
        if(data is CourseTimeData){
            return CourseViewType.COURSE_VIEW_TYPE_COURSE_TIME
        }
        if(data is CourseFastCreateClassData){
            return CourseViewType.COURSE_VIEW_TYPE_FAST_CREATE_CLASS
        }
        if(data is CourseStudentTitleBean){
            return CourseViewType.COURSE_VIEW_TYPE_STUDENT_TITLE
        }
        // The footer bean maps to the ITEM_EMPTY constant, while CourseStudentListEmpty below gets
        // STUDENT_EMPTY. The two must not be swapped, or each row gets the other's layout and a
        // failing cast.
        if(data is CourseStudentFooterBean){
            return CourseViewType.COURSE_VIEW_TYPE_ITEM_EMPTY
        }

        if(data is CourseAddStudentNewData){
            return CourseViewType.COURSE_VIEW_TYPE_ADD_STUDENT_NEW
        }
        if(data is CourseStudentListEmpty){
            return CourseViewType.COURSE_VIEW_TYPE_STUDENT_EMPTY
        }
        if (data is CourseOrgCourseData){
            return CourseViewType.COURSE_VIEW_TYPE_ORG_COURSE_TIP
        }
        if (data is SeriesCourseBean){
            return CourseViewType.COURSE_VIEW_TYPE_SERIES
        }

        if (data is CourseHighContactPriceData){
            return CourseViewType.COURSE_VIEW_TYPE_HIGH_CONTACT_PRICE
        }
        if (data is AudioCourseBean){
            return CourseViewType.COURSE_VIEW_TYPE_AUDIO_COURSE
        }

        if(data is CourseTypeBean){
            return CourseViewType.COURSE_VIEW_TYPE_COURSE_TYPE
        }

        if (data is BigCourseBean){
            return CourseViewType.COURSE_VIEW_TYPE_SPECIAL_BIG_CLASS
        }
        if (data is PayForCommunicationBean){
            return CourseViewType.COURSE_VIEW_TYPE_PAY_FOR_COMMUNICATIONBEAN
        }
        if (data is PublicTypeBean){
            return CourseViewType.COURSE_VIEW_TYPE_PUBLIC_COURSE_TYPE
        }
        if(data is CourseHomeworkDataBean){
            return CourseViewType.COURSE_VIEW_TYPE_HOMEWORK
        }
        if(data is CourseStudentOnlineStatus){
            return CourseViewType.COURSE_VIEW_TYPE_STUDENT_ONLINE_STATUS
        }
        if (data is StudentOnlineStatusTitleBean){
            return CourseViewType.COURSE_VIEW_TYPE_STUDENT_ONLINE_ITEM_TITLE
        }
        if (data is StudentOnlineStatusBean){
            return CourseViewType.COURSE_VIEW_TYPE_STUDENT_ONLINE_ITEM
        }

        // OtherCourseItemData and OtherCourseUserItemData map to different types even though both
        // appear under the same list section in onCreateVH.
        if (data is OtherCourseItemData){
            return CourseViewType.COURSE_VIEW_TYPE_OTHER_COURSE_ITEM

        }

        if (data is OtherCourseUserItemData){
            return CourseViewType.COURSE_VIEW_OTHER_COURSE_USER
        }



        // Reached by null and by every unlisted class. onCreateVH names no case for this constant,
        // so such rows reach its else placeholder unless the value coincides with a listed
        // constant.
        return CourseViewType.COURSE_VIEW_TYPE_Empty
    }


}

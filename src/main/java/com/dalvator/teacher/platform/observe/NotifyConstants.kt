/*
 * Gathers the string keys as compile-time constants in one object, so code that sends or matches a
 * key can name the same constant instead of retyping the text. No two values are equal. Their
 * spelling and case vary from key to key, and several values differ from their constant names, so
 * any key typed by hand must copy the value exactly.
 */
package com.dalvator.teacher.platform.observe

/**
 * Each value is a const val and is inlined into the code that reads it, so a changed value only
 * takes effect in code that is compiled again.
 */
object NotifyConstants {
    const val KEY_NEW_COURSE_SHARE = "KEY_NEW_COURSE_SHARE"
    const val KEY_SINGLE_MATERIAL_CONTENT_CHANGE = "KEY_SINGLE_MATERIAL_CONTENT_CHANGE"
    /**
     * The value is lower case, unlike the name, so matching must use this constant or the exact
     * lower-case text.
     */
    const val KEY_REFRESH_ORG_CONFIG = "key_refresh_org_config"
    const val KEY_LOGIN_OUT = "KEY_LOGIN_OUT"
    const val KEY_STUDENT_INFO_CHANGE = "KEY_STUDENT_INFO_CHANGE"
    const val KEY_CHANGE_STUDENT_OF_NEW_COURSE = "KEY_CHANGE_STUDENT_OF_NEW_COURSE"
    const val KEY_DELETE_STUDENT_OF_NEW_COURSE = "KEY_DELETE_STUDENT_OF_NEW_COURSE"
    const val KEY_FINISH_PAGE = "KEY_FINISH_PAGE"
    const val KEY_CLOSE_LOGIN_PAGE = "KEY_CLOSE_LOGIN_PAGE"
    const val KEY_CLOSE_MATERIAL_MOVE_PAGE = "KEY_CLOSE_MATERIAL_MOVE_PAGE"
    const val KEY_REFRESH_COURSE_BY_DELETE_COURSE = "KEY_REFRESH_COURSE_BY_DELETE_COURSE"
    const val KEY_REFRESH_TEACHER_ADDRESS_BOOK = "KEY_REFRESH_TEACHER_ADDRESS_BOOK"
    const val KEY_REFRESH_TEACHER_INFO = "KEY_REFRESH_TEACHER_INFO"
    const val KEY_REFRESH_STUDENT_ADDRESS_BOOK = "KEY_REFRESH_STUDENT_ADDRESS_BOOK"
    const val KEY_REFRESH_COURSE_LIST_AND_ENTER_ROOM = "KEY_REFRESH_COURSE_LIST_AND_ENTER_ROOM"
    /**
     * Its value adds a lower-case suffix to the value of KEY_REFRESH_COURSE_LIST_AND_ENTER_ROOM,
     * which makes it a separate key rather than a variant of that one.
     */
    const val KEY_REFRESH_COURSE_LIST_AND_ENTER_ROOM_IS_FROM_CALENDAR =
        "KEY_REFRESH_COURSE_LIST_AND_ENTER_ROOM_is_from_calendar"
    const val KEY_MAYBE_LOGIN_ACCOUNT_SOMEWHERE = "KEY_MAYBE_LOGIN_ACCOUNT_SOMEWHERE"
    const val KEY_RECHARGE_COMPLETE_RETURN = "KEY_RECHARGE_COMPLETE_RETURN"
    const val KEY_RECHARGE_AT_ONCE = "KEY_RECHARGE_AT_ONCE"
    const val KEY_UPDATE_USER_BALANCE = "KEY_UPDATE_USER_BALANCE"
    const val KEY_FINISH_CHANGE_PASSOWD_PAGE = "key_finish_change_passowd_page"
    const val KEY_FINISH_ASSIGNS_HOMEWORK_ACTIVITY = "key_finish_assigns_homework_activity"
    /**
     * The value mixes case and differs from the value of KEY_REFRESH_COURSE_DETAIL below, so the
     * two constants are separate keys despite their similar names.
     */
    const val KEY_REFRESH_COURSE_DETAIL_DATA = "KEY_REFRESH_COURSE_Detail_DATA"
    const val KEY_REFRESH_COURSE_DETAIL = "KEY_REFRESH_COURSE_DETAIL"
    const val KEY_REFRESH_COURSE_CREATE_DATA = "KEY_REFRESH_COURSE_CREATE_DATA"
    const val KEY_REFRESH_DEVICE_TESTING = "KEY_REFRESH_DEVICE_TESTING"
    const val KEY_REFRESH_COURSE_LIST = "KEY_REFRESH_COURSE_LIST"
    const val KEY_REFRESH_VIDEO_LIST = "key_refresh_video_list"
    const val KEY_REFRESH_HOMEWORK_LIST = "key_refresh_homework_list"
    const val KEY_HOMEWORK_DONE = "key_homework_done"
    const val KEY_HANDLE_APPLICANT_AFTER = "KEY_HANDLE_APPLICANT_AFTER"
    const val KEY_WEB_COURSE_MORE_SETTING = "KEY_WEB_COURSE_MORE_SETTING"
    const val KEY_CHANGE_ROLES = "key_change_roles"
    const val KEY_COURSE_STUDENT_CHNAGE = "KEY_COURSE_STUDENT_CHNAGE"
    const val KEY_MATERIAL_DELETED = "KEY_MATERIAL_DELETED"
    const val KEY_MATERIAL_MOVED = "KEY_MATERIAL_MOVED"
    const val KEY_MATERIAL_TEAM_EDIT = "KEY_MATERIAL_TEAM_EDIT"
    const val KEY_MATERIAL_BASE_INFO_EDIT= "KEY_MATERIAL_BASE_INFO_EDIT"
    const val KEY_MATERIAL_SERIES_EDIT = "KEY_MATERIAL_SERIES_EDIT"
    const val KEY_HANDLE_SET_PRICE_AFTER = "KEY_HANDLE_SET_PRICE_AFTER"
    const val KEY_UPLOAD_VIDEO_STATUS = "KEY_UPLOAD_VIDEO_STATUS"
    const val KEY_ON_DONE_EDIT_IMG = "key_on_done_edit_img"
    const val KEY_ADD_AUDIO_FILE = "key_add_audio_file"
    const val KEY_ADD_EDIT_TEXT = "key_add_edit_text"
    const val KEY_REFRESH_CLASS_COURSE = "key_refresh_class_course"
    /**
     * The value leaves out the word done that appears in the constant name.
     */
    const val KEY_CORRECT_HOMEWORK_DONE = "key_correct_homework"
    const val KEY_REFRESH_ATTENDANCE = "key_refresh_attendance"

    const val KEY_ANSWER_QUESTION_DONE = "key_answer_question_done"
}

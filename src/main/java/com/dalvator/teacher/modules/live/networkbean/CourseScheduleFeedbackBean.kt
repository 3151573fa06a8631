/*
 * Describes one feedback event sent in a live course session: which course, session, material page
 * and target user it concerns, what kind of event it is, and when it happened relative to class
 * start. The companion constants are the codes that feedbackType takes.
 */
package com.dalvator.teacher.modules.live.networkbean

/**
 * Every field is held as a String except feedbackType, which is numeric; this includes the page
 * number, the time offset and the video index.
 */
data class CourseScheduleFeedbackBean (
    var courseID: String, //课ID
    var courseScheduleID: String, //课堂ID
    var materialID: String,
    var pageNum: String,
    var targetUserID: String,//目标用户ID
    var feedbackType: Int,
    var feedbackStr: String,
    var timeIntervalSinceClassStart: String ,//距课堂开始的时间
    var maxVideoIndex : String
) {
    /**
     * Codes run from 0 to 18 with no gaps, one for each kind of feedback event.
     */
    companion object {
         const val COURSE_FEEDBACK_TYPE_STRING = 0   // 使用 feedbackStr做文本消息
         const val COURSE_FEEDBACK_TYPE_GOLD_CUP = 1
         const val COURSE_FEEDBACK_TYPE_SILVER_CUP = 2
         const val COURSE_FEEDBACK_TYPE_ANSWER_RIGHT = 3
         const val COURSE_FEEDBACK_TYPE_ANSWER_WRONG = 4
         const val COURSE_FEEDBACK_TYPE_TEACHER_GET_ONLINE = 5   // 老师上线
         const val COURSE_FEEDBACK_TYPE_TEACHER_GET_OFFLINE = 6 // 老师下线
         const val COURSE_FEEDBACK_TYPE_STUDENT_GET_ONLINE = 7  // 学生上线
         const val COURSE_FEEDBACK_TYPE_STUDENT_GET_OFFLINE = 8 // 学生下线
         const val COURSE_FEEDBACK_TYPE_CLASS_SUSPEND = 9   // 课堂暂停
         const val COURSE_FEEDBACK_TYPE_CLASS_RESUME = 10    // 课堂恢复
         const val COURSE_FEEDBACK_TYPE_ANSWER_CURSORY = 11// 粗心回答
         const val COURSE_FEEDBACK_TYPE_HAND_RAISE = 12 // 举手
         const val COURSE_FEEDBACK_TYPE_HAND_PICK = 13 // 点名选中
         const val COURSE_FEEDBACK_TYPE_CLASS_OVER = 14   // 课程结束
         const val COURSE_FEEDBACK_TYPE_HAND_UNPICKED = 15   // 点名未选中
         const val COURSE_FEEDBACK_TYPE_STUDENT_EXERCISE_ANSWER = 16   // 学员作答
         const val COURSE_FEEDBACK_TYPE_RAFFLE = 17   //抽奖
         const val COURSE_FEEDBACK_TYPE_STUDENT_EVALUATE=18    // 学员评价
    }


}

/*
 * Defines the base message type for live-class signalling: each SCAction carries an integer action
 * code and a receiver id, and its text form comes from toStringI, which is open for subclasses to
 * override. The companion object holds the shared code tables and helpers. Action codes run from
 * 101 to 166 and drawing codes from 0 to 13, so the two sets do not overlap. It also holds two
 * message delimiters, a field-scanning helper, and three decoders that turn integers and strings
 * into brush mode, width and colour enums.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType

open class SCAction(type:Int) {
    // 定义新消息
    var mActionType: Int = type
    companion object{

        const val SC_CLIENT_DEVICE_TYPE_ANDROID = 1

        const val INNER_MESSAGE_DELIMINATOR: String = "&#12&+-X?"

        // 为了区分IM里面的[群聊私聊][文本语音] 定义外部消息的分隔符
        const val INTER_MESSAGE_DELIMINATOR: String = "!;<&8&yc$"

        /**
         * Scans fields startIndex..endIndex inclusive and returns the index of the first field
         * that does not parse as a Long; null means every field in the range is numeric. Negative
         * results are error codes, never indices, because a found index is at least startIndex,
         * which must be 0 or more. Example: ["12", "-3", "ab", "7"] with 0..3 returns 2, and with
         * 0..1 returns null.
         */
        fun indexOfFirstNonNumeric(
            arrayOfFields: List<String>,
            startIndex: Int,
            endIndex: Int,
        ): Int? {
            // -1 means a bound is negative; this check runs first, so bounds (-1, 99) give -1
            // rather than -2.
            if (startIndex < 0 || endIndex < 0) {
                return -1
            }

            // -2 means a bound is past the end of the list; an empty list always ends up here for
            // non-negative bounds.
            if (startIndex >= arrayOfFields.size || endIndex >= arrayOfFields.size) {
                return -2
            }

            // -3 means the range is reversed; bounds (2, 1) on a three-item list return -3.
            if (startIndex > endIndex) {
                return -3
            }

            for (currentIndex in startIndex..endIndex) {

                val currentStr = arrayOfFields[currentIndex];

                //long值
                val longValue = currentStr.toLongOrNull()
                // toLongOrNull gives null for an empty string, a decimal such as "1.5",
                // surrounding spaces, or a number outside the Long range, so each of these counts
                // as non-numeric.
                if (longValue == null) {
                    return currentIndex
                }
            }
            return null
        }

        //总共2种， 1种是全体课上听课学生，1种是特定某人
        const val GENERAL_AUDIENCE: Long = -1 // 一般课上全体视频听课学生都是 -1
        // !!!发信息如果没有标记接收方，对方就不会处理
        // 目前的消息要么是发给自己的 要么是发给全体课上听课同学的， 所以id 可以长期保持成这样
        //0-静音，1-可说话
        const val ACTION_SILENCE = 101
        const val ACTION_UN_SILENCE = 102
        //0-禁视频, 1-可开相机
        const val ACTION_MUTE_VIDEO = 103
        const val ACTION_UN_MUTE_VIDEO = 104
        //0-禁止写画， 1-允许写画
        const val ACTION_WRITING_ENABLED = 105
        const val ACTION_WRITING_DISABLED = 106

        //是否需要老师重新发送 画板数据？ (例如才加入房间或是从后台切回)
        //0-No 1-Yes
        const val ACTION_REQUEST_PAST_DRAWING_DATA = 107

        //老师作为数据的资源服务器 需要判断 何时去决定扫描某个或是多人的数据 - 根据学生发来的数据请求
        //这样可以保证 所有学生的数据都是老师那边转发出去的，学生那边不用管是否在后台切回来的问题
        const val ACTION_SEND_BULK_DRAWING_DATA = 108     //data 可能是个文件地址 或是base64

        // 学生 主动申请发言
        const val ACTION_RAISE_HAND = 110

        //老师端点名 roster 界面可以点进去了，学生如果退出自己界面 重进也可以显示已经被点到
        //做出回应是 接下来课程界面显示i/am在台上 还有语音聊天也要能说话
        const val ACTION_PICK_HAND = 111

        //开始课堂互动练习
        const val ACTION_START_ONSITE_WORK = 112

        //结束课堂互动练习
        const val ACTION_END_ONSITE_WORK = 113

        //开始抢答，单独控制即可
        //结束抢答，做出回应是 聊天框显示一句摘要
        const val ACTION_ANSWER_MACHINE_ANSWER = 116

        //老师用户界面>>点赞学生
        const val ACTION_SEND_MEDAL = 117

        // 聊天消息，目前是本地端的
        const val ACTION_SEND_PRIVATE_MSG = 118

        // 清屏
        const val ACTION_CLEAR_ALL = 119

        //老师确定花名册变化的时候需要通知 原来的on stage和 off stage 学生.
        // 可能需要 重发一次 现在的不需要的学生， 和现在需要的学生在新花名册情况下他们是被叫到的。
        const val ACTION_STUDENT_OFFSTAGE = 121
        const val ACTION_RANDOM_IDS_AND_ROLL = 123
        // 因为 随机点名 也 需要与 服务器交互
        const val ACTION_RANDOM_PICK = 124
        const val ACTION_RANDOM_EXIT = 125
        //（都是老师跟大家讲的 只有一个接收者 就是 ： 大家 ）

        const val ACTION_RANDOM_UNPICK = 126
        // 因为随机点名需要一个全局的锁住，所以需要与服务器交互 确定所有线程都已经停止了
        const val ACTION_RANDOM_SETUP = 122
        const val ACTION_RANDOM_COMPLETE = 131

        // 学生成功加入教室 也 可以发命令给 老师，目前的逻辑是老师负责处理锁等等交互 所以学生加入也是广播给老师
        const val ACTION_STUDENT_JOIN_CLASS = 127
        const val ACTION_STUDENT_LEAVE_CLASS = 128
        // can use this to replace sendMessage
        const val ACTION_SEND_PUBLIC_MESSAGE = 129

        // redo作业
        const val ACTION_REDO_ONSITE_HOMEWORK = 149
        // close作业
        const val ACTION_JUDGE_ONSITE_HOMEWORK = 150
        // mute所有人
        const val ACTION_MUTE_ALL = 147
        // unmute所有人
        const val ACTION_UNMUTE_ALL = 148

        // 更新作业
        const val ACTION_RELOAD_YOUR_ONSITE_HOMEWORK = 151

        const val ACTION_USER_ENTER_BACKGROUND = 152
        const val ACTION_USER_ENTER_FOREGROUND = 153

        //这个是O跟学生说的 roster 发送内容是 json string
        const val ACTION_TEACHER_ONSTAGE = 154
        const val ACTION_TEACHER_OFFSTAGE = 155

        //为目标学生准备 学生status的统计信息
        const val ACTION_REQUEST_STUDENT_STATUS_WITH_INFOS = 156
        const val ACTION_STUDENT_STATUS_RESPONSE = 157

        const val ACTION_TEACHING_VIDEO_MODE = 158
        // 0- 直播模式
        // 1-课程录像模式（student 只收听 不问）

        const val ACTION_FALLBACK_STATUS = 159

        const val ACTION_TEACHER_CHANGE_HEAD = 160

        //目的窗口模式的切换
        const val ACTION_TEACHER_VIDEO_SCREEN_MODE = 161

        const val ACTION_STUDENT_DURATION = 162

        //0-关闭相机 1-正常
        const val ACTION_CAMERA_VIDEO_STATUS = 166

        const val ACTION_NEW_STUDENT_JOIN = 163
        const val ACTION_PLAY_STATUS = 164
        const val ACTION_PPT_PLAY_STATUS = 165

        const val ACTION_COURSE_SESSION_STATUS = 109

        const val DRAWING_ZOOM_WITHIN_PAGE = 13

        const val DRAWING_CUT_IMAGE_PORTION = 11

        const val DRAWING_ERASE_LITTLE_BLACKBOARD = 12

        const val DRAWING_DRAW_LINE  =  0
        const val DRAWING_DRAW_CIRCLE = 1

        const val DRAWING_STORE_CURRENT_PAINTING = 2
        const val DRAWING_RESTORE_PAINTING = 3
        const val DRAWING_TURN_PAGE = 4
        const val DRAWING_UPDOWN_WITHIN_PAGE = 5

        const val DRAWING_SELECT_MATERIAL = 6

        const val DRAWING_CLEAN_CURR_PAGE = 8
        const val DRAWING_NONE = 9
        const val DRAWING_DRAW_IMAGE = 10

        /**
         * Unlisted codes fall back to LINE, so after decoding an unknown code looks the same as 1.
         * 101 is the only code outside 0..7: modeFromInt(101) gives FILL, and modeFromInt(8) gives
         * LINE.
         */
        fun modeFromInt(mode:Int): SCBrushMode {
            return when(mode){
                101 -> SCBrushMode.FILL
                0 -> SCBrushMode.DASH
                1 -> SCBrushMode.LINE
                2 -> SCBrushMode.WRITING_BRUSH
                3 -> SCBrushMode.GOOSE_FEATHER
                4 -> SCBrushMode.CHALK_OUTER
                5 -> SCBrushMode.CHALK_INNER
                6 -> SCBrushMode.POINTER
                7 -> SCBrushMode.MORE_DASH
                else -> SCBrushMode.LINE
            }
        }

        /**
         * Only the listed values map exactly. Anything else, for example 5, becomes
         * BRUSH_WIDTH_NORMAL, the same result as 3, while 0 maps to BRUSH_WIDTH_UNKNOWN rather
         * than to the fallback.
         */
        fun brushWidthFromInt(brushWidth:Int): SCBrushWidthType {
            return when(brushWidth){
                0 -> SCBrushWidthType.BRUSH_WIDTH_UNKNOWN
                1 -> SCBrushWidthType.BRUSH_WIDTH_GRID
                2 -> SCBrushWidthType.BRUSH_WIDTH_DASH
                3 -> SCBrushWidthType.BRUSH_WIDTH_NORMAL
                20 -> SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_MAX_BIG
                27 -> SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG
                41 -> SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT
                82 -> SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL
                123 -> SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_VERY_SMALL
                else -> SCBrushWidthType.BRUSH_WIDTH_NORMAL//这里比较特殊，注意
            }
        }

        /**
         * Matches the whole string exactly and case-sensitively, because when on a String uses
         * equals. A lowercase value or one with a leading # therefore falls through to black, the
         * same result as "000000FF".
         */
        fun brushColorFromStr(color:String): SCBrushColor {
            return when(color){
                "00000000" -> SCBrushColor.SCBrushColorClear
                "000000FF" -> SCBrushColor.SCBrushColorBlack
                "0000FFFE" -> SCBrushColor.SCBrushColorPointerBlue
                "0000FFFF" -> SCBrushColor.SCBrushColorBlue
                "00FF007F" -> SCBrushColor.SCBrushColorHighLightGreen
                "00FF00FE" -> SCBrushColor.SCBrushColorPointerGreen
                "00FF00FF" -> SCBrushColor.SCBrushColorGreen
                "DCDCE0FF" -> SCBrushColor.SCBrushColorGridGray
                "FF0000FE" -> SCBrushColor.SCBrushColorPointerRed
                "FF0000FF" -> SCBrushColor.SCBrushColorRed
                "FF46817F" -> SCBrushColor.SCBrushColorHighLightRed
                "FFDE00FE" -> SCBrushColor.SCBrushColorPointerYellow
                "FFDE00FF" -> SCBrushColor.SCBrushColorYellow
                "FFF5007F" -> SCBrushColor.SCBrushColorHighLightYellow
                else -> SCBrushColor.SCBrushColorBlack//这里比较特殊，注意
            }
        }

    }

    /**
     * Receiver of the message; it starts at -1, the same value as GENERAL_AUDIENCE.
     */
    var mReceiptID: Long = -1

    /**
     * Returns a single space here; since the method is open, subclasses can override it to supply
     * their own text.
     */
    open fun toStringI():String{
        return " "
    }
}

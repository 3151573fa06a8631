/*
 * Defines integer codes that name popover actions, plus a small open, mutable holder whose three
 * fields pair a user id, a popover type and a response code, all defaulting to zero. The constants
 * are grouped by feature rather than by number, so numeric order does not follow declaration
 * order.
 */
package com.dalvator.teacher.modules.live.popovers

open class SCPopoverResponse {

    /**
     * Every value declared here is distinct. The numbers have gaps and jumps (301, 302, 1000,
     * 1001), so check a new code against the whole list rather than taking the next number in
     * sequence.
     */
    companion object {
        const val RESPONSE_VOICE_MUTE = 0
        const val RESPONSE_VOICE_UNMUTE = 1
        const val RESPONSE_VIDEO_MUTE =2
        const val RESPONSE_VIDEO_UNMUTE = 3
        const val RESPONSE_WRITING_ENABLED = 6
        const val RESPONSE_WRITING_DISABLED = 7
        const val RESPONSE_POST_PHOTO = 8
        const val RESPONSE_SEND_REWARD_ROCKET = 9
        const val RESPONSE_DOWN_STAGE = 12
        /**
         * Declared after DOWN_STAGE, though its value is one lower.
         */
        const val RESPONSE_UP_STAGE = 11
        const val RESPONSE_SEND_REWARD_FLOWER = 301
        const val RESPONSE_SEND_REWARD_ZAN = 302

        /**
         * Sits numerically between the snapshot-manage (20) and countdown (22) tool codes, yet is
         * declared outside the classroom tools block.
         */
        const val RESPONSE_SINGLE_CHOICE_QUESTION = 21 //课堂工具-单选提问

        /**课堂工具*/
        const val RESPONSE_CLASSROOM_TOOLS_CHOICE_QUESTION = 13//课堂工具-选择题
        const val RESPONSE_CLASSROOM_TOOLS_PICTURE_THE_ANSWER = 14//课堂工具-看图答题
        const val RESPONSE_CLASSROOM_TOOLS_RANDOM_SELECTION = 15//课堂工具-随机选人
        const val RESPONSE_CLASSROOM_TOOLS_MATH = 16//课堂工具-数学
        const val RESPONSE_CLASSROOM_TOOLS_PHYSICS = 17//课堂工具-物理
        const val RESPONSE_CLASSROOM_TOOLS_CHEMISTRY = 18//课堂工具-化学
        const val RESPONSE_CLASSROOM_TOOLS_SNAPSHOT = 19//课堂工具-拍照
        const val RESPONSE_CLASSROOM_TOOLS_SNAPSHOT_MANAGE = 20//课堂工具-多图管理
        const val RESPONSE_CLASSROOM_TOOLS_COUNTDOWN_TIME = 22//课堂工具-计时器
        const val RESPONSE_CLASSROOM_TOOLS_BASIC = 23//课堂工具-基础
        /**
         * The classroom tools block covers 13 through 24, but 21 belongs to the single-choice code
         * above.
         */
        const val RESPONSE_CLASSROOM_TOOLS_MUSIC = 24

        const val RESPONSE_CLASSROOM_COPY_CONTENT = 25//课堂工具-复制内容
        const val RESPONSE_CLASSROOM_COPY_PAGE = 26//课堂工具-复制页面
        const val RESPONSE_CLASSROOM_SELECT_VIDEO_MATERIAL = 27//课堂工具-选择小视频素材

        const val RESPONSE_CLASSROOM_SIGN_IN = 28//课堂工具-课堂签到
        const val RESPONSE_CLASSROOM_RUSH_ANSWER = 29//课堂工具-抢答

        const val RESPONSE_HEAD_PICTURE_CAMERA = 30//头像-照相机
        const val RESPONSE_HEAD_PICTURE_Men = 31//头像-男
        const val RESPONSE_HEAD_PICTURE_WOMEN = 32//头像-女
        const val RESPONSE_HEAD_PICTURE_MYSELF = 33//头像-本人
        const val RESPONSE_HEAD_PICTURE_UPLOAD = 34//头像-相册

        /**课堂工具------------------end*/

        const val RESPONSE_FILTER_NORMAL = 40   //滤镜-正常
        const val RESPONSE_FILTER_COOL = 41     //滤镜-酷热
        const val RESPONSE_FILTER_GREY = 42     //滤镜-灰白
        const val RESPONSE_FILTER_THROB = 43    //滤镜-悸动
        const val RESPONSE_FILTER_MORNING = 44  //滤镜-晨光

        const val RESPONSE_START_RECORD = 45    //录课按钮
        const val RESPONSE_FULL_SCREEN_VIDEO = 46 //视频全屏
        const val RESPONSE_EXIT_FULL_SCREEN_VIDEO = 47 //退出视频全屏
        const val RESPONSE_ROTATE_TEACHER_CAMERA = 48//翻转老师摄像头

        const val RESPONSE_RECORD_HEAD_IMAGE_OPEN = 81//打开头像
        const val RESPONSE_RECORD_HEAD_IMAGE_CLOSE = 82//关闭头像

        /**自由说*/
        const val RESPONSE_FREE_TALK_OPEN = 60 //开启自由说
        const val RESPONSE_FREE_TALK_CLOSE = 61 //关闭自由说

        const val RECHARGE_AT_ONCE = 62//立即充值

        const val RESPONSE_PUBLIC_MESSAGE_MUTE_ALL = 50
        const val RESPONSE_PUBLIC_MESSAGE_UNMUTE_All = 51

        /*价格公示*/
        const val RESPONSE_LOW_PRICE_NOTE = 1000
        const val RESPONSE_LOW_PRICE_NOTE_CANNOT_USE_CAMERA = 1001
        const val RESPONSE_PARTICIPANT_ONLINE = 70
        //旁听生操作
        const val RESPONSE_BYSTANDER_OPR = 71
        const val RESPONSE_LOCKIN_OPR = 72
        //教师侧边栏列表下移到听讲区
        const val RESPONSE_MOVE_TO_LISTEN_AREA = 73
        const val RESPONSE_SEARCH_STUDENT = 74
    }

    /*响应用户id*/
    var mResponseUserID: Long = 0

    /*气泡类型*/
    var mPopoverType: Int = 0
    /**
     * This is a plain Int with no check against the constants. Its default of zero equals
     * RESPONSE_VOICE_MUTE, so an unset code looks the same as that one.
     */
    var mResponseCode:Int = 0
}

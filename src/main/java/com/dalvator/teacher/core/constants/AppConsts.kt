package com.dalvator.teacher.core.constants

/**
 * Addresses of the web pages the app opens.
 */
object AppConsts {

    /**
     * 《隐私政策》, the page the licence dialog links to.
     */
    const val privacyUrl = "http://www.vendor.example/app/privacy.html"

    /**
     * 《软件许可协议》, the page the licence dialog links to.
     */
    const val contractUrl = "http://www.vendor.example/app/contract.html"

    /**
     * The report of one student in one lesson.
     */
    fun getScheduleStudentReportUrl(courseScheduleId: String, targetUserId: String): String =
        "https://www.teaching-platform.example/web/eduH5Service/course/scheduleStudentReport?courseScheduleID=$courseScheduleId&targetUserID=$targetUserId"
}

/*
 * Server base addresses for test and production, plus the business code signalling token
 * invalidation.
 */
package com.dalvator.teacher.platform.http

object HttpConfig {

    /**
     * 测试地址
     */
    const val TEST_MAIN_HOST = "http://ss1.mainsite.example/"

    /**
     * 正式服务器地址
     */
    const val MAIN_HOST = "https://www.mainsite.example/"

    /**
     * 错误码为110，表示用户可能已在其他设备上登录
     */
    const val ERR_CODE_TOKEN_INVALID = 110
}

// Stand-in for com.tencent.mars.xlog: only the record's caller location (XLoggerInfo) that the app's logger fills.
package com.tencent.mars.xlog

class Xlog {
    class XLoggerInfo {
        var filename: String? = null
        var funcname: String? = null
        var line: Int = 0
    }
}

/*
 * Holds one logged live-class event and renders it as one JSON-style line: eventID, time, then
 * each map entry as a quoted string.
 */
package com.dalvator.teacher.modules.live.feedback

data class LiveEventModel(var eventId: Int, var timeStamp: String, var dic: Map<String, String>) {

    override fun toString() : String {
        var describe = ""
        for (key in dic.keys) {
            describe += ",\"$key\":\"${dic[key]}\""
        }
        return "{\"eventID\":\"$eventId\",\"time\":\"$timeStamp\"$describe}\n"
    }
}

package com.dalvator.teacher.modules.live.communications.agora

import com.dalvator.teacher.modules.live.communications.SCDataEventBasicInterface

/**
 * Receives data-channel callbacks. The inMainDataChannel flag tells the main data channel apart
 * from the others, and messages from other channels also carry their raw bytes. Every callback has
 * an empty default body, so a handler of the basic callbacks alone may skip them.
 */
interface SCDataEventHandlerInterface : SCDataEventBasicInterface {

    // RTM 连接状态
    fun onStateChanged(state: Int, reason: Int) {}

    // 加入主数据频道
    fun onJoinDataChannelSuccess(inMainDataChannel: Boolean) {}

    // 数据token过期回调
    fun onDataChannelTokenExpired() {}

    // 加入主数据频道
    fun onJoinDataChannelFailure(inMainDataChannel: Boolean) {}

    // 主数据频道用户加入
    fun onMemberJoined(uid: Long, inMainDataChannel: Boolean) {}

    // 主数据频道用户离开
    fun onMemberLeft(uid: Long, inMainDataChannel: Boolean) {}

    // 主数据频道消息回调
    fun onMessageArrivedFromMain(messageBody: String, uid: Long) {}

    // 其他数据频道消息回调
    fun onMessageArrivedFromAlt(messageBody: String, rawData: ByteArray, uid: Long) {}

    // 获取主数据频道用户列表失败
    fun onGetMainChannelMemberListFailure() {}

    // RTM客户端连接失败
    fun onConnectRTMFailure() {}

}

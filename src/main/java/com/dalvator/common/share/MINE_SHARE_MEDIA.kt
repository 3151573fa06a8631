package com.dalvator.common.share

/**
 * Where a share goes: a WeChat chat, the WeChat moments, or QQ.
 */
enum class MINE_SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ
}

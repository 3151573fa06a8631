package com.dalvator.teacher.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

// Receives WeChat SDK callbacks; handling is inherited from Umeng's WXCallbackActivity
class WXEntryActivity : WXCallbackActivity() {
}

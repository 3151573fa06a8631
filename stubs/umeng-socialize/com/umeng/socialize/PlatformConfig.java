// Stand-in for com.umeng.socialize (a sharing service that can't be reached from here): keeps the platform keys.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String[]> sConfigs = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        sConfigs.put("WEIXIN", new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        sConfigs.put("QQ", new String[]{appId, appKey});
    }
}

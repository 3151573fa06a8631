// Stand-in for co.wuji.rtm (live-class messaging engine): options of a peer message.
package co.wuji.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
}

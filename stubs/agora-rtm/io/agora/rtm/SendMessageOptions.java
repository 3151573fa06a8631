// Stand-in for io.agora.rtm (live-class messaging engine): options of a peer message.
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
}

// Stand-in for io.agora.rtm (live-class messaging engine), a thin layer over co.wuji.rtm (stubs/wuji-rtm), which does the work: the client's callbacks.
package io.agora.rtm;

import java.util.Map;

public interface RtmClientListener {
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    void onTokenExpired();

    void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);
}

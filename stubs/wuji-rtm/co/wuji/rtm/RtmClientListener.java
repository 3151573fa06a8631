// Stand-in for co.wuji.rtm (live-class messaging engine): the client's callbacks.
package co.wuji.rtm;

import java.util.Map;

public interface RtmClientListener {
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    void onTokenExpired();

    void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);
}

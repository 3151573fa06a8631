// Stand-in for io.agora.rtm (live-class messaging engine), a thin layer over co.wuji.rtm (stubs/wuji-rtm), which does the work: a client that logs in under a user id in this process, sends peer messages and creates channels; callbacks arrive on the main thread.
package io.agora.rtm;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class RtmClient {
    public static final int CONNECTION_STATE_DISCONNECTED = co.wuji.rtm.RtmClient.CONNECTION_STATE_DISCONNECTED;
    public static final int CONNECTION_STATE_CONNECTING = co.wuji.rtm.RtmClient.CONNECTION_STATE_CONNECTING;
    public static final int CONNECTION_STATE_CONNECTED = co.wuji.rtm.RtmClient.CONNECTION_STATE_CONNECTED;
    public static final int CONNECTION_CHANGE_REASON_LOGIN = co.wuji.rtm.RtmClient.CONNECTION_CHANGE_REASON_LOGIN;
    public static final int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = co.wuji.rtm.RtmClient.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS;
    public static final int CONNECTION_CHANGE_REASON_LOGOUT = co.wuji.rtm.RtmClient.CONNECTION_CHANGE_REASON_LOGOUT;

    private final co.wuji.rtm.RtmClient client;

    private RtmClient(co.wuji.rtm.RtmClient client) {
        this.client = client;
    }

    public static RtmClient createInstance(Context context, String appId, final RtmClientListener listener) throws Exception {
        return new RtmClient(co.wuji.rtm.RtmClient.createInstance(context, appId, new co.wuji.rtm.RtmClientListener() {
            @Override
            public void onConnectionStateChanged(int state, int reason) {
                listener.onConnectionStateChanged(state, reason);
            }

            @Override
            public void onMessageReceived(co.wuji.rtm.RtmMessage message, String peerId) {
                listener.onMessageReceived(RtmMessage.of(message), peerId);
            }

            @Override
            public void onTokenExpired() {
                listener.onTokenExpired();
            }

            @Override
            public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
                listener.onPeersOnlineStatusChanged(peersStatus);
            }
        }));
    }

    public static String getSdkVersion() {
        return co.wuji.rtm.RtmClient.getSdkVersion();
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        client.login(token, userId, ResultCallback.toWuji(callback));
    }

    public void logout(ResultCallback<Void> callback) {
        client.logout(ResultCallback.toWuji(callback));
    }

    public RtmChannel createChannel(String channelId, final RtmChannelListener listener) {
        if (listener == null) return null;
        co.wuji.rtm.RtmChannel channel = client.createChannel(channelId, new co.wuji.rtm.RtmChannelListener() {
            @Override
            public void onMemberCountUpdated(int memberCount) {
                listener.onMemberCountUpdated(memberCount);
            }

            // Unlike Agora's RTM, which passes channel attribute changes to this callback, the
            // stub drops them and never calls listener.onAttributesUpdated.
            @Override
            public void onAttributesUpdated(List<co.wuji.rtm.RtmChannelAttribute> attributeList) {
                // co.wuji.rtm's stand-in keeps no channel attributes, so it never reports any.
            }

            @Override
            public void onMessageReceived(co.wuji.rtm.RtmMessage message, co.wuji.rtm.RtmChannelMember fromMember) {
                listener.onMessageReceived(RtmMessage.of(message), new RtmChannelMember(fromMember));
            }

            @Override
            public void onMemberJoined(co.wuji.rtm.RtmChannelMember member) {
                listener.onMemberJoined(new RtmChannelMember(member));
            }

            @Override
            public void onMemberLeft(co.wuji.rtm.RtmChannelMember member) {
                listener.onMemberLeft(new RtmChannelMember(member));
            }
        });
        return channel == null ? null : new RtmChannel(channel);
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        client.sendMessageToPeer(peerId, message, options, ResultCallback.toWuji(callback));
    }

    public void release() {
        client.release();
    }
}

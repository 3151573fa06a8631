// Stand-in for co.wuji.rtm (live-class messaging engine): a client that logs in under a user id in this process, sends peer messages to other logged-in clients and creates channels; callbacks arrive on the main thread.
package co.wuji.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmClient {
    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_CHANGE_REASON_LOGIN = 1;
    public static final int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
    public static final int CONNECTION_CHANGE_REASON_LOGOUT = 8;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /** Logged-in clients by user id, and joined channels by channel id, in this process. */
    private static final Map<String, RtmClient> sClients = new HashMap<>();
    private static final Map<String, List<RtmChannel>> sChannels = new HashMap<>();

    private final RtmClientListener listener;
    private String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (context == null || appId == null || appId.isEmpty()) throw new IllegalArgumentException("invalid appId");
        return new RtmClient(listener);
    }

    public static String getSdkVersion() {
        // Always returns this fixed string, whereas the public client reports the version of the
        // library it ships in.
        return "stand-in";
    }

    static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    static <T> void fail(final ResultCallback<T> callback, final int code, final String description) {
        if (callback == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new ErrorInfo(code, description));
            }
        });
    }

    static synchronized List<RtmChannel> joinChannel(RtmChannel channel) {
        List<RtmChannel> members = sChannels.get(channel.getId());
        if (members == null) {
            members = new ArrayList<>();
            sChannels.put(channel.getId(), members);
        }
        List<RtmChannel> others = new ArrayList<>(members);
        members.add(channel);
        return others;
    }

    static synchronized List<RtmChannel> leaveChannel(RtmChannel channel) {
        List<RtmChannel> members = sChannels.get(channel.getId());
        if (members == null) return new ArrayList<>();
        members.remove(channel);
        if (members.isEmpty()) sChannels.remove(channel.getId());
        return new ArrayList<>(members);
    }

    static synchronized List<RtmChannel> channelMembers(String channelId) {
        List<RtmChannel> members = sChannels.get(channelId);
        return members == null ? new ArrayList<RtmChannel>() : new ArrayList<>(members);
    }

    String userId() {
        return userId;
    }

    /**
     * The token argument is never read, so any token, null included, logs in, whereas the public
     * client has its messaging service check the token at login.
     */
    public void login(String token, final String userId, final ResultCallback<Void> callback) {
        if (userId == null || userId.isEmpty()) {
            fail(callback, 3, "invalid user id");
            return;
        }
        synchronized (RtmClient.class) {
            if (this.userId != null) {
                fail(callback, 8, "already logged in");
                return;
            }
            this.userId = userId;
            sClients.put(userId, this);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionStateChanged(CONNECTION_STATE_CONNECTING, CONNECTION_CHANGE_REASON_LOGIN);
                listener.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
                if (callback != null) callback.onSuccess(null);
            }
        });
    }

    public void logout(final ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (userId == null) {
                fail(callback, 101, "not logged in");
                return;
            }
            if (sClients.get(userId) == this) sClients.remove(userId);
            userId = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGE_REASON_LOGOUT);
                if (callback != null) callback.onSuccess(null);
            }
        });
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        if (channelId == null || channelId.isEmpty() || listener == null) return null;
        return new RtmChannel(this, channelId, listener);
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    /** Delivered when the peer is logged in here; otherwise fails as unreachable (no offline store). */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, final ResultCallback<Void> callback) {
        final RtmClient peer;
        synchronized (RtmClient.class) {
            peer = userId == null ? null : sClients.get(peerId);
        }
        if (userId == null) {
            fail(callback, 102, "not logged in");
            return;
        }
        if (peer == null) {
            fail(callback, 3, "peer unreachable");
            return;
        }
        final RtmMessage copy = message.copy();
        final String me = userId;
        post(new Runnable() {
            @Override
            public void run() {
                peer.listener.onMessageReceived(copy, me);
                if (callback != null) callback.onSuccess(null);
            }
        });
    }

    public void release() {
        if (userId != null) logout(null);
    }
}

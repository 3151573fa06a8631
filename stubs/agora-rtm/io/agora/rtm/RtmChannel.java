// Stand-in for io.agora.rtm (live-class messaging engine): a channel of a client; joined channels of the same id in this process get each other's messages and member events.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

public class RtmChannel {
    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private boolean joined;
    private boolean released;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public String getId() {
        return channelId;
    }

    RtmChannelListener listener() {
        return listener;
    }

    String userId() {
        return client.userId();
    }

    public void join(final ResultCallback<Void> callback) {
        if (released || client.userId() == null) {
            RtmClient.fail(callback, 102, released ? "channel released" : "not logged in");
            return;
        }
        if (joined) {
            RtmClient.fail(callback, 6, "already joined");
            return;
        }
        joined = true;
        final List<RtmChannel> others = RtmClient.joinChannel(this);
        final int count = others.size() + 1;
        RtmClient.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(null);
                listener.onMemberCountUpdated(count);
                for (RtmChannel other : others) {
                    other.listener.onMemberJoined(new RtmChannelMember(userId(), channelId));
                    other.listener.onMemberCountUpdated(count);
                }
            }
        });
    }

    public void leave(final ResultCallback<Void> callback) {
        if (!joined) {
            RtmClient.fail(callback, 102, "not joined");
            return;
        }
        joined = false;
        final String me = userId();
        final List<RtmChannel> others = RtmClient.leaveChannel(this);
        RtmClient.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(null);
                for (RtmChannel other : others) {
                    other.listener.onMemberLeft(new RtmChannelMember(me, channelId));
                    other.listener.onMemberCountUpdated(others.size());
                }
            }
        });
    }

    public void getMembers(final ResultCallback<List<RtmChannelMember>> callback) {
        if (!joined) {
            RtmClient.fail(callback, 102, "not joined");
            return;
        }
        final List<RtmChannelMember> members = new ArrayList<>();
        for (RtmChannel channel : RtmClient.channelMembers(channelId)) {
            members.add(new RtmChannelMember(channel.userId(), channelId));
        }
        RtmClient.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(members);
            }
        });
    }

    public void sendMessage(RtmMessage message, final ResultCallback<Void> callback) {
        if (!joined) {
            RtmClient.fail(callback, 102, "not joined");
            return;
        }
        final RtmMessage copy = message.copy();
        final String me = userId();
        final List<RtmChannel> others = new ArrayList<>();
        for (RtmChannel channel : RtmClient.channelMembers(channelId)) if (channel != this) others.add(channel);
        RtmClient.post(new Runnable() {
            @Override
            public void run() {
                for (RtmChannel other : others) {
                    other.listener.onMessageReceived(copy.copy(), new RtmChannelMember(me, channelId));
                }
                if (callback != null) callback.onSuccess(null);
            }
        });
    }

    public void release() {
        if (joined) leave(null);
        released = true;
    }
}

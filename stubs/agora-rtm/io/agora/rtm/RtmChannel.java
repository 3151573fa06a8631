// Stand-in for io.agora.rtm (live-class messaging engine), a thin layer over co.wuji.rtm (stubs/wuji-rtm), which does the work: a channel of a client.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls hand on to the wrapped co.wuji.rtm channel; getMembers copies each member into an
 * io.agora.rtm RtmChannelMember and rewraps errors as io.agora.rtm ErrorInfo.
 */
public class RtmChannel {
    private final co.wuji.rtm.RtmChannel channel;

    RtmChannel(co.wuji.rtm.RtmChannel channel) {
        this.channel = channel;
    }

    public String getId() {
        return channel.getId();
    }

    public void join(ResultCallback<Void> callback) {
        channel.join(ResultCallback.toWuji(callback));
    }

    public void leave(ResultCallback<Void> callback) {
        channel.leave(ResultCallback.toWuji(callback));
    }

    public void getMembers(final ResultCallback<List<RtmChannelMember>> callback) {
        channel.getMembers(new co.wuji.rtm.ResultCallback<List<co.wuji.rtm.RtmChannelMember>>() {
            @Override
            public void onSuccess(List<co.wuji.rtm.RtmChannelMember> members) {
                List<RtmChannelMember> result = new ArrayList<>();
                for (co.wuji.rtm.RtmChannelMember member : members) result.add(new RtmChannelMember(member));
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(co.wuji.rtm.ErrorInfo errorInfo) {
                callback.onFailure(new ErrorInfo(errorInfo.getErrorCode(), errorInfo.getErrorDescription()));
            }
        });
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        channel.sendMessage(message, ResultCallback.toWuji(callback));
    }

    public void release() {
        channel.release();
    }
}

// Stand-in for co.wuji.rtm (live-class messaging engine): a user in a channel.
package co.wuji.rtm;

public class RtmChannelMember {
    private final String userId;
    private final String channelId;

    protected RtmChannelMember(String userId, String channelId) {
        this.userId = userId;
        this.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannelId() {
        return channelId;
    }
}

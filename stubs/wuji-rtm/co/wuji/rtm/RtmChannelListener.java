// Stand-in for co.wuji.rtm (live-class messaging engine): a channel's callbacks.
package co.wuji.rtm;

import java.util.List;

public interface RtmChannelListener {
    void onMemberCountUpdated(int memberCount);

    void onAttributesUpdated(List<RtmChannelAttribute> attributeList);

    void onMessageReceived(RtmMessage message, RtmChannelMember fromMember);

    void onMemberJoined(RtmChannelMember member);

    void onMemberLeft(RtmChannelMember member);
}

// Stand-in for io.agora.rtm (live-class messaging engine), a thin layer over co.wuji.rtm (stubs/wuji-rtm), which does the work: a user in a channel.
package io.agora.rtm;

public class RtmChannelMember extends co.wuji.rtm.RtmChannelMember {
    RtmChannelMember(co.wuji.rtm.RtmChannelMember member) {
        super(member.getUserId(), member.getChannelId());
    }
}

// Stand-in for io.agora.rtm (live-class messaging engine), a thin layer over co.wuji.rtm (stubs/wuji-rtm), which does the work: a channel attribute (only its type is named).
package io.agora.rtm;

public class RtmChannelAttribute {
}

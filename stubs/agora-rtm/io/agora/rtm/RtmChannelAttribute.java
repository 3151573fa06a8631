// Stand-in for io.agora.rtm (live-class messaging engine): a channel attribute (only its type is named).
package io.agora.rtm;

public class RtmChannelAttribute {
}

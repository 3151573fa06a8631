// Stand-in for co.wuji.rtm (live-class messaging engine): a channel attribute (only its type is named).
package co.wuji.rtm;

public class RtmChannelAttribute {
}

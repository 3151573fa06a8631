// Stand-in for io.agora.rtm (live-class messaging engine), a thin layer over co.wuji.rtm (stubs/wuji-rtm), which does the work: options of a peer message.
package io.agora.rtm;

public class SendMessageOptions extends co.wuji.rtm.SendMessageOptions {
}

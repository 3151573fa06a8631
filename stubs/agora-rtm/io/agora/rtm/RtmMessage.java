// Stand-in for io.agora.rtm (live-class messaging engine), a thin layer over co.wuji.rtm (stubs/wuji-rtm), which does the work: a message with text and optional raw bytes.
package io.agora.rtm;

public class RtmMessage extends co.wuji.rtm.RtmMessage {
    RtmMessage() {
    }

    /** A message that co.wuji.rtm delivered. */
    static RtmMessage of(co.wuji.rtm.RtmMessage delivered) {
        RtmMessage message = new RtmMessage();
        message.setText(delivered.getText());
        message.setRawMessage(delivered.getRawMessage());
        return message;
    }
}

// Stand-in for co.wuji.rtm (live-class messaging engine): a message with text and optional raw bytes.
package co.wuji.rtm;

public class RtmMessage {
    private String text = "";
    private byte[] rawMessage;

    protected RtmMessage() {
    }

    RtmMessage copy() {
        RtmMessage message = new RtmMessage();
        message.text = text;
        message.rawMessage = rawMessage == null ? null : rawMessage.clone();
        return message;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] getRawMessage() {
        return rawMessage;
    }

    public void setRawMessage(byte[] rawMessage) {
        this.rawMessage = rawMessage;
    }
}

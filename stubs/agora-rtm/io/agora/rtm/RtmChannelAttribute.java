// Stand-in for io.agora.rtm (live-class messaging engine): a channel attribute (key and value).
package io.agora.rtm;

public class RtmChannelAttribute {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

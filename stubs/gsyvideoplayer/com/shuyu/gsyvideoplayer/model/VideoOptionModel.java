// Stand-in for com.shuyu.gsyvideoplayer (a video player, a renderer: plain stand-in): one player option (category, name, value).
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {
    private final int category;
    private final String name;
    private final String valueString;
    private final long valueInt;

    public VideoOptionModel(int category, String name, int value) {
        this.category = category;
        this.name = name;
        this.valueInt = value;
        this.valueString = null;
    }

    public VideoOptionModel(int category, String name, String value) {
        this.category = category;
        this.name = name;
        this.valueString = value;
        this.valueInt = 0;
    }
}

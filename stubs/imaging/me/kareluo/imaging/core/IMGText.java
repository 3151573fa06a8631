// Stand-in for me.kareluo.imaging: a text sticker (text and colour).
package me.kareluo.imaging.core;

public class IMGText {
    private String text;
    private int color;

    public IMGText(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public boolean isEmpty() {
        return text == null || text.isEmpty();
    }
}

// Stand-in for me.kareluo.imaging: the text editor's result callback.
package me.kareluo.imaging;

import me.kareluo.imaging.core.IMGText;

public class IMGTextEditDialog {
    public interface Callback {
        void onText(IMGText text);
    }
}

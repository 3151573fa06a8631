// Stand-in for com.yanzhenjie.album: how the album loads a thumbnail into an image view (given by the app).
package com.yanzhenjie.album;

import android.widget.ImageView;

public interface AlbumLoader {
    void load(ImageView imageView, AlbumFile albumFile);

    void load(ImageView imageView, String url);
}

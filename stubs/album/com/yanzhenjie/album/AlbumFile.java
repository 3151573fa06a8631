// Stand-in for com.yanzhenjie.album: one picked media file (its path on the device).
package com.yanzhenjie.album;

public class AlbumFile {
    private String mPath;

    public AlbumFile(String path) {
        this.mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}

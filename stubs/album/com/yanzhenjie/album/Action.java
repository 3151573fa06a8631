// Stand-in for com.yanzhenjie.album: the callback that receives a pick, a photo path or a cancel.
package com.yanzhenjie.album;

import androidx.annotation.NonNull;

public interface Action<T> {
    void onAction(@NonNull T result);
}

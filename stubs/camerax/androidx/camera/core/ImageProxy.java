// Stand-in for androidx.camera.core (the old CameraX alpha API; the camera is a device): one camera frame handed to an analyzer.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy {
    Image getImage();

    int getWidth();

    int getHeight();
}

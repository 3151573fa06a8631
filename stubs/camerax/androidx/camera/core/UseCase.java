// Stand-in for androidx.camera.core (the old CameraX alpha API; the camera is a device): something bound to the camera.
package androidx.camera.core;

public abstract class UseCase {
    /** Called when bound to the camera. */
    abstract void onBind();

    /** Called when unbound. */
    void onUnbind() {
    }
}

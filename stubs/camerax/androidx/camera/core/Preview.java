// Stand-in for androidx.camera.core (the old CameraX alpha API; the camera is a device): the viewfinder; when bound it hands out the SurfaceTexture the camera would draw into (this camera draws no frames).
package androidx.camera.core;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

public class Preview extends UseCase {
    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public static final class PreviewOutput {
        private final SurfaceTexture surfaceTexture;
        private final int rotationDegrees;

        PreviewOutput(SurfaceTexture surfaceTexture, int rotationDegrees) {
            this.surfaceTexture = surfaceTexture;
            this.rotationDegrees = rotationDegrees;
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }

        public int getRotationDegrees() {
            return rotationDegrees;
        }
    }

    private final PreviewConfig mConfig;
    private OnPreviewOutputUpdateListener mListener;
    private SurfaceTexture mSurfaceTexture;

    public Preview(PreviewConfig config) {
        mConfig = config;
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        mListener = listener;
    }

    public OnPreviewOutputUpdateListener getOnPreviewOutputUpdateListener() {
        return mListener;
    }

    @Override
    void onBind() {
        mSurfaceTexture = new SurfaceTexture(0);
        final PreviewOutput output = new PreviewOutput(mSurfaceTexture, 0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null && CameraX.isBound(Preview.this)) mListener.onUpdated(output);
            }
        });
    }

    @Override
    void onUnbind() {
        mSurfaceTexture = null;
    }
}

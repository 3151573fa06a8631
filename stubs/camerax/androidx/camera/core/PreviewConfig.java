// Stand-in for androidx.camera.core (the old CameraX alpha API; the camera is a device): the preview's settings.
package androidx.camera.core;

import android.util.Rational;

/**
 * Holds aspect ratio, rotation and lens facing copied from its builder at build time; an aspect
 * ratio never set stays null.
 */
public final class PreviewConfig {
    final Rational targetAspectRatio;
    final int targetRotation;
    final CameraX.LensFacing lensFacing;

    private PreviewConfig(Builder builder) {
        targetAspectRatio = builder.targetAspectRatio;
        targetRotation = builder.targetRotation;
        lensFacing = builder.lensFacing;
    }

    public static final class Builder {
        private Rational targetAspectRatio;
        private int targetRotation;
        private CameraX.LensFacing lensFacing = CameraX.LensFacing.BACK;

        public Builder setTargetAspectRatio(Rational aspectRatio) {
            targetAspectRatio = aspectRatio;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig(this);
        }
    }
}

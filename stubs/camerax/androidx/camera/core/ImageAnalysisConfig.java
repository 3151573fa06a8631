// Stand-in for androidx.camera.core (the old CameraX alpha API; the camera is a device): the frame analysis settings.
package androidx.camera.core;

/**
 * Holds the lens facing and reader mode copied from its builder at build time; no other analysis
 * options exist here.
 */
public final class ImageAnalysisConfig {
    final CameraX.LensFacing lensFacing;
    final ImageAnalysis.ImageReaderMode imageReaderMode;

    private ImageAnalysisConfig(Builder builder) {
        lensFacing = builder.lensFacing;
        imageReaderMode = builder.imageReaderMode;
    }

    public static final class Builder {
        private CameraX.LensFacing lensFacing = CameraX.LensFacing.BACK;
        private ImageAnalysis.ImageReaderMode imageReaderMode = ImageAnalysis.ImageReaderMode.ACQUIRE_NEXT_IMAGE;

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public Builder setImageReaderMode(ImageAnalysis.ImageReaderMode mode) {
            imageReaderMode = mode;
            return this;
        }

        public ImageAnalysisConfig build() {
            return new ImageAnalysisConfig(this);
        }
    }
}

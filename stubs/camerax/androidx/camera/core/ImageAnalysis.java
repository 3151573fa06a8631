// Stand-in for androidx.camera.core (the old CameraX alpha API; the camera is a device): hands camera frames to an analyzer; this camera's sensor gives no frames, so the analyzer is kept but never called.
package androidx.camera.core;

public class ImageAnalysis extends UseCase {
    public enum ImageReaderMode {
        ACQUIRE_LATEST_IMAGE,
        ACQUIRE_NEXT_IMAGE
    }

    public interface Analyzer {
        void analyze(ImageProxy image, int rotationDegrees);
    }

    private final ImageAnalysisConfig mConfig;
    private Analyzer mAnalyzer;

    public ImageAnalysis(ImageAnalysisConfig config) {
        mConfig = config;
    }

    public void setAnalyzer(Analyzer analyzer) {
        mAnalyzer = analyzer;
    }

    @Override
    void onBind() {
    }
}

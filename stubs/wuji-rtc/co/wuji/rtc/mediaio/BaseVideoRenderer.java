// Stand-in for co.wuji.rtc (live-class RTC engine): a renderer (a device part, no GL) that draws the RGBA and I420 frames it is given onto its TextureView with a canvas; texture frames are not drawn.
package co.wuji.rtc.mediaio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.TextureView;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

import java.nio.ByteBuffer;

/**
 * Draws byte frames with a canvas onto the TextureView given to setRenderView, only after start
 * and before stop or release, and only while the view is available. RGBA bytes are copied into a
 * bitmap, and I420 planes are converted pixel by pixel. The bitmap is fitted centred, rotated, and
 * mirrored when the EglRenderer says so. ByteBuffer frames are copied to an array first; texture
 * frames and both init methods do nothing, and getEGLContextHandle gives 0.
 */
public class BaseVideoRenderer {
    private final String mTag;
    private final EglRenderer mEglRender = new EglRenderer();
    private TextureView mRenderView;
    private int mBufferType = -1;
    private int mPixelFormat = -1;
    private volatile boolean mStarted;

    public BaseVideoRenderer(String tag) {
        this.mTag = tag;
    }

    public void setRenderView(TextureView view, TextureView.SurfaceTextureListener listener) {
        mRenderView = view;
        view.setSurfaceTextureListener(listener);
    }

    public void init(EglBase.Context sharedContext) {
    }

    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
    }

    public boolean start() {
        mStarted = true;
        return true;
    }

    public void stop() {
        mStarted = false;
    }

    public void release() {
        mStarted = false;
        mRenderView = null;
    }

    public long getEGLContextHandle() {
        return 0;
    }

    public EglRenderer getEglRender() {
        return mEglRender;
    }

    public int getBufferType() {
        return mBufferType;
    }

    public int getPixelFormat() {
        return mPixelFormat;
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
        mBufferType = bufferType.intValue();
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        mPixelFormat = pixelFormat.intValue();
    }

    public void consume(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix) {
    }

    public void consume(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp) {
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        consume(data, format, width, height, rotation, timestamp);
    }

    public void consume(byte[] data, int format, int width, int height, int rotation, long timestamp) {
        if (!mStarted || width <= 0 || height <= 0) return;
        TextureView view = mRenderView;
        if (view == null || !view.isAvailable()) return;
        Bitmap bitmap = toBitmap(data, format, width, height);
        if (bitmap == null) return;
        Canvas canvas = view.lockCanvas();
        if (canvas == null) return;
        try {
            canvas.drawColor(Color.BLACK);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, width, height),
                    new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), Matrix.ScaleToFit.CENTER);
            if (rotation != 0) matrix.postRotate(rotation, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            if (mEglRender.isMirror()) matrix.postScale(-1f, 1f, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            canvas.drawBitmap(bitmap, matrix, null);
        } finally {
            view.unlockCanvasAndPost(canvas);
            bitmap.recycle();
        }
    }

    private static Bitmap toBitmap(byte[] data, int format, int width, int height) {
        if (format == MediaIO.PixelFormat.RGBA.intValue() && data.length >= width * height * 4) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data, 0, width * height * 4));
            return bitmap;
        }
        if (format == MediaIO.PixelFormat.I420.intValue() && data.length >= width * height * 3 / 2) {
            int[] pixels = new int[width * height];
            int uOffset = width * height;
            int vOffset = uOffset + (width / 2) * (height / 2);
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int y = (data[row * width + col] & 0xff) - 16;
                    int chroma = (row / 2) * (width / 2) + col / 2;
                    int u = (data[uOffset + chroma] & 0xff) - 128;
                    int v = (data[vOffset + chroma] & 0xff) - 128;
                    int r = clamp((298 * y + 409 * v + 128) >> 8);
                    int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                    int b = clamp((298 * y + 516 * u + 128) >> 8);
                    pixels[row * width + col] = Color.rgb(r, g, b);
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
        return null;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}

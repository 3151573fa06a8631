/*
 * Screen capture runs in a bound service. A client binds, reaches the service through
 * RecordBinder, may set size and density with setConfig, and hands over a MediaProjection. It then
 * calls initImageReader, after which each getBitmap takes the newest frame. Frames arrive as
 * RGBA_8888 images in an ImageReader that holds at most two at once, and onDestroy releases the
 * display, the reader and the projection.
 */
package com.dalvator.teacher.screenshot;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.IBinder;

import java.nio.ByteBuffer;

/**
 * Captures the screen: once given a MediaProjection, mirrors the display into an ImageReader and
 * hands out the latest frame as a Bitmap.
 */
public class ScreenService extends Service {

    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private boolean running;
    /**
     * These defaults hold unless setConfig runs before initImageReader, which reads width, height
     * and dpi only once.
     */
    private int width = 720;
    private int height = 1080;
    private int dpi = 320;

    public class RecordBinder extends Binder {
        public ScreenService getRecordService() {
            return ScreenService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    public void setConfig(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    public boolean isRunning() {
        return running;
    }

    public void setMediaProject(MediaProjection projection) {
        mediaProjection = projection;
    }

    /**
     * Starts mirroring the display; needs the projection from setMediaProject.
     */
    public void initImageReader() {
        // With no projection nothing can be captured, and a second call while running would make a
        // second display, so both cases return quietly.
        if (mediaProjection == null || running) {
            return;
        }
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenService", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        running = true;
    }

    /**
     * The latest captured frame, or null before the first one.
     */
    public Bitmap getBitmap() {
        if (imageReader == null) {
            return null;
        }
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            return null;
        }
        try {
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int pixelStride = plane.getPixelStride();
            // Rows may carry padding. For example, width 720 at 4 bytes a pixel with a row stride
            // of 2944 leaves 64 bytes, so the buffer goes into a bitmap 16 pixels wider, which is
            // then cropped back to 720.
            int rowPadding = plane.getRowStride() - pixelStride * image.getWidth();
            Bitmap padded = Bitmap.createBitmap(image.getWidth() + rowPadding / pixelStride, image.getHeight(),
                    Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            return Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
        } finally {
            // Closing in finally hands the image back to the reader, which can hold no more than
            // two acquired images at once.
            image.close();
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (imageReader != null) {
            imageReader.close();
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        super.onDestroy();
    }
}

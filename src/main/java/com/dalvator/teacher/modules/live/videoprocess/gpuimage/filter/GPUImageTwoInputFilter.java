/*
 * Adds a second image to a GPUImage filter. setBitmap keeps a bitmap and queues its upload with
 * runOnDraw, so the texture is made on the GL thread before a draw. onInit finds the second
 * coordinate attribute and sampler in the built program. Each draw then binds the texture to unit
 * 3 and feeds it the coordinates that setRotation built. onDestroy deletes the texture and resets
 * its id, so the next onInitialized uploads the kept bitmap again.
 */
package com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * A filter with a second input: a bitmap uploaded to texture unit 3 and sampled through
 * inputImageTexture2 at textureCoordinate2. Its texture id is open to subclasses, which upload
 * their own bitmaps (SCLiveCustomFilters, SCVideoPlayerOverlayFilter).
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    /**
     * A custom vertex shader passed to the other constructor must also declare
     * inputTextureCoordinate2, because onInit looks that attribute up by name.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    protected int filterSecondTextureCoordinateAttribute;
    protected int filterInputTextureUniform2;
    protected int filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    protected ByteBuffer texture2CoordinatesBuffer;
    protected Bitmap bitmap;

    public GPUImageTwoInputFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Built here so texture2CoordinatesBuffer is never null when onDrawArraysPre reads it.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onInit() {
        // The program exists only after super.onInit, so the lookups must follow it.
        super.onInit();
        filterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        if (bitmap != null && !bitmap.isRecycled()) {
            // Queues the upload again after a re-init; if a texture already exists, the queued
            // task does nothing.
            setBitmap(bitmap);
        }
    }

    /** Keeps the bitmap and uploads it on the draw thread, once: the texture is made on the first upload. */
    public void setBitmap(final Bitmap bitmap) {
        // A recycled bitmap is ignored and the kept one stays. A null clears the kept bitmap but
        // leaves the texture as it is.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        if (this.bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (filterSourceTexture2 == OpenGlUtils.NO_TEXTURE) {
                    // Checked again on the draw thread, because the bitmap can be recycled between
                    // queueing and the draw.
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }
                    // Unit 3 is made active first so the bind inside loadTexture lands there. The
                    // false leaves the bitmap for the caller or recycleBitmap to free.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
                }
            }
        });
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            // The GPU texture stays, so drawing goes on with the uploaded image.
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
        filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        // The 3 must match GL_TEXTURE3 above, or the sampler reads another unit.
        GLES20.glUniform1i(filterInputTextureUniform2, 3);
        // Rewinds the buffer, since glVertexAttribPointer reads from its current position; each
        // vertex has two floats, tightly packed.
        texture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0,
                texture2CoordinatesBuffer);
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coordinates = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // Four bytes per float, in the native order that GL reads: eight coordinates give a
        // 32-byte buffer. The new buffer is used from the next draw.
        ByteBuffer buffer = ByteBuffer.allocateDirect(coordinates.length * 4).order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = buffer.asFloatBuffer();
        floatBuffer.put(coordinates);
        floatBuffer.flip();
        texture2CoordinatesBuffer = buffer;
    }
}

/*
 * Chains filters on the GL thread in three phases. The constructor or addFilter builds
 * mergedFilters, onOutputSizeChanged allocates the offscreen targets, and onDraw walks the chain
 * passing each step's texture on. Drawing needs onInit and then onOutputSizeChanged first, because
 * onDraw returns without drawing while frameBuffers is null. onDestroy deletes the GL objects
 * before destroying the filters. The last merged filter draws into the frame buffer bound at that
 * moment, which is the default one (0) once any intermediate step has unbound its own.
 */
package com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Runs its filters one after the other: every filter but the last draws into a frame buffer whose
 * texture feeds the next one. Nested groups are flattened into mergedFilters. Its frame buffers,
 * filter lists and coordinate buffers are open to subclasses (SCFilterGroup draws the chain itself).
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    /**
     * The list as given. onInit, onDestroy and the size pass walk this list, so a nested group
     * reaches its own filters through its overrides.
     */
    protected List<GPUImageFilter> filters;
    /**
     * Drawing order with nested groups replaced by their flattened filters, so a nested group
     * never draws itself; rebuilt by updateMergedFilters.
     */
    protected List<GPUImageFilter> mergedFilters;
    /**
     * Index i holds the output of mergedFilters[i]; both arrays have one entry fewer than
     * mergedFilters as of the last onOutputSizeChanged, and are null before it and after destroy.
     */
    protected int[] frameBuffers;
    protected int[] frameBufferTextures;

    /**
     * Full-quad vertex and texture coordinates used for every step after the first, which instead
     * takes the caller's buffers with their rotation.
     */
    protected final FloatBuffer glCubeBuffer;
    protected final FloatBuffer glTextureBuffer;
    protected final FloatBuffer glTextureFlipBuffer;

    public GPUImageFilterGroup() {
        this(null);
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        // A given list is kept by reference, so later outside changes reach mergedFilters only
        // after updateMergedFilters runs.
        this.filters = filters == null ? new ArrayList<GPUImageFilter>() : filters;
        updateMergedFilters();
        glCubeBuffer = floatBuffer(GPUImageRenderer.CUBE);
        glTextureBuffer = floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
        glTextureFlipBuffer = floatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Direct buffers in native byte order, 4 bytes per float, because GL reads them from
        // native memory; position is reset so reads start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            // Null filters are ignored.
            return;
        }
        filters.add(filter);
        // Frame buffers are not reallocated here; their count follows the merged list only as of
        // the last onOutputSizeChanged.
        updateMergedFilters();
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : filters) {
            // ifNeedInit initializes only filters not yet initialized, so shared or re-added
            // filters are not set up twice.
            filter.ifNeedInit();
        }
    }

    @Override
    public void onDestroy() {
        destroyFramebuffers();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    private void destroyFramebuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            // Nulling the arrays makes onDraw skip drawing and a repeated destroy harmless.
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    /**
     * Sizes every filter to the output and makes one frame buffer with an RGBA texture of that size
     * for each merged filter but the last.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (frameBuffers != null) {
            destroyFramebuffers();
        }
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        if (mergedFilters != null && mergedFilters.size() > 0) {
            // Example: three merged filters need two targets, while one filter gives empty arrays,
            // so onDraw draws it directly. An empty list leaves frameBuffers null and nothing is
            // drawn.
            int count = mergedFilters.size() - 1;
            frameBuffers = new int[count];
            frameBufferTextures = new int[count];
            for (int i = 0; i < count; i++) {
                GLES20.glGenFramebuffers(1, frameBuffers, i);
                GLES20.glGenTextures(1, frameBufferTextures, i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
                // Null data only reserves width x height RGBA storage for the step to render into.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
                // Unbinding leaves the default texture and frame buffer bound for whoever draws
                // next.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Queued tasks such as uniform updates run even when this call draws nothing.
        runPendingOnDrawTasks();
        if (!isInitialized() || frameBuffers == null || frameBufferTextures == null || mergedFilters == null) {
            return;
        }
        int size = mergedFilters.size();
        int previousTexture = textureId;
        for (int i = 0; i < size; i++) {
            GPUImageFilter filter = mergedFilters.get(i);
            boolean isNotLast = i < size - 1;
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glClearColor(0, 0, 0, 0);
            }
            if (i == 0) {
                // The first filter samples the caller's texture with the caller's coordinates.
                filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
            } else if (i == size - 1) {
                // With an even count the coordinates are flipped: two filters mean one offscreen
                // pass and a flip, three mean two passes and no flip.
                filter.onDraw(previousTexture, glCubeBuffer, size % 2 == 0 ? glTextureFlipBuffer : glTextureBuffer);
            } else {
                filter.onDraw(previousTexture, glCubeBuffer, glTextureBuffer);
            }
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // The next filter reads the texture this step just rendered into.
                previousTexture = frameBufferTextures[i];
            }
        }
    }

    /**
     * Both getters return the live lists rather than copies.
     */
    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    public List<GPUImageFilter> getMergedFilters() {
        return mergedFilters;
    }

    /** Flattens nested groups, so that each drawing filter of the chain gets a frame buffer of its own. */
    public void updateMergedFilters() {
        if (filters == null) {
            return;
        }
        if (mergedFilters == null) {
            mergedFilters = new ArrayList<>();
        } else {
            mergedFilters.clear();
        }
        for (GPUImageFilter filter : filters) {
            if (filter instanceof GPUImageFilterGroup) {
                GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
                // Refreshing the nested group first also flattens groups nested inside it, at any
                // depth.
                group.updateMergedFilters();
                List<GPUImageFilter> groupFilters = group.getMergedFilters();
                // A group with no drawing filters adds nothing to the chain.
                if (groupFilters == null || groupFilters.isEmpty()) {
                    continue;
                }
                mergedFilters.addAll(groupFilters);
            } else {
                mergedFilters.add(filter);
            }
        }
    }
}

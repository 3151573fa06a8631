/*
 * Runs a chain of GPUImage filters, passing each filter's output texture to the next through the
 * group's framebuffers. When the chain's last filter is an SCLiveCustomFilters, the group can also
 * switch that filter's effect. Drawing relies on the framebuffers and merged filter list set up by
 * the parent group, and does nothing until they exist.
 */
package com.dalvator.teacher.modules.live.videoprocess

import android.content.Context
import android.opengl.GLES20

import com.dalvator.teacher.modules.live.videoprocess.filters.SCCustomFilterDefine
import com.dalvator.teacher.modules.live.videoprocess.filters.SCLiveCustomFilters
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter.GPUImageFilterGroup

import java.nio.FloatBuffer

class SCFilterGroup(private val context: Context) : GPUImageFilterGroup() {

    /**
     *  切换滤镜类型（仅当最后一个滤镜为 SCLiveCustomFilters 时生效）
     * @param filterType
     */
    fun switchFilterWithType(filterType: SCCustomFilterDefine) {
        // Throws if the group holds no filters; when the last filter is any other type, the
        // request is ignored.
        val lastFilter = filters.last()
        if (lastFilter is SCLiveCustomFilters) {
            lastFilter.switchWithFilterType(filterType)
        }
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer) {
        var previousTexture = textureId//这个是第一个filter使用的纹理
        // Queued draw tasks run even when the checks below end the draw early.
        runPendingOnDrawTasks()
        if (!isInitialized || frameBuffers == null || frameBufferTextures == null) return
        if (mergedFilters == null) return

        val size = mergedFilters.size
        for (i in 0 until size) {
            val filter = mergedFilters[i]

            //非最后一个滤镜渲染到帧缓冲
            val isNotLast = i < size - 1
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i])
                GLES20.glClearColor(0f, 0f, 0f, 0f)
            }

            // With a single filter, index 0 matches first, so that filter draws with the caller's
            // buffers into whatever framebuffer is bound.
            when (i) {
                0 -> {
                    filter.onDraw(previousTexture, cubeBuffer, textureBuffer)
                }
                // Parity example: with three filters the last one uses glTextureBuffer, and with
                // two it uses glTextureFlipBuffer.
                size - 1 -> {
                    //最后一个滤镜按滤镜数量的奇偶选择是否翻转纹理坐标
                    filter.onDraw(
                        previousTexture, glCubeBuffer, if (size % 2 == 0) glTextureFlipBuffer
                        else glTextureBuffer
                    )
                }
                else -> {
                    filter.onDraw(previousTexture, glCubeBuffer, glTextureBuffer)
                }
            }

            //下一个滤镜使用本次输出的纹理
            if (isNotLast) {
                // Unbinding returns drawing to the default framebuffer, which is where the last
                // filter then draws.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
                previousTexture = frameBufferTextures[i]
            }
        }
    }
}

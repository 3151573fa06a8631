/*
 * Extends the base GPUImage filter with two more sampled textures, each with its own coordinate
 * attribute and sampler uniform. onInit looks up their locations in the linked program,
 * setRotation fills both coordinate buffers, and onDrawArraysPre binds the two textures to units 3
 * and 4 and points the attributes at the buffers before each draw. setRotation must run before the
 * first draw, because onDrawArraysPre dereferences both buffers with !!. The texture handles start
 * at -1 and are set back to -1 on destroy.
 */
package com.dalvator.teacher.modules.live.videoprocess.extra

import android.opengl.GLES20
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter.GPUImageFilter
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.util.Rotation
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.util.TextureRotationUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder

open class SCGPUImageThreeInputFilter : GPUImageFilter {


    private var filterSecondTextureCoordinateAttribute: Int = 0
    private var filterInputTextureUniform2: Int = 0
    /**
     * Texture handle sampled as inputImageTexture2, where -1 means none; onDestroy resets it to
     * -1.
     */
    private var filterSourceTexture2 = -1
    private var filterThridTextureCoordinateAttribute: Int = 0
    private var filterInputTextureUniform3: Int = 0
    private var filterSourceTexture3 = -1
    /**
     * Direct buffers of 32 bytes, holding eight floats as an x,y pair for each of four vertices;
     * they stay null until setRotation runs.
     */
    private var texture2CoordinatesBuffer: ByteBuffer? = null
    private var texture3CoordinatesBuffer: ByteBuffer? = null


    @JvmOverloads constructor(
        vertexString: String, fragmentString: String) : super(vertexString, fragmentString)

    /**
     * Pairs the given fragment shader with a vertex shader that passes the position through and
     * copies the xy of all three coordinate attributes into matching varyings.
     */
    @JvmOverloads constructor(
        fragmentString: String) : this(
        "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                "attribute vec4 inputTextureCoordinate3;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "varying vec2 textureCoordinate3;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "gl_Position = position;\n" +
                "textureCoordinate = inputTextureCoordinate.xy;\n" +
                "textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "textureCoordinate3 = inputTextureCoordinate3.xy;\n" +
                "}\n",
        fragmentString)



    override fun onInit() {
        super.onInit()
        // Locations are looked up by name, so a shader that lacks one of these names gets -1 back.
        filterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2")
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(program, "inputImageTexture2") // This does assume a name of "inputImageTexture2" for second input texture in the fragment shader
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute)

        filterThridTextureCoordinateAttribute = GLES20.glGetAttribLocation(program, "inputTextureCoordinate3")
        filterInputTextureUniform3 = GLES20.glGetUniformLocation(program, "inputImageTexture3") // This does assume a name of "inputImageTexture3" for third input texture in the fragment shader
        GLES20.glEnableVertexAttribArray(filterThridTextureCoordinateAttribute)
    }

    override fun onDestroy() {
        super.onDestroy()
        GLES20.glDeleteTextures(1, intArrayOf(filterSourceTexture2, filterSourceTexture3), 0)
        filterSourceTexture2 = -1
        filterSourceTexture3 = -1
    }

    override fun onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute)
        // The sampler uniform takes the unit index (3 or 4), not the texture handle, so the unit
        // chosen here and the value passed to glUniform1i must change together.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2)
        GLES20.glUniform1i(filterInputTextureUniform2, 3)

        // The buffer is rewound before each draw; two floats per vertex with stride 0 reads the
        // eight floats as tightly packed pairs.
        texture2CoordinatesBuffer!!.position(0);
        GLES20.glVertexAttribPointer(
            filterSecondTextureCoordinateAttribute,
            2,
            GLES20.GL_FLOAT,
            false,
            0,
            texture2CoordinatesBuffer);

        GLES20.glEnableVertexAttribArray(filterThridTextureCoordinateAttribute)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture3)
        GLES20.glUniform1i(filterInputTextureUniform3, 4)
        texture3CoordinatesBuffer!!.position(0);
        GLES20.glVertexAttribPointer(
            filterThridTextureCoordinateAttribute,
            2,
            GLES20.GL_FLOAT,
            false,
            0,
            texture3CoordinatesBuffer);
    }


    fun setRotation(rotation: Rotation, flipHorizontal: Boolean, flipVertical: Boolean) {
        // Both extra inputs get identical coordinates from one rotation and flip choice.
        val buffer = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical)
        // The coordinates are written through a float view; the byte buffer itself is kept
        val texture2Buffer = ByteBuffer.allocateDirect(32)
            .order(ByteOrder.nativeOrder())
        val texture2FloatBuffer = texture2Buffer.asFloatBuffer()
        texture2FloatBuffer.put(buffer)
        // flip moves only the float view's position; the byte buffer keeps position 0, which
        // onDrawArraysPre also resets.
        texture2FloatBuffer.flip()
        texture2CoordinatesBuffer = texture2Buffer
        val texture3Buffer = ByteBuffer.allocateDirect(32)
            .order(ByteOrder.nativeOrder())
        val texture3FloatBuffer = texture3Buffer.asFloatBuffer()
        texture3FloatBuffer.put(buffer)
        texture3FloatBuffer.flip()
        texture3CoordinatesBuffer = texture3Buffer
    }
}

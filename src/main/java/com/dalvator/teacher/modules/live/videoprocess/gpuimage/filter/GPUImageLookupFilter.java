/*
 * Applies a colour lookup table as a two-input filter. The table comes from the second input
 * texture, and intensity, held in a field until a program exists to take it as a uniform, sets how
 * much of the looked-up colour replaces the source.
 */
package com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter;

import android.opengl.GLES20;

/**
 * Colour lookup: the second input is a 512x512 table of 8x8 tiles, one tile for each of 64 blue
 * levels, red across and green down each tile. Each colour is looked up between the two nearest
 * blue tiles and mixed with the original by intensity.
 */
public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
    /**
     * Example for blue 0.5: blue becomes 31.5, tile 31 is at x 7, y 3 and tile 32 at x 0, y 4, and
     * the two are mixed half and half. The 0.5/512 offset centres samples on texels, and each tile
     * spans 0.125 of the texture.
     */
    public static final String LOOKUP_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float intensity;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float blue = color.b * 63.0;\n" +
            "    highp vec2 tile1;\n" +
            "    tile1.y = floor(floor(blue) / 8.0);\n" +
            "    tile1.x = floor(blue) - tile1.y * 8.0;\n" +
            "    highp vec2 tile2;\n" +
            "    tile2.y = floor(ceil(blue) / 8.0);\n" +
            "    tile2.x = ceil(blue) - tile2.y * 8.0;\n" +
            "    highp vec2 inTile = vec2(0.5 / 512.0 + (63.0 / 512.0) * color.r,\n" +
            "                             0.5 / 512.0 + (63.0 / 512.0) * color.g);\n" +
            "    lowp vec4 lookup1 = texture2D(inputImageTexture2, tile1 * 0.125 + inTile);\n" +
            "    lowp vec4 lookup2 = texture2D(inputImageTexture2, tile2 * 0.125 + inTile);\n" +
            "    lowp vec4 looked = mix(lookup1, lookup2, fract(blue));\n" +
            "    gl_FragColor = mix(color, vec4(looked.rgb, color.a), intensity);\n" +
            "}";

    /**
     * Valid only after onInit has looked it up in the linked program.
     */
    private int intensityLocation;
    private float intensity;

    public GPUImageLookupFilter() {
        // Intensity 1 replaces the colour fully with the table's.
        this(1.0f);
    }

    public GPUImageLookupFilter(float intensity) {
        super(LOOKUP_FRAGMENT_SHADER);
        // Only stored here, because no program exists yet to receive the uniform.
        this.intensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the stored value once the program is ready.
        setIntensity(intensity);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        // setFloat queues the uniform write to run on the GL thread before the next draw.
        setFloat(intensityLocation, this.intensity);
    }
}

/*
 * Fragment shader source for the overlay filter.
 */
@file:JvmName("SCVideoPlayerOverlayFilterKt")

package com.dalvator.teacher.modules.live.videoprocess.videoplayer

/**
 * Where x < 0.2 and y < 0.2 * textureRatio, the second texture is stretched to fill that corner;
 * everywhere else the frame is unchanged. With a ratio of 1.222 the corner is 0.2 by 0.244, and
 * the point (0.1, 0.122) samples (0.5, 0.5).
 */
const val OVERLAY_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
        "varying highp vec2 textureCoordinate2;\n" +
        " \n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform sampler2D inputImageTexture2;\n" +
        "uniform highp float textureRatio;\n" +
        " \n" +
        "void main()\n" +
        "{\n" +
        "highp vec2 postionhh = textureCoordinate;\n" +
        "highp float x = 0.2;\n" +
        "highp float y = 0.2 * textureRatio;\n" +
        "postionhh.x = textureCoordinate.x * 5.0;\n" +
        "postionhh.y = textureCoordinate.y * (1.0 / y);\n" +
        "if(textureCoordinate.x < x && textureCoordinate.y < y) {\n" +
        "gl_FragColor = texture2D(inputImageTexture2, postionhh);\n" +
        "} else {\n" +
        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
        "}\n" +
        "}"

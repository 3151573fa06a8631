/*
 * Holds the fragment shader for the three-input combination filter; the shader names its inputs
 * bilateral, canny and origin.
 */
@file:JvmName("SCGPUImageCombineationFilterKt")

package com.dalvator.teacher.modules.live.videoprocess.extra

/**
 * Where canny's red is under 0.2 and origin passes the colour tests, the output is (1 -
 * smoothDegree) * origin + smoothDegree * bilateral, so 0.6 gives 0.4 origin + 0.6 bilateral;
 * elsewhere origin passes through unchanged. Each RGB channel then goes through log(1 +
 * 0.2x)/log(1.2), which keeps 0 and 1 fixed and lifts 0.5 to about 0.52.
 */
val THREE_BEAUTY_FRAGMENT_STRING = "varying highp vec2 textureCoordinate;\n" +
        "varying highp vec2 textureCoordinate2;\n" +
        "varying highp vec2 textureCoordinate3;\n" +
        "\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform sampler2D inputImageTexture2;\n" +
        "uniform sampler2D inputImageTexture3;\n" +
        "uniform mediump float smoothDegree;\n" +
        "\n" +
        "void main()\n" +
        "{\n" +
        "highp vec4 bilateral = texture2D(inputImageTexture, textureCoordinate);\n" +
        "highp vec4 canny = texture2D(inputImageTexture2, textureCoordinate2);\n" +
        "highp vec4 origin = texture2D(inputImageTexture3,textureCoordinate3);\n" +
        "highp vec4 smooth;\n" +
        "lowp float r = origin.r;\n" +
        "lowp float g = origin.g;\n" +
        "lowp float b = origin.b;\n" +
        "if (canny.r < 0.2 && r > 0.3725 && g > 0.1568 && b > 0.0784 && r > b && (max(max(r, g), b) - min(min(r, g), b)) > 0.0588 && abs(r-g) > 0.0588) {\n" +
        "smooth = (1.0 - smoothDegree) * (origin - bilateral) + bilateral;\n" +
        "} else {\n" +
        "smooth = origin;\n" +
        "}\n" +
        "smooth.r = log(1.0 + 0.2 * smooth.r)/log(1.2);\n" +
        "smooth.g = log(1.0 + 0.2 * smooth.g)/log(1.2);\n" +
        "smooth.b = log(1.0 + 0.2 * smooth.b)/log(1.2);\n" +
        "gl_FragColor = smooth;\n" +
        "}\n"

/*
 * Draws a tiled, rotated text watermark onto a mutable copy of the source bitmap and returns the
 * copy; each watermark entry is one line in a staggered grid.
 */
package com.dalvator.teacher.modules.mine.profile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.List;

public class BackgroundWaterMarkUtils {

    /**
     * 在原图副本上按旋转角度平铺绘制多行文字水印
     *
     * @param src         原图
     * @param watermark   水印文字，每项一行
     * @param degrees     画布旋转角度
     * @param textSize    文字大小
     * @return 带水印的新图片
     */
    public static Bitmap setBackgroundWatermark(Bitmap src, List<String> watermark, int degrees, int textSize) {
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#FFFFFF"));
        mPaint.setTextSize(textSize);
        mPaint.setAlpha(80);
        mPaint.setShadowLayer(2f, 2f, 2f, Color.BLACK);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int h = src.getHeight();
        int w = src.getWidth();
        Bitmap.Config config = src.getConfig();
        // A null config falls back to ARGB_8888 so copy() receives a usable config.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        mPaint.isDither();
        mPaint.isFilterBitmap();
        // 获取一个和原图一样大小的bitmap
        Bitmap newb = src.copy(config, true);
        // 通过Bitmap来创建一个新的画布
        Canvas mCanvas = new Canvas(newb);
        // Rotation about the canvas origin applies to every drawText below, so the whole grid is
        // tilted.
        mCanvas.rotate(degrees);
        //取最长的字符串长度
        float lastTextWidth = mPaint.measureText(watermark.get(0));
        for (int i = 0; i < watermark.size(); i++) {
            float textWidth = mPaint.measureText(watermark.get(i));
            if (textWidth > lastTextWidth){
                lastTextWidth = textWidth;
            }
        }
        //设置每行文本之间的间距
        int itemHeight = 50;
        // Rows start at one tenth of the height and step by that plus 80; for h = 1000, the
        // baselines fall at 100, 280, 460, 640, 820 and 1000.
        int max = h / 10;
        for (int item = max, index = 0 ; item <= h; item += max + 80) {
            // Columns step two text widths from -w, and odd rows shift by one width, which
            // staggers the grid.
            for (float scrollX = -w + ((index++) % 2) * lastTextWidth; scrollX < w; scrollX += lastTextWidth * 2) {
                int k = 0;
                for (int i = 0; i < watermark.size(); i++){
                    mCanvas.drawText(watermark.get(i), scrollX, item + k, mPaint);
                    k += itemHeight;
                }
            }
        }

        return newb;
    }
}

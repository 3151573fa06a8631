// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper, not served):
// only the members the app calls. It shows a bitmap, keeps a crop rectangle (the whole image after
// resetCropRect) and hands the cropped part of the bitmap to the listener.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /** The outcome of a crop: the cropped bitmap, or the error that stopped it. */
    public static class CropResult {
        private final Bitmap mBitmap;
        private final Exception mError;
        private final Rect mCropRect;

        CropResult(Bitmap bitmap, Exception error, Rect cropRect) {
            mBitmap = bitmap;
            mError = error;
            mCropRect = cropRect;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public Exception getError() {
            return mError;
        }

        public Rect getCropRect() {
            return mCropRect;
        }

        public boolean isSuccessful() {
            return mError == null;
        }
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    private Bitmap mBitmap;
    private Rect mCropRect;
    private OnCropImageCompleteListener mListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mBitmap = bm;
        resetCropRect();
    }

    /** The part of the bitmap that is cropped, in bitmap pixels. */
    public Rect getCropRect() {
        return mCropRect == null ? null : new Rect(mCropRect);
    }

    public void setCropRect(Rect rect) {
        mCropRect = rect == null ? null : new Rect(rect);
    }

    /** The crop rectangle covers the whole image again. */
    public void resetCropRect() {
        mCropRect = mBitmap == null ? null : new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        mListener = listener;
    }

    /** Crops at once and hands the result to the listener in a later main-thread message. */
    public void getCroppedImageAsync() {
        CropResult result;
        Rect rect = mCropRect == null ? null : new Rect(mCropRect);
        if (mBitmap == null || rect == null) {
            result = new CropResult(null, new IllegalStateException("no image to crop"), rect);
        } else if (!rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
            result = new CropResult(null, new IllegalArgumentException("crop rectangle outside the image"), rect);
        } else {
            result = new CropResult(Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height()), null, rect);
        }
        final CropResult delivered = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCropImageComplete(CropImageView.this, delivered);
                }
            }
        });
    }
}

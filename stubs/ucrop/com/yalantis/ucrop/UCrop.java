// Stand-in for com.yalantis.ucrop (served only on the old support library): the crop request (source, destination, options) and how its result is read.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_COMPRESSION_FORMAT = "com.yalantis.ucrop.CompressionFormatName";

    private final Bundle mCropOptionsBundle = new Bundle();

    private UCrop(Uri source, Uri destination) {
        mCropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        mCropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** The crop keeps the source's aspect ratio: the default crop frame is the whole image. */
    public UCrop useSourceImageAspectRatio() {
        return this;
    }

    public UCrop withOptions(Options options) {
        mCropOptionsBundle.putAll(options.getOptionBundle());
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent();
        intent.putExtras(mCropOptionsBundle);
        return intent;
    }

    public UCropFragment getFragment(Bundle bundle) {
        return UCropFragment.newInstance(bundle);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {
        private final Bundle mOptionBundle = new Bundle();

        public Bundle getOptionBundle() {
            return mOptionBundle;
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            mOptionBundle.putString(EXTRA_COMPRESSION_FORMAT, format.name());
        }

        /** No crop controls are drawn by this stand-in. */
        public void setHideBottomControls(boolean hide) {
        }

        /** The crop frame is the whole image here; there is no frame to drag. */
        public void setFreeStyleCropEnabled(boolean enable) {
        }
    }
}

// Stand-in for com.yalantis.ucrop: a fragment that shows the source image and, on cropAndSaveImage, writes the crop (the whole image) to the destination in the chosen format and reports the result to its host.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropFragment extends Fragment {
    public static final String TAG = "UCropFragment";

    private UCropFragmentCallback mCallback;

    public static UCropFragment newInstance(Bundle uCrop) {
        UCropFragment fragment = new UCropFragment();
        fragment.setArguments(uCrop);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof UCropFragmentCallback) {
            mCallback = (UCropFragmentCallback) getParentFragment();
        } else if (context instanceof UCropFragmentCallback) {
            mCallback = (UCropFragmentCallback) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Uri input = getArguments() == null ? null : (Uri) getArguments().getParcelable(UCrop.EXTRA_INPUT_URI);
        if (input != null) {
            try {
                imageView.setImageBitmap(decode(input));
            } catch (Exception e) {
                // shown empty; cropAndSaveImage reports the error
            }
        }
        return imageView;
    }

    private InputStream openInput(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        return requireContext().getContentResolver().openInputStream(uri);
    }

    private OutputStream openOutput(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) return new FileOutputStream(uri.getPath());
        return requireContext().getContentResolver().openOutputStream(uri);
    }

    private Bitmap decode(Uri uri) throws Exception {
        try (InputStream in = openInput(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    public void cropAndSaveImage() {
        Bundle args = getArguments();
        Uri input = args == null ? null : (Uri) args.getParcelable(UCrop.EXTRA_INPUT_URI);
        Uri output = args == null ? null : (Uri) args.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        String formatName = args == null ? null : args.getString(UCrop.EXTRA_COMPRESSION_FORMAT);
        Bitmap.CompressFormat format = formatName == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(formatName);
        if (mCallback != null) mCallback.loadingProgress(true);
        Intent data = new Intent();
        int resultCode;
        try {
            if (input == null || output == null) throw new IllegalArgumentException("Both input and output Uri must be specified");
            Bitmap bitmap = decode(input);
            if (bitmap == null) throw new IllegalStateException("Cannot decode " + input);
            try (OutputStream out = openOutput(output)) {
                // Quality is fixed at 90, the library's default, and decoding and writing run here
                // on the calling thread before onCropFinish is called; the library crops in a
                // background task and reports afterwards.
                bitmap.compress(format, 90, out);
            }
            // Only the output Uri goes into the result here; the library's success result also
            // carries the crop's aspect ratio, size and offsets.
            data.putExtra(UCrop.EXTRA_OUTPUT_URI, output);
            resultCode = Activity.RESULT_OK;
        } catch (Exception e) {
            data.putExtra(UCrop.EXTRA_ERROR, e);
            resultCode = UCrop.RESULT_ERROR;
        }
        if (mCallback != null) {
            mCallback.loadingProgress(false);
            mCallback.onCropFinish(new UCropResult(resultCode, data));
        }
    }

    public static class UCropResult {
        public int mResultCode;
        public Intent mResultData;

        public UCropResult(int resultCode, Intent data) {
            this.mResultCode = resultCode;
            this.mResultData = data;
        }
    }
}

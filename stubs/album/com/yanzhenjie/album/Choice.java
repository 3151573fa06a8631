// Stand-in for com.yanzhenjie.album: picks images or videos from the device's media (MediaStore) in a list dialog, one or several, and hands back AlbumFile lists.
package com.yanzhenjie.album;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.yanzhenjie.album.api.widget.Widget;

import java.io.File;
import java.util.ArrayList;

public class Choice {
    private final Context mContext;
    private final boolean mVideo;
    private boolean mMultiple;
    private Widget mWidget;
    private Action<ArrayList<AlbumFile>> mResult;
    private Action<String> mCancel;

    Choice(Context context, boolean video) {
        this.mContext = context;
        this.mVideo = video;
    }

    public Choice singleChoice() {
        mMultiple = false;
        return this;
    }

    public Choice multipleChoice() {
        mMultiple = true;
        return this;
    }

    /** Grid columns of the original picker; the list dialog has one column. */
    public Choice columnCount(int count) {
        return this;
    }

    /** Camera tile of the original picker; the list dialog offers stored media only. */
    public Choice camera(boolean camera) {
        return this;
    }

    public Choice widget(Widget widget) {
        mWidget = widget;
        return this;
    }

    public Choice onResult(Action<ArrayList<AlbumFile>> result) {
        mResult = result;
        return this;
    }

    public Choice onCancel(Action<String> cancel) {
        mCancel = cancel;
        return this;
    }

    /** Reads the device's media, newest first, that still exist as files. */
    private ArrayList<AlbumFile> loadMedia() {
        ArrayList<AlbumFile> files = new ArrayList<>();
        Uri uri = mVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).exists()) files.add(new AlbumFile(path));
                }
            }
        } catch (RuntimeException e) {
            // No media provider: nothing to pick.
        }
        return files;
    }

    public void start() {
        // Media is queried on the calling thread before the dialog opens, whereas the library
        // scans media in the background behind its own picker screen.
        final ArrayList<AlbumFile> files = loadMedia();
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) names[i] = new File(files.get(i).getPath()).getName();
        final boolean[] checked = new boolean[names.length];
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (mWidget != null && mWidget.getTitle() != null) builder.setTitle(mWidget.getTitle());
        if (names.length == 0) builder.setMessage(mVideo ? "No videos" : "No images");
        if (mMultiple) {
            builder.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<AlbumFile> picked = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) if (checked[i]) picked.add(files.get(i));
                    if (picked.isEmpty()) cancel();
                    else if (mResult != null) mResult.onAction(picked);
                }
            });
        } else {
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<AlbumFile> picked = new ArrayList<>();
                    picked.add(files.get(which));
                    if (mResult != null) mResult.onAction(picked);
                }
            });
        }
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel();
            }
        });
        builder.show();
    }

    private void cancel() {
        if (mCancel != null) mCancel.onAction("");
    }
}

/*
 * Entry points into the video editor; the index path lets the user pick videos and opens the edit
 * screen with their file paths.
 */
package com.dalvator.teacher.videoedit

import android.app.Activity

import com.dalvator.common.view.ViewConfigFactory
import com.dalvator.teacher.platform.navigation.Navigator
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile

object VideoEditorEntrance {


    fun launchEditorFromRecordVideo() {
    }

    /**选择视频->编辑*/
    fun launchEditorFromIndex(activity: Activity) {
        // The picker shows a four-column grid with the camera off and multiple selection on.
        // Chosen files' paths are copied in result order into a list for Navigator.
        Album.video(activity)
            .multipleChoice()
            .columnCount(4)
            .camera(false)
            .widget(ViewConfigFactory.createAlbumWidgetVideo())
            .onResult(Action<ArrayList<AlbumFile>> { result ->
                val videoPathList = arrayListOf<String>().apply {
                    result.forEach { albumFile ->
                        add(albumFile.path)
                    }
                }
                Navigator.showVideoEditActivity(activity, videoPathList)
            }).start()
    }
}

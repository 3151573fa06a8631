/*
 * Registers the Album picker library at startup with the device's default locale and a loader that
 * draws images through Glide.
 */
package com.dalvator.teacher.core.config

import android.app.Application
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader

import java.util.Locale

/**
 * 相册配置信息
 */
object AlbumConfig {
    fun initializeAlbum(context: Application) {
        //初始化相册
        Album.initialize(com.yanzhenjie.album.AlbumConfig.newBuilder(context)
                .setAlbumLoader(object : AlbumLoader {
                    override fun load(imageView: ImageView, albumFile: AlbumFile?) {
                        // Album files are drawn through the URL overload using their path, so a
                        // null file passes a null path to Glide.
                        load(imageView, albumFile?.path)
                    }

                    override fun load(imageView: ImageView, url: String?) {
                        Glide.with(imageView.context)
                                .load(url)
                                .into(imageView)
                    }
                })
                .setLocale(Locale.getDefault())
                .build())
    }
}

// Stand-in for com.shuyu.gsyvideoplayer (a video player, a renderer: plain stand-in): the players' shared settings, and releasing every player.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.util.ArrayList;
import java.util.List;

public class GSYVideoManager {
    private static final GSYVideoManager sInstance = new GSYVideoManager();
    private List<VideoOptionModel> mOptionModelList = new ArrayList<>();

    public static GSYVideoManager instance() {
        return sInstance;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        mOptionModelList = optionModelList;
    }

    public static void releaseAllVideos() {
        GSYVideoView.releaseAllPlayers();
    }
}

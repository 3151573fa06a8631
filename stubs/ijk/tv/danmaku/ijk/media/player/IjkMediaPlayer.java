// Stand-in for tv.danmaku.ijk (the ijk player behind GSYVideoPlayer): the option categories the player options name.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
}

package tv.danmaku.ijk.media.player;

/**
 * Part of the stand-in for ijkplayer: its wrapper of the system player. It reports read errors
 * as the system player does (MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO).
 */
public class AndroidMediaPlayer extends AbstractMediaPlayer {

    @Override
    protected String videoDecoder() {
        return "android";
    }

    @Override
    protected int[] readError() {
        return new int[]{1, -1004};
    }
}

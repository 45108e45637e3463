package tv.danmaku.ijk.media.player;

/**
 * Part of the stand-in for ijkplayer: which decoder plays the video, null when there is none.
 */
public class MediaInfo {
    /**
     * The only field here; ijkplayer's MediaInfo also names the player and audio decoder.
     */
    public String mVideoDecoder;
}

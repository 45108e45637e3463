package tv.danmaku.ijk.media.player;

/**
 * Part of the stand-in for ijkplayer: its own player. With the option "mediacodec" it names
 * MediaCodec as the video decoder, else its software decoder; it reports read errors as ijkplayer
 * does (-10000).
 */
public class IjkMediaPlayer extends AbstractMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public interface OnMediaCodecSelectListener {
        String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level);
    }

    private boolean mediaCodec;

    /**
     * Loads nothing, unlike ijkplayer, which loads its native libraries here.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER && "mediacodec".equals(name)) {
            mediaCodec = value != 0;
        }
    }

    /**
     * Ignored here; ijkplayer hands string options to its native player.
     */
    public void setOption(int category, String name, String value) {
    }

    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener listener) {
    }

    @Override
    protected String videoDecoder() {
        return mediaCodec ? "MediaCodec" : "avcodec";
    }

    @Override
    protected int[] readError() {
        return new int[]{-10000, 0};
    }
}

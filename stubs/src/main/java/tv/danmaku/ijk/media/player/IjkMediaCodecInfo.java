package tv.danmaku.ijk.media.player;

import android.media.MediaCodecInfo;

/**
 * Part of the stand-in for ijkplayer: a MediaCodec decoder ranked for the codec selector.
 * Hardware decoders rank above the platform's software ones.
 */
public class IjkMediaCodecInfo {
    public MediaCodecInfo mCodecInfo;
    public int mRank;

    public static IjkMediaCodecInfo setupCandidate(MediaCodecInfo codecInfo, String mimeType) {
        IjkMediaCodecInfo candidate = new IjkMediaCodecInfo();
        candidate.mCodecInfo = codecInfo;
        String name = codecInfo.getName().toLowerCase();
        candidate.mRank = name.startsWith("omx.google.") || name.startsWith("c2.android.") ? 200 : name.startsWith("omx.") || name.startsWith("c2.") ? 800 : 100;
        return candidate;
    }

    /**
     * Logs nothing, unlike ijkplayer, which logs the decoder's profile levels.
     */
    public void dumpProfileLevels(String mimeType) {
    }
}

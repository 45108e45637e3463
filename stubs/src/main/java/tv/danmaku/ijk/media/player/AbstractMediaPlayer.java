package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Part of the stand-in for ijkplayer (a native video player, not served). It decodes no picture:
 * prepareAsync opens the source on a background thread (http(s) through the JVM's networking, or
 * a file) and reads its YUV4MPEG2 header; the size it names is reported with onPrepared, and a
 * source of known length gives the duration of its frames. A source that cannot be read is
 * reported through onError. Position, pause and seeking are kept as plain state on the main
 * looper's clock, and playback of a known duration completes at its end. Callbacks come on the
 * main looper.
 */
public abstract class AbstractMediaPlayer implements IMediaPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnErrorListener onError;
    private final MediaInfo mediaInfo = new MediaInfo();
    private volatile Uri uri;
    private volatile int generation;
    private volatile long duration;
    private long position;
    private long startedAt = -1;
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            position = duration;
            startedAt = -1;
            if (onCompletion != null) {
                onCompletion.onCompletion(AbstractMediaPlayer.this);
            }
        }
    };

    /** The decoder this player names for a video it can read. */
    protected abstract String videoDecoder();

    /** The error this player reports for a source it cannot read. */
    protected abstract int[] readError();

    /**
     * The holder is ignored, so nothing is ever drawn; ijkplayer renders its frames onto the given
     * surface.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    /**
     * The headers are dropped, whereas ijkplayer sends them with its HTTP requests.
     */
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        this.uri = uri;
    }

    @Override
    public void prepareAsync() {
        final int current = ++generation;
        final Uri source = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final int[] header = readHeader(source);
                    post(current, new Runnable() {
                        @Override
                        public void run() {
                            duration = header[2];
                            mediaInfo.mVideoDecoder = videoDecoder();
                            if (onVideoSizeChanged != null) {
                                onVideoSizeChanged.onVideoSizeChanged(AbstractMediaPlayer.this, header[0], header[1], 1, 1);
                            }
                            if (onPrepared != null) {
                                onPrepared.onPrepared(AbstractMediaPlayer.this);
                            }
                        }
                    });
                } catch (IOException e) {
                    post(current, new Runnable() {
                        @Override
                        public void run() {
                            if (onError != null) {
                                onError.onError(AbstractMediaPlayer.this, readError()[0], readError()[1]);
                            }
                        }
                    });
                }
            }
        }, "stand-in player").start();
    }

    private void post(final int current, final Runnable runnable) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // a source replaced or released meanwhile reports nothing
                if (current == generation) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Width, height and duration (ms, 0 when the length is unknown) from the YUV4MPEG2 header:
     * "YUV4MPEG2 W<w> H<h> F<num>:<den> ...", then frames of "FRAME\n" and w*h*3/2 bytes.
     */
    private static int[] readHeader(Uri source) throws IOException {
        InputStream in;
        long length;
        if ("http".equals(source.getScheme()) || "https".equals(source.getScheme())) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != 200) {
                connection.disconnect();
                throw new IOException("http " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            length = connection.getContentLengthLong();
        } else {
            File file = new File(source.getPath());
            in = new FileInputStream(file);
            length = file.length();
        }
        try {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && c != '\n' && line.length() < 256) {
                line.append((char) c);
            }
            String[] fields = line.toString().split(" ");
            if (!"YUV4MPEG2".equals(fields[0])) {
                throw new IOException("not a YUV4MPEG2 stream");
            }
            int width = 0, height = 0, rateNum = 25, rateDen = 1;
            for (String field : fields) {
                if (field.startsWith("W")) {
                    width = Integer.parseInt(field.substring(1));
                } else if (field.startsWith("H")) {
                    height = Integer.parseInt(field.substring(1));
                } else if (field.startsWith("F")) {
                    String[] rate = field.substring(1).split(":");
                    rateNum = Integer.parseInt(rate[0]);
                    rateDen = Integer.parseInt(rate[1]);
                }
            }
            long frames = length > 0 ? (length - line.length() - 1) / (6 + width * height * 3L / 2) : 0;
            return new int[]{width, height, (int) (frames * 1000 * rateDen / rateNum)};
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    @Override
    public void start() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (startedAt < 0) {
                    startedAt = SystemClock.uptimeMillis();
                    scheduleCompletion();
                }
            }
        });
    }

    @Override
    public void pause() {
        main.post(new Runnable() {
            @Override
            public void run() {
                position = getCurrentPosition();
                startedAt = -1;
                main.removeCallbacks(complete);
            }
        });
    }

    @Override
    public void stop() {
        pause();
    }

    @Override
    public void seekTo(final long ms) {
        main.post(new Runnable() {
            @Override
            public void run() {
                position = ms;
                if (startedAt >= 0) {
                    startedAt = SystemClock.uptimeMillis();
                    scheduleCompletion();
                }
                if (onSeekComplete != null) {
                    onSeekComplete.onSeekComplete(AbstractMediaPlayer.this);
                }
            }
        });
    }

    private void scheduleCompletion() {
        main.removeCallbacks(complete);
        if (duration > 0) {
            main.postDelayed(complete, Math.max(0, duration - position));
        }
    }

    @Override
    public void reset() {
        generation++;
        uri = null;
        duration = 0;
        main.post(new Runnable() {
            @Override
            public void run() {
                main.removeCallbacks(complete);
                position = 0;
                startedAt = -1;
            }
        });
    }

    /**
     * This only resets, so the listeners stay attached; ijkplayer's release also clears its
     * listeners and frees the native player.
     */
    @Override
    public void release() {
        reset();
    }

    @Override
    public long getCurrentPosition() {
        long now = position + (startedAt >= 0 ? SystemClock.uptimeMillis() - startedAt : 0);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    /**
     * The listener is discarded, so no buffering progress is ever reported, unlike ijkplayer,
     * which keeps it and reports buffering.
     */
    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChanged = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    /**
     * The listener is discarded, so no info events (such as rendering start) ever arrive, whereas
     * ijkplayer delivers them to it.
     */
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }
}

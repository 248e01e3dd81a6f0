// Stand-in for tv.danmaku.ijk.media.player.IjkMediaPlayer (ijkplayer, a native player not served by any registry and
// not runnable here). It decodes nothing: it keeps the data source, surface and options, reports "prepared" on the
// main thread after prepareAsync(), and tracks the playing state through start/pause/stop/reset/release.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> playerOptions = new HashMap<>();
    private String dataSource;
    private SurfaceHolder surfaceHolder;
    private Surface surface;
    private boolean prepared;
    private boolean playing;
    private boolean released;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public void setLogEnabled(boolean enable) {
    }

    /**
     * Only player-category options are kept, and only start-on-prepared has any effect, while the
     * library hands every category to its native player.
     */
    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER) {
            playerOptions.put(name, value);
        }
    }

    public void setOption(int category, String name, String value) {
        if (category == OPT_CATEGORY_PLAYER) {
            playerOptions.put(name, value);
        }
    }

    /**
     * Does nothing here, while the library sets the output volume.
     */
    public void setVolume(float leftVolume, float rightVolume) {
    }

    /**
     * Ignored here, while the library keeps the screen on through the display's holder during
     * playback.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setDataSource(String path) throws IOException {
        checkNotReleased();
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;
        surface = holder == null ? null : holder.getSurface();
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        surfaceHolder = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /** Reports prepared on the main thread; with the player option start-on-prepared left at its default it then plays. */
    public void prepareAsync() {
        checkNotReleased();
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        // Nothing is opened or decoded, so prepared is reported even for a source that cannot
        // play, and the error and info listeners are never called.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released || dataSource == null) {
                    return;
                }
                prepared = true;
                Object startOnPrepared = playerOptions.get("start-on-prepared");
                playing = !(startOnPrepared instanceof Long) || (Long) startOnPrepared != 0;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        checkNotReleased();
        if (prepared) {
            playing = true;
        }
    }

    public void pause() {
        checkNotReleased();
        playing = false;
    }

    public void stop() {
        checkNotReleased();
        playing = false;
        prepared = false;
    }

    public void reset() {
        playing = false;
        prepared = false;
        dataSource = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void release() {
        reset();
        released = true;
        surface = null;
        surfaceHolder = null;
        onPreparedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("released");
        }
    }
}

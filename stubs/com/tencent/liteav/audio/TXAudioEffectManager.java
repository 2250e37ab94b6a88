// Stand-in for the Tencent TRTC SDK's music and ear-monitor manager: nothing is heard here; each track keeps its clock and reports start and completion on the main looper.
package com.tencent.liteav.audio;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TXAudioEffectManager {
    /** onStart error for a file that can't be opened. */
    public static final int ERR_OPEN_FAILED = -4001;

    public static class AudioMusicParam {
        public int id;
        public String path;
        /** Extra plays after the first; 0 plays once, below 0 repeats until stopped. */
        public int loopCount;
        public boolean publish;
        public boolean isShortFile;
        public long startTimeMS;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);

        void onComplete(int id, int errCode);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, TXMusicPlayObserver> observers = new HashMap<>();
    private final Map<Integer, Track> tracks = new HashMap<>();

    /** One playing or paused piece of music; its position runs on the uptime clock. */
    private final class Track implements Runnable {
        final int id;
        final long durationMs;
        /** -1 repeats until stopped. */
        int playsLeft;
        long baseMs;
        long runningSince = -1;

        Track(int id, long durationMs, int plays, long startMs) {
            this.id = id;
            this.durationMs = durationMs;
            this.playsLeft = plays;
            this.baseMs = startMs;
        }

        long position() {
            long at = runningSince < 0 ? baseMs : baseMs + SystemClock.uptimeMillis() - runningSince;
            return durationMs > 0 ? Math.min(at, durationMs) : at;
        }

        void setRunning(boolean running) {
            baseMs = position();
            runningSince = running ? SystemClock.uptimeMillis() : -1;
            main.removeCallbacks(this);
            if (running && durationMs > 0) {
                main.postDelayed(this, durationMs - baseMs);
            }
        }

        /** The end of one play: the next loop starts, or the track completes. */
        @Override
        public void run() {
            synchronized (TXAudioEffectManager.this) {
                if (tracks.get(id) != this) {
                    return;
                }
                if (playsLeft < 0 || --playsLeft > 0) {
                    baseMs = 0;
                    runningSince = -1;
                    setRunning(true);
                    return;
                }
                tracks.remove(id);
            }
            notifyObserver(id, o -> o.onComplete(id, 0));
        }
    }

    private interface Notice {
        void on(TXMusicPlayObserver observer);
    }

    private void notifyObserver(final int id, final Notice notice) {
        main.post(() -> {
            TXMusicPlayObserver observer;
            synchronized (TXAudioEffectManager.this) {
                observer = observers.get(id);
            }
            if (observer != null) {
                notice.on(observer);
            }
        });
    }

    public synchronized void setMusicObserver(int id, TXMusicPlayObserver observer) {
        if (observer == null) {
            observers.remove(id);
        } else {
            observers.put(id, observer);
        }
    }

    /**
     * A missing local file reports ERR_OPEN_FAILED through onStart. The length comes from the
     * file's metadata; without one the track runs until it is stopped.
     */
    public synchronized boolean startPlayMusic(final AudioMusicParam param) {
        if (param == null || TextUtils.isEmpty(param.path)) {
            return false;
        }
        stopPlayMusic(param.id);
        boolean remote = param.path.contains("://");
        if (!remote && !new File(param.path).isFile()) {
            notifyObserver(param.id, o -> o.onStart(param.id, ERR_OPEN_FAILED));
            return false;
        }
        long duration = remote ? -1 : getMusicDurationInMS(param.path);
        Track track = new Track(param.id, duration, param.loopCount < 0 ? -1 : param.loopCount + 1, Math.max(param.startTimeMS, 0));
        tracks.put(param.id, track);
        track.setRunning(true);
        notifyObserver(param.id, o -> o.onStart(param.id, 0));
        return true;
    }

    public synchronized void pausePlayMusic(int id) {
        Track track = tracks.get(id);
        if (track != null) {
            track.setRunning(false);
        }
    }

    public synchronized void resumePlayMusic(int id) {
        Track track = tracks.get(id);
        if (track != null && track.runningSince < 0) {
            track.setRunning(true);
        }
    }

    public synchronized void stopPlayMusic(int id) {
        Track track = tracks.remove(id);
        if (track != null) {
            main.removeCallbacks(track);
        }
    }

    public synchronized void seekMusicToPosInMS(int id, int pts) {
        Track track = tracks.get(id);
        if (track != null && pts >= 0) {
            boolean running = track.runningSince >= 0;
            track.baseMs = pts;
            track.runningSince = -1;
            track.setRunning(running);
        }
    }

    public synchronized long getMusicCurrentPosInMS(int id) {
        Track track = tracks.get(id);
        return track == null ? -1 : track.position();
    }

    /** -1 when the file has no readable length. */
    public long getMusicDurationInMS(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The volume is ignored in this stub, whereas TRTC sets how loud the music plays on the local
     * device.
     */
    public void setMusicPlayoutVolume(int id, int volume) {
    }

    /**
     * The volume is ignored in this stub, whereas TRTC sets how loud the music is in the stream
     * sent to other users.
     */
    public void setMusicPublishVolume(int id, int volume) {
    }

    /**
     * This does nothing in this stub, whereas TRTC turns on ear monitoring so the user hears their
     * own microphone in the earphones.
     */
    public void enableVoiceEarMonitor(boolean enable) {
    }

    /**
     * The volume is ignored in this stub, whereas TRTC sets the ear-monitoring volume.
     */
    public void setVoiceEarMonitorVolume(int volume) {
    }
}

// Stand-in for the NetEase NIM SDK: records a voice message from the microphone with the platform MediaRecorder.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    private final Context context;
    private final RecordType recordType;
    private final int maxDurationSeconds;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable maxTimeReached = this::onMaxTime;
    private MediaRecorder recorder;
    private File file;
    private long startedAt;

    public AudioRecorder(Context context, RecordType recordType, int maxDurationSeconds, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxDurationSeconds = maxDurationSeconds;
        this.callback = callback;
    }

    public void startRecord() {
        if (recorder != null) {
            return;
        }
        callback.onRecordReady();
        File dir = new File(context.getCacheDir(), "audio");
        dir.mkdirs();
        file = new File(dir, System.currentTimeMillis() + recordType.getFileSuffix());
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            file.createNewFile();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // The recording is always AAC, whatever recordType says, while the file name still
            // takes recordType's suffix; the SDK records AMR when that type is chosen.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(file.getPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            file.delete();
            callback.onRecordFail();
            return;
        }
        recorder = mediaRecorder;
        startedAt = SystemClock.elapsedRealtime();
        handler.postDelayed(maxTimeReached, maxDurationSeconds * 1000L);
        callback.onRecordStart(file, recordType);
    }

    /** Stops the recording; a cancelled one is deleted, a kept one is handed to onRecordSuccess. */
    public void completeRecord(boolean cancel) {
        if (recorder == null) {
            return;
        }
        long length = stop();
        finish(!cancel, length);
    }

    /** Ends a recording that reached its maximum time, keeping it when isSuccess. */
    public void handleEndRecord(boolean isSuccess, int duration) {
        if (file == null) {
            return;
        }
        stop();
        finish(isSuccess, duration * 1000L);
    }

    private void onMaxTime() {
        if (recorder == null) {
            return;
        }
        stop();
        callback.onRecordReachedMaxTime(maxDurationSeconds);
    }

    private long stop() {
        handler.removeCallbacks(maxTimeReached);
        if (recorder == null) {
            return 0;
        }
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // nothing was captured yet
        }
        recorder.release();
        recorder = null;
        return SystemClock.elapsedRealtime() - startedAt;
    }

    private void finish(boolean keep, long length) {
        File recorded = file;
        file = null;
        if (keep) {
            callback.onRecordSuccess(recorded, length, recordType);
        } else {
            recorded.delete();
            callback.onRecordCancel();
        }
    }
}

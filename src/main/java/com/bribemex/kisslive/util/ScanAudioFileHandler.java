package com.bribemex.kisslive.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.bribemex.kisslive.model.AudioFile;

import java.io.File;

/**
 * Finds the audio files on the device for the local song list: those the media store knows and
 * those under a folder, and reads their tags.
 */
public class ScanAudioFileHandler {

    public interface OnFileFound {
        void onFile(File file);
    }

    /** Every audio file the media store lists. */
    public void scanAudioFile(Context context, OnFileFound callback) {
        if (context == null) {
            return;
        }
        String[] projection = {MediaStore.Audio.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null)) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    File file = new File(path);
                    if (file.isFile()) {
                        callback.onFile(file);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /** Every file of a playable audio format under the folder, subfolders included. */
    public void scanFromSdcard(File dir, OnFileFound callback) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanFromSdcard(file, callback);
            } else if (FileUtil.isSupportedFormat(FileUtil.getFileExtension(file.getName()))) {
                callback.onFile(file);
            }
        }
    }

    /** Title, artist, album, duration and size of a file; the file name where it has no title. */
    public AudioFile getAudioInfo(File file) {
        AudioFile audio = new AudioFile();
        audio.location = file.getAbsolutePath();
        audio.name = file.getName();
        audio.setSize(file.length());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (title != null && !title.isEmpty()) {
                audio.name = title;
            }
            audio.singer = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            audio.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            audio.setDuration(duration == null ? 0 : Long.parseLong(duration));
        } catch (Exception e) {
            audio.setDuration(0);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return audio;
    }
}

// Stand-in for EasyPhotos' picker screen: a window-less activity that runs the system camera or picker and returns Photo objects.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's picker screen, which shows its own album of MediaStore media with puzzle
 * and clean entries, this stub hands the work to the system camera or the ACTION_GET_CONTENT
 * picker.
 */
public class EasyPhotosActivity extends Activity {
    public static final String EXTRA_CAMERA = "easyPhotosCamera";
    public static final String EXTRA_AUTHORITY = "easyPhotosAuthority";
    public static final String EXTRA_COUNT = "easyPhotosCount";
    public static final String EXTRA_VIDEO = "easyPhotosVideo";
    public static final String EXTRA_GIF = "easyPhotosGif";
    public static final String EXTRA_VIDEO_MAX_SECOND = "easyPhotosVideoMaxSecond";
    private static final String STATE_CAMERA_FILE = "easyPhotosCameraFile";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;

    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_CAMERA_FILE);
            cameraFile = path == null ? null : new File(path);
            return;
        }
        try {
            if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
                openCamera();
            } else {
                openPicker();
            }
        } catch (Exception e) {
            finishWith(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    private void openCamera() throws IOException {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("no directory for the picture");
        }
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(this, getIntent().getStringExtra(EXTRA_AUTHORITY), cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(getIntent().getBooleanExtra(EXTRA_VIDEO, false) ? "video/*" : "image/*");
        if (getIntent().getIntExtra(EXTRA_COUNT, 1) > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            finishWith(null);
        } else if (requestCode == REQUEST_CAMERA) {
            ArrayList<Photo> photos = new ArrayList<>();
            if (cameraFile != null && cameraFile.length() > 0) {
                photos.add(new Photo(cameraFile.getAbsolutePath(), 0));
            }
            finishWith(photos);
        } else {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data == null ? null : data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            new Thread(() -> {
                ArrayList<Photo> photos = copyPicked(uris);
                runOnUiThread(() -> finishWith(photos));
            }, "EasyPhotos").start();
        }
    }

    /** Copies each picked item into the cache, leaving out GIFs when not allowed, over-long videos and any past the count. */
    private ArrayList<Photo> copyPicked(List<Uri> uris) {
        int count = Math.max(1, getIntent().getIntExtra(EXTRA_COUNT, 1));
        boolean gif = getIntent().getBooleanExtra(EXTRA_GIF, true);
        long maxMillis = getIntent().getIntExtra(EXTRA_VIDEO_MAX_SECOND, 0) * 1000L;
        // Each picked item is copied into this cache folder and its Photo points at the copy,
        // while the library hands back the media's own path from MediaStore.
        File dir = new File(getCacheDir(), "easyphotos");
        dir.mkdirs();
        ArrayList<Photo> photos = new ArrayList<>();
        for (Uri uri : uris) {
            // Items past the count are dropped only after picking, because the system picker
            // cannot cap the selection the way the library's album does.
            if (photos.size() >= count) {
                break;
            }
            String mime = getContentResolver().getType(uri);
            if (!gif && "image/gif".equals(mime)) {
                continue;
            }
            String ext = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            File file = new File(dir, System.currentTimeMillis() + "_" + photos.size() + (ext == null ? "" : "." + ext));
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    continue;
                }
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                file.delete();
                continue;
            }
            long duration = mime != null && mime.startsWith("video/") ? videoDuration(file) : 0;
            if (maxMillis > 0 && duration > maxMillis) {
                file.delete();
                continue;
            }
            photos.add(new Photo(file.getAbsolutePath(), duration));
        }
        return photos;
    }

    private static long videoDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void finishWith(ArrayList<Photo> photos) {
        if (photos == null || photos.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
        }
        finish();
    }
}

package cn.dranovel.other.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers: threads, time formatting, the system photo picker, image types and screen size.
 */
public final class OtherTools {

    private OtherTools() {
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }

    /**
     * Files picked in the system album, copied into the app's cache.
     */
    public interface IParseUserSelectedPhotoCallback {
        void onUserSelectedPhoto(List<File> photoFileList);
    }

    /**
     * Uris picked in the system album, as the picker returned them.
     */
    public interface PhotoSelectedCallback {
        default void onSelectedPhotoSuccess(List<Uri> uriList) {
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String isMainThreadString() {
        return isMainThread() ? "主线程" : "子线程(" + Thread.currentThread().getName() + ")";
    }

    public static String nonNullString(String text) {
        return text == null ? "" : text;
    }

    /**
     * Local time of a millisecond timestamp as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatUTC(long timestamp) {
        return formatUTC(timestamp, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatUTC(long timestamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * Whether the millisecond timestamp falls on today's local date.
     */
    public static boolean isToday(long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getAllocationByteCount();
    }

    /**
     * Whether the image address names a GIF.
     */
    public static boolean isGiftImage(String url) {
        return "gif".equals(getImageType(url));
    }

    /**
     * The lower-case extension of a path or URL ("gif", "png", ...), or "" when it has none.
     */
    public static String getImageType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String clean = path;
        int cut = clean.indexOf('?');
        if (cut >= 0) {
            clean = clean.substring(0, cut);
        }
        String name = clean.substring(clean.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * The image type that the file's first bytes show ("gif", "png", "jpg", "webp", "bmp"), or ""
     * when the file can't be read or is none of these.
     */
    public static String getRealImageType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        byte[] head = new byte[12];
        int read;
        try (InputStream in = new FileInputStream(path)) {
            read = in.read(head);
        } catch (Exception e) {
            return "";
        }
        if (read >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (read >= 8 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (read >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return "jpg";
        }
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        return "";
    }

    public static int getScreenWidthPixels() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    //-----------------------------------------------------------------------------------------
    // 系统相册

    private static Intent createAlbumIntent(boolean allowMultiple, boolean imagesOnly) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 33) {
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            if (imagesOnly) {
                intent.setType("image/*");
            }
            if (allowMultiple) {
                intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, MediaStore.getPickImagesMaxLimit());
            }
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imagesOnly ? "image/*" : "*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        }
        return intent;
    }

    /**
     * Opens the system album for one image; the pick comes back to onActivityResult with
     * requestCode.
     */
    public static void openSystemAlbum(Activity activity, int requestCode) {
        openSystemAlbum(activity, requestCode, false, true);
    }

    public static void openSystemAlbum(Activity activity, int requestCode, boolean allowMultiple, boolean imagesOnly) {
        activity.startActivityForResult(createAlbumIntent(allowMultiple, imagesOnly), requestCode);
    }

    public static void openSystemAlbum(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(createAlbumIntent(false, true), requestCode);
    }

    private static List<Uri> selectedUris(Intent data, int maxCount) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount() && uris.size() < maxCount; i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null && maxCount > 0) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * Hands on at most maxCount of the picked Uris.
     */
    public static void parseUserSelectedPhotoFromSystemAlbum(Intent data, int maxCount, PhotoSelectedCallback callback) {
        callback.onSelectedPhotoSuccess(selectedUris(data, maxCount));
    }

    /**
     * Copies at most maxCount picked images into the cache folder "album" and hands on the copies;
     * a pick that can't be read is left out.
     */
    public static void parseUserSelectedPhotoFromSystemAlbum(Intent data, int maxCount, IParseUserSelectedPhotoCallback callback) {
        Context context = ApplicationSingleton.getInstance.getApplication();
        ContentResolver resolver = context.getContentResolver();
        File dir = new File(context.getCacheDir(), "album");
        dir.mkdirs();
        List<File> files = new ArrayList<>();
        for (Uri uri : selectedUris(data, maxCount)) {
            if ("file".equals(uri.getScheme()) && isInPrivateDataDir(context, uri.getPath())) {
                continue;
            }
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            File file = new File(dir, System.currentTimeMillis() + "_" + files.size()
                    + (TextUtils.isEmpty(extension) ? "" : "." + extension));
            try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : resolver.openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    continue;
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                files.add(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onUserSelectedPhoto(files);
    }

    private static boolean isInPrivateDataDir(Context context, String path) {
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (Exception e) {
            return true;
        }
    }
}

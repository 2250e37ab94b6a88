// Stand-in for EasyPhotos: takes a picture or picks files through the system camera and picker, and hands back Photo objects.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public final class EasyPhotos {
    /** Result-intent extra holding the ArrayList of Photo. */
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    private EasyPhotos() {
    }

    public static AlbumBuilder createCamera(Activity activity, boolean isReturnPhoto) {
        return new AlbumBuilder(activity, true);
    }

    /** The picker is the system's own, so the camera entry, the third flag and the engine have no say in it. */
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, false);
    }

    public static final class AlbumBuilder {
        private final Activity activity;
        private final Intent intent;

        AlbumBuilder(Activity activity, boolean camera) {
            this.activity = activity;
            this.intent = new Intent(activity, EasyPhotosActivity.class)
                    .putExtra(EasyPhotosActivity.EXTRA_CAMERA, camera);
        }

        public AlbumBuilder setFileProviderAuthority(String authority) {
            intent.putExtra(EasyPhotosActivity.EXTRA_AUTHORITY, authority);
            return this;
        }

        public AlbumBuilder setCount(int count) {
            intent.putExtra(EasyPhotosActivity.EXTRA_COUNT, count);
            return this;
        }

        /** "video" picks videos; anything else picks pictures. */
        public AlbumBuilder filter(String... types) {
            for (String type : types) {
                if ("video".equals(type)) {
                    intent.putExtra(EasyPhotosActivity.EXTRA_VIDEO, true);
                }
            }
            return this;
        }

        public AlbumBuilder setGif(boolean showGif) {
            intent.putExtra(EasyPhotosActivity.EXTRA_GIF, showGif);
            return this;
        }

        public AlbumBuilder setVideoMaxSecond(int maxSecond) {
            intent.putExtra(EasyPhotosActivity.EXTRA_VIDEO_MAX_SECOND, maxSecond);
            return this;
        }

        /** The system picker has no puzzle entry, so there is nothing to switch. */
        public AlbumBuilder setPuzzleMenu(boolean show) {
            return this;
        }

        /** The system picker has no clean entry, so there is nothing to switch. */
        public AlbumBuilder setCleanMenu(boolean show) {
            return this;
        }

        /** The result reaches the caller's onActivityResult under requestCode, with the photos under RESULT_PHOTOS. */
        public void start(int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}

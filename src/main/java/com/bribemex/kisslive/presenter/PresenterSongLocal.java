/*
 * Scans for playable audio files, turns each one into an AllSongsEntity and feeds them one at a
 * time to a ViewSongLocal, then reports whether any were found. attachToView must come before
 * loadData. loadData builds a stream on the IO scheduler: first the files from
 * ScanAudioFileHandler.scanAudioFile, then the files under the app's external files directory.
 * Each file is mapped to an AudioFile and delivered on the Android main thread. Only the latest
 * scan's observer is kept. Static helpers copy entities between the two song types and diff song
 * lists by location.
 */
package com.bribemex.kisslive.presenter;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.db.entity.AllSongsEntity;
import com.bribemex.kisslive.db.entity.RecentSongsEntity;
import com.bribemex.kisslive.model.AudioFile;
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;
import com.bribemex.kisslive.presenter.view.ViewSongLocal;
import com.bribemex.kisslive.util.FileUtil;
import com.bribemex.kisslive.util.ScanAudioFileHandler;
import com.bribemex.kisslive.util.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class PresenterSongLocal {
    /**
     * Becomes true once any supported file is bound. Nothing sets it back to false during this
     * presenter's life, so later scans also report true.
     */
    private boolean hasData = false;
    private ViewSongLocal mRootView;
    private DisposableObserver subscriber;

    private void getFileFromSdcard(ScanAudioFileHandler handler) {
        DisposableObserver result = new DisposableObserver<AudioFile>() {
            public void onComplete() {
                // Results are posted through ViewUtil.getMainHandler(); when that handler is null
                // the call is dropped and the view never learns the scan ended. Runnables posted
                // to one handler run in order, so hasData already reflects every file posted
                // before this one.
                if (ViewUtil.getMainHandler() != null) {
                    ViewUtil.getMainHandler().post(() -> {
                        if (mRootView != null) {
                            mRootView.loadComplete(hasData);
                        }

                    });
                }

            }

            public void onError(Throwable e) {
                if (ViewUtil.getMainHandler() != null) {
                    ViewUtil.getMainHandler().post(() -> {
                        if (mRootView != null) {
                            mRootView.loadComplete(hasData);
                        }

                    });
                }

            }

            public void onNext(final AudioFile file) {
                if (file != null) {
                    try {
                        // Only files whose extension FileUtil accepts reach the view. hasData is
                        // set inside the runnable and only while a view is attached, so a detached
                        // presenter counts nothing. Exceptions from the extension check are
                        // printed, and that file is skipped.
                        if (FileUtil.isSupportedFormat(FileUtil.getFileExtension(file.location))) {
                            if (ViewUtil.getMainHandler() != null) {
                                ViewUtil.getMainHandler().post(() -> {
                                    if (mRootView != null) {
                                        hasData = true;
                                        mRootView.bindData(packData(file), false);
                                    }

                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        Observable.create(new ObservableOnSubscribe<File>() {

            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                // mRootView must be attached before this runs on the IO thread. RxJava routes an
                // exception thrown in this body to onError, which ends the scan.
                handler.scanAudioFile(mRootView.context(), file -> emitter.onNext(file));
                // An empty subPath scans the external files directory itself. A file found by both
                // scans is emitted twice, because nothing here removes duplicates.
                injectFile(handler, emitter, "");
                emitter.onComplete();
            }
        }).subscribeOn(RxSchedulersHelper.schedulersIO()).map(new Function<File, AudioFile>() {

            @Override
            public AudioFile apply(File file) throws Exception {
                // RxJava 2 does not allow map to return null, so a null audio info ends the whole
                // stream through onError.
                return handler.getAudioInfo(file);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(result);
        // The previous observer is disposed after the new one subscribes, so only the latest scan
        // keeps delivering; runnables it already posted still run.
        if (subscriber != null) {
            subscriber.dispose();
        }
        subscriber = result;
    }

    /**
     * Copies all eleven fields one-to-one into a new RecentSongsEntity, leaving the source
     * unchanged.
     */
    public static RecentSongsEntity getRecentSongsEntity(AllSongsEntity source) {
        RecentSongsEntity entity = new RecentSongsEntity();
        entity.set_id(source.get_id());
        entity.setAlbum(source.getAlbum());
        entity.setAlbumImage(source.getAlbumImage());
        entity.setDuration(source.getDuration());
        entity.setLatest(source.getLatest());
        entity.setListId(source.getListId());
        entity.setLocation(source.getLocation());
        entity.setName(source.getName());
        entity.setPlayTimestamp(source.getPlayTimestamp());
        entity.setSinger(source.getSinger());
        entity.setSize(source.getSize());
        return entity;
    }

    /**
     * Appends a converted copy of each entry to recentSongs in iteration order. The list is not
     * cleared first, so existing entries stay and duplicates are allowed.
     */
    public static void packDaoData(List<RecentSongsEntity> recentSongs, List<AllSongsEntity> allSongs) {
        Iterator iterator = allSongs.iterator();

        while (iterator.hasNext()) {
            AllSongsEntity song = (AllSongsEntity) iterator.next();
            recentSongs.add(getRecentSongsEntity(song));
        }
    }

    /**
     * Any null or empty string field becomes an empty string, listId is always "1", and _id,
     * latest and playTimestamp are left unset. A null file, or any exception, yields a blank
     * AllSongsEntity instead of failing.
     */
    private AllSongsEntity packData(AudioFile file) {
        try {
            AllSongsEntity entity = new AllSongsEntity();
            String singer;
            if (file != null) {
                String value;
                if (TextUtils.isEmpty(file.getSize())) {
                    value = "";
                } else {
                    value = file.getSize();
                }

                entity.setSize(value);
                if (TextUtils.isEmpty(file.album)) {
                    value = "";
                } else {
                    value = file.album;
                }

                entity.setAlbum(value);
                if (TextUtils.isEmpty(file.albumImage)) {
                    value = "";
                } else {
                    value = file.albumImage;
                }

                entity.setAlbumImage(value);
                if (TextUtils.isEmpty(file.getDuration())) {
                    value = "";
                } else {
                    value = file.getDuration();
                }

                entity.setDuration(value);
                entity.setListId("1");
                if (TextUtils.isEmpty(file.location)) {
                    value = "";
                } else {
                    value = file.location;
                }

                entity.setLocation(value);
                if (TextUtils.isEmpty(file.name)) {
                    value = "";
                } else {
                    value = file.name;
                }

                entity.setName(value);
                if (TextUtils.isEmpty(file.singer)) {
                    singer = "";
                } else {
                    singer = file.singer;
                }

                entity.setSinger(singer);
            }

            return entity;
        } catch (Exception e) {
            e.printStackTrace();
            return new AllSongsEntity();
        }
    }

    /**
     * Copies the same eleven fields the other way, from a RecentSongsEntity into a new
     * AllSongsEntity.
     */
    public static AllSongsEntity getRecentSongsEntity(RecentSongsEntity source) {
        AllSongsEntity entity = new AllSongsEntity();
        entity.set_id(source.get_id());
        entity.setAlbum(source.getAlbum());
        entity.setAlbumImage(source.getAlbumImage());
        entity.setDuration(source.getDuration());
        entity.setLatest(source.getLatest());
        entity.setListId(source.getListId());
        entity.setLocation(source.getLocation());
        entity.setName(source.getName());
        entity.setPlayTimestamp(source.getPlayTimestamp());
        entity.setSinger(source.getSinger());
        entity.setSize(source.getSize());
        return entity;
    }

    private void injectFile(ScanAudioFileHandler handler, final ObservableEmitter<File> emitter, String subPath) {
        // subPath is appended directly to the absolute directory path, so a non-empty subPath
        // needs its own leading separator.
        handler.scanFromSdcard(new File(AppApplication.mContext.getExternalFilesDir(null).getAbsoluteFile() + subPath),
                file -> emitter.onNext(file));
    }

    public void attachToView(ViewSongLocal rootView) {
        mRootView = rootView;
    }

    /**
     * audioFiles is the old list and data the new one. Both callbacks compare only location, so an
     * entry whose path is unchanged counts as the same item with the same contents, even if its
     * other fields differ. Move detection is on. With a null adapter, the diff is computed and
     * then discarded.
     */
    public void getNewData(List<AllSongsEntity> audioFiles, List<AllSongsEntity> data, RecyclerView.Adapter adapter) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return TextUtils.equals(((AllSongsEntity) audioFiles.get(oldPosition)).getLocation(), ((AllSongsEntity) data.get(newPosition)).getLocation());
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return TextUtils.equals(((AllSongsEntity) audioFiles.get(oldPosition)).getLocation(), ((AllSongsEntity) data.get(newPosition)).getLocation());
            }

            @Override
            public int getNewListSize() {
                return data.size();
            }

            @Override
            public int getOldListSize() {
                return audioFiles.size();
            }
        }, true);
        if (adapter != null) {
            result.dispatchUpdatesTo(adapter);
        }
    }

    public void loadData() {
        // Each call starts a new scan with a fresh handler and cancels the previous scan.
        getFileFromSdcard(new ScanAudioFileHandler());
    }

    /**
     * Disposes the scan and drops the view, so posted runnables that run later find mRootView null
     * and do nothing.
     */
    public void onDestroy() {
        if (subscriber != null) {
            subscriber.dispose();
        }
        mRootView = null;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void unsubscribe() {
        if (subscriber != null) {
            subscriber.dispose();
        }
    }
}

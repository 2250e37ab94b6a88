/*
 * Singleton background-music player for a chat room that drives playback through
 * RoomAgoraController and registers itself as an Agora event handler so it hears when a track
 * ends. It holds the current song, a play state (-1 idle, 1 playing, 2 paused), a playlist the
 * caller supplies, and a play mode cached from a user preference. On each track end,
 * onAudioMixingFinished posts work to the main handler, where checkNext picks the following song
 * by mode and playNext plays it and posts EventPlayBGM. playSong also writes recent-play data to
 * the database and pushes loaded/playing flags to the room UI. setRecentList must be called before
 * next or playLast can do anything.
 */
package com.bribemex.kisslive.nim.chatroom.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bribemex.kisslive.db.entity.RecentSongsEntity;
import com.bribemex.kisslive.db.util.DaoProvider;
import com.bribemex.kisslive.engine.RoomAgoraController;
import com.bribemex.kisslive.engine.SimpleAGEventHandler;
import com.bribemex.kisslive.engine.SpUserEngine;
import com.bribemex.kisslive.eventbus.EventPauseBGM;
import com.bribemex.kisslive.eventbus.EventPlayBGM;
import com.bribemex.kisslive.eventbus.EventReStartBGM;
import com.bribemex.kisslive.room.observer.RoomContainerListener;
import com.bribemex.kisslive.room.observer.RoomDataObserver;
import com.bribemex.kisslive.util.CollectionUtil;
import com.bribemex.kisslive.util.FileUtil;
import com.bribemex.kisslive.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class ChatRoomBGMPlayer extends SimpleAGEventHandler {
    private static final String TAG = "ChatRoomBGMPlayer";
    private WeakReference<Context> mContext;
    private static ChatRoomBGMPlayer player;
    private RecentSongsEntity recentSongsEntity;
    private int playState = -1;//播放状态 -1 未播放  1 播放中  2 暂停
    /**
     * Gets the location of every song started through playSong appended, so the same path can
     * appear more than once.
     */
    private List<String> recentList = new ArrayList<>();
    private int lastSongsIndex = 1;
    /**
     * Zero means not loaded yet; playLast and checkNext read it lazily from the "playQueueMode"
     * preference.
     */
    private int playMode;
    private List<RecentSongsEntity> recentSongsEntities;

    /**
     *  播放队列模式
     */
    public static final int PLAY_MODE_QUEUE = 1;

    /**
     *   随机播放模式
     */
    public static final int PLAY_MODE_RANDOM = 2;

    /**
     *  单曲循环
     */
    public static final int PLAY_MODE_SINGLE = 3;
    private ChatRoomBGMPlayer(Context context){
        // The context must be stored before getPlayMode runs, since the preference is read through
        // it; without a live context the mode falls back to queue.
        mContext = new WeakReference<>(context);
        setAgoraListener();
        //值未赋值的情况,获取数据并赋值
        if(this.playMode == 0) {
            playMode = getPlayMode();
        }
    }

    /**
     * Builds the instance lazily; an existing instance whose context was released or collected
     * gets the new context attached, but its Agora handler is not registered again.
     */
    public static ChatRoomBGMPlayer getPlayer(Context context) {
        if (player == null) {
            player = new ChatRoomBGMPlayer(context);
            Log.e(TAG, "new instance");
        } else if(player.mContext == null ||player.mContext.get() == null){
            player.mContext = new WeakReference<>(context);
            Log.e(TAG, "reset context & listener");
        }
        return player;
    }

    /**
     * Both paused (2) and idle (-1) count as not playing, as does having no instance.
     */
    public static boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.playState == 1;
    }

    public void setVolume(int volume){
        RoomAgoraController.getInstance().setBGMVolume(volume);
    }

    /**
     * Falls back to 0 when the controller call throws.
     */
    public int getVolume(){
        try {
            return RoomAgoraController.getInstance().getBGMVolume();
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Stops and finishes mixing, unregisters the "chatRoomBGM" handler and clears the static
     * instance, so the next getPlayer builds a fresh player that registers again.
     */
    public void destroy() {

        Log.e(TAG, "destroy");
        RoomAgoraController.getInstance().stopBGM();
        RoomAgoraController.getInstance().finishBGM();
        RoomAgoraController.getInstance().removeAgoraEventHandler("chatRoomBGM");
        player.mContext = null;
        player = null;
        recentSongsEntity = null;
        recentSongsEntities = null;
        playState = -1;
    }

    /**
     * Keeps the instance and its state; only the context is dropped until getPlayer attaches a new
     * one.
     */
    public static void releaseContext() {
        Log.e(TAG, "releaseContext");
        if (player != null) {
            player.mContext = null;
        }
    }

    /**
     * 播放下一首
     */

    public void next(){
        // With no playlist set, the NullPointerException is swallowed and nothing happens; true
        // makes single-loop mode advance like queue mode.
        try {
            if (recentSongsEntities.size() > 0) {
                ViewUtil.getMainHandler().post(() -> checkNext(true));
            }
        }catch (Exception e){}

    }


    /**
     *
     * 设置播放模式
     * @param playMode
     * 播放模式
     */
    public void setPlayMode(Context context,int playMode){
        // Persisted so a later getPlayMode, including in a new instance, returns it; the field is
        // updated too so the cached value stays current.
        SpUserEngine.getInstance(context).setIntPreference("playQueueMode",playMode);
        this.playMode = playMode;
    }

    /**
     * 获取播放模式
     * @return
     * 播放模式
     */
    public int getPlayMode(){
        // Defaults to queue mode when the key is absent or no context is available.
        return mContext != null && mContext.get() != null ? SpUserEngine.getInstance(mContext.get()).getIntPreference("playQueueMode",ChatRoomBGMPlayer.PLAY_MODE_QUEUE): ChatRoomBGMPlayer.PLAY_MODE_QUEUE;
    }

    /**
     * 添加最新播放歌曲
     * @param path
     * 本地歌曲路径
     */
    private void addRecentList(String path){
        recentList.add(path);
        lastSongsIndex = 1;
    }


    /**
     * Any exception is swallowed; if setBGM or getLocation throws, the current song is left
     * unchanged, which playNext uses to detect failure.
     */
    public void playSong(RecentSongsEntity song) {
        try {
            // A paused mix is stopped before the new file is handed to the engine.
            if (playState == 2) {
                RoomAgoraController.getInstance().stopBGM();
            }
            RoomAgoraController.getInstance().setBGM(song.getLocation());
            playState = 1;
            setPlaySong(song);
            updateRecentSongData(song);
            setChatRoomPalyState(true);
            addRecentList(song.getLocation());
        }catch (Exception e){}

    }

    /**
     * 播放具体位置的歌曲
     * @param duration
     */
    public void playSongPosition(int duration) {
        try {
            if (playState == 2) {
                RoomAgoraController.getInstance().stopBGM();
            }
            // The argument is passed straight through as the mixing position to seek to.
            RoomAgoraController.getInstance().setAudioMixingPosition(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseSong() {
        setChatRoomPalyState(false);
        RoomAgoraController.getInstance().pauseAudioMixing();
        playState = 2;
        EventBus.getDefault().post(new EventPauseBGM());
    }

    /**
     * Leaves playState unchanged; pauseOrRestartSong sets it before calling.
     */
    public void restartSong() {
        setChatRoomPalyState(true);
        RoomAgoraController.getInstance().restartAudioMixing();
        EventBus.getDefault().post(new EventReStartBGM());
    }

    /**
     * 暂停 继续播放
     *
     * @return
     * 播放状态
     */
    public int pauseOrRestartSong() {
        // A position of zero or less means nothing has started, so the current song is played from
        // the start; if there is no current song, playSong swallows the error. Otherwise state 1
        // returns 2 and state 2 returns 1.
        if (getSongCurrentPosition() <= 0) {
            playSong(recentSongsEntity);
        } else if (playState == 1) {
            playState = 2;
            pauseSong();
        } else {
            playState = 1;
            restartSong();
        }
        return playState;
    }

    /**
     * 获取本条歌曲当前播放位置
     */
    public int getSongCurrentPosition() {
        return RoomAgoraController.getInstance().getAudioMixingCurrentPosition();
    }

    /**
     * 获取歌曲总时长
     */
    public int getTotalDuration() {
        try {
           return RoomAgoraController.getInstance().getMixDuration();
        }catch (Exception e){
            return 0;
        }
    }

    private void setChatRoomPalyState(boolean isPlay) {
        RoomContainerListener session = RoomDataObserver.getInstance().getRoomContainerListener();
        if (session != null) {
            // The first flag says whether a song is loaded (state not -1), the second whether it
            // is playing; playSong sets playState before calling this so the song shows as loaded.
            session.setBGM(getPlayState() != -1, isPlay);
        }
    }

    /**
     * 跳转上一首
     */
    public void playLast() {
        // Unlike checkNext, single-loop mode moves to the previous song here just as queue mode
        // does.
        if (CollectionUtil.isEmpty(recentSongsEntities)) {
            return;
        }
        int index = 0;
        try {
            for (int i = 0; i < recentSongsEntities.size(); i++) {
                RecentSongsEntity entity = recentSongsEntities.get(i);
                if (entity != null && recentSongsEntity != null) {
                    if (TextUtils.equals(entity.getLocation(), recentSongsEntity.getLocation())) {
                        index = i;
                        break;
                    }
                }
            }

            //值未赋值的情况,获取数据并赋值
            if(playMode == 0){
                playMode = getPlayMode();
            }
            if (playMode == PLAY_MODE_SINGLE || playMode == PLAY_MODE_QUEUE) {
                if (recentSongsEntity != null) {
                    recentSongsEntity.setLatest("2");
                }
                // Wraps backwards, e.g. with four songs and the current at index 0 the previous is
                // index 3; a current song not found in the list also leaves index 0, so the last
                // song plays.
                if (index == 0) {
                    index = recentSongsEntities.size() - 1;
                } else {
                    index = index - 1;
                }
                playNext(recentSongsEntities.get(index));
            } else if (playMode == PLAY_MODE_RANDOM) {
                Random r = new Random();
                // May pick the song that is already playing.
                int index2 = r.nextInt(recentSongsEntities.size());
                if (recentSongsEntities.get(index2) != null) {
                    playNext(recentSongsEntities.get(index2));
                }
            } else {
                playNext(recentSongsEntity);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onAudioMixingFinished() {
        super.onAudioMixingFinished();
        Log.e(TAG,"audio finish");
        try {
            if (recentSongsEntities != null && recentSongsEntities.size() > 0) {
                /**
                 * 判断是否只是一首歌或队列中就一首歌
                 */
                if (recentSongsEntities.size() == 1) {
                    if (FileUtil.isSupportedFormat(FileUtil.getFileExtension(recentSongsEntity.getLocation()))) {
                        ViewUtil.getMainHandler().post(() -> {
                            // Resetting the state first makes the UI show no song loaded until the
                            // next song starts.
                            playState = -1;
                            setChatRoomPalyState(false);
                            RoomAgoraController.getInstance().finishBGM();
                            checkNext(false);
                        });
                    }else {
                        stopSong();
                        EventBus.getDefault().post(new EventPauseBGM());
                    }
                } else {
                    ViewUtil.getMainHandler().post(() -> {
                        playState = -1;
                        setChatRoomPalyState(false);
                        RoomAgoraController.getInstance().finishBGM();
                        checkNext(false);
                    });
                }
            } else {
                stopSong();
                EventBus.getDefault().post(new EventPauseBGM());
            }
        }catch (Exception e){
            stopSong();
            EventBus.getDefault().post(new EventPauseBGM());
        }

    }

    /**
     * 停止播放
     */
    public void stopSong (){
        // Clears the current song as well as the engine, so pauseOrRestartSong has nothing to
        // resume afterwards.
        recentSongsEntity = null;
        playState = -1;
        RoomAgoraController.getInstance().stopBGM();
        RoomContainerListener session = RoomDataObserver.getInstance().getRoomContainerListener();
        if (session != null) {
            session.setBGM(false, false);
        }
    }


    /**
     * 根据播放模式切换到下一首
     * @param checkPlayMode 为 true 时单曲循环模式也切换到下一首
     */
    private void checkNext(boolean checkPlayMode) {
        // With checkPlayMode false, as on natural track end, single-loop mode falls to the last
        // branch and replays the current song; with true it advances like queue mode.
        Log.e(TAG,"check next");
        if (CollectionUtil.isEmpty(recentSongsEntities)) {
            return;
        }
        int index = 0;
        try {
            for (int i = 0; i < recentSongsEntities.size(); i++) {
                RecentSongsEntity entity = recentSongsEntities.get(i);
                if (entity != null && recentSongsEntity != null) {
                    if (TextUtils.equals(entity.getLocation(), recentSongsEntity.getLocation())) {
                        index = i;
                        break;
                    }
                }
            }

            //值未赋值的情况,获取数据并赋值
            if(playMode == 0){
                playMode = getPlayMode();
            }
            if (playMode == PLAY_MODE_QUEUE || (playMode == PLAY_MODE_SINGLE && checkPlayMode)) {
                if (recentSongsEntity != null) {
                    // Only the in-memory entity is marked "2"; the database row is not updated
                    // here.
                    recentSongsEntity.setLatest("2");
                }
                // Wraps forwards, e.g. with three songs and the current at index 2 the next is
                // index 0; if the current song is not in the list, index stays 0 and index 1
                // plays.
                if (index == recentSongsEntities.size() - 1) {
                    index = 0;
                } else {
                    index = index + 1;
                }
                playNext(recentSongsEntities.get(index));
            } else if (playMode == PLAY_MODE_RANDOM) {
                Random r = new Random();
                int index2 = r.nextInt(recentSongsEntities.size());
                if (recentSongsEntities.get(index2) != null) {
                    playNext(recentSongsEntities.get(index2));
                }
            } else {
                playNext(recentSongsEntity);
            }
        }catch (Exception e){
        }
    }

    /**
     * The current song is cleared first so a failed playSong leaves it null; the previous song is
     * then restored and no EventPlayBGM is posted.
     */
    private void playNext(RecentSongsEntity entity) {
        try {
            RecentSongsEntity previous = recentSongsEntity;
            setPlaySong(null);
            playSong(entity);
            if (recentSongsEntity == null) {
                setPlaySong(previous);
                return;
            }
            playState = 1;
            EventPlayBGM eventPlayBGM = new EventPlayBGM();
            eventPlayBGM.audioFile = entity;
            EventBus.getDefault().post(eventPlayBGM);
        }catch (Exception e){

        }
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to it are seen by next,
     * playLast and checkNext.
     */
    public void setRecentList(List<RecentSongsEntity> recentSongsEntities) {
        this.recentSongsEntities = recentSongsEntities;
    }


    private void updateRecentSongData(RecentSongsEntity entity) {
        entity.setLatest("1");
        entity.setPlayTimestamp(System.currentTimeMillis());
        // The same latest flag "1" and current time are written to the row matching the song's
        // location.
        DaoProvider.getRecentSongsDao().updatePlayTimeByLocation("1", System.currentTimeMillis(), entity.getLocation());
    }

    public int getPlayState() {
        return playState;


    }

    private void setAgoraListener() {
        RoomAgoraController.getInstance().addAgoraEventHandler("chatRoomBGM", this);
    }

    public RecentSongsEntity getRecentSongsEntity() {
        return recentSongsEntity;
    }

    private void setPlaySong(RecentSongsEntity audioFile) {
        this.recentSongsEntity = audioFile;
    }

    public void refreshPlayState() {
        // Only pushes UI state when a song is loaded and not idle, repeating the playing flag to
        // the current room listener.
        if (recentSongsEntity != null && playState != -1) {
            setChatRoomPalyState(playState == 1);
        }
    }

}

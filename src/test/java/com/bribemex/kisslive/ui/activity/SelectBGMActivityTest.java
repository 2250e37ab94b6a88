package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.engine.RoomAgoraController;
import com.bribemex.kisslive.nim.chatroom.helper.ChatRoomBGMPlayer;
import com.bribemex.kisslive.room.OwnRoom;
import com.bribemex.kisslive.room.ui.widget.BgmPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class SelectBGMActivityTest {

    @After
    public void leaveTheRoom() {
        OwnRoom.closeAll();
    }

    @Test
    public void theOwnerAddsALocalSongAndMixesItIntoTheRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File song = new File(app.getExternalFilesDir(null), "evening.mp3");
        Files.write(song.toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Evening Song");
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "180000");
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        OwnRoom.open("Music room");

        SelectBGMActivity bgm = Robolectric.buildActivity(SelectBGMActivity.class).setup().get();
        bgm.findViewById(R.id.tv_extra).performClick();
        Intent local = shadowOf(bgm).getNextStartedActivity();
        assertEquals(SongsLocalActivity.class.getName(), local.getComponent().getClassName());
        SongsLocalActivity pick = Robolectric.buildActivity(SongsLocalActivity.class, local).setup().get();
        assertTrue(TestSession.idleUntil(() -> OwnRoom.texts(pick.getWindow().getDecorView()).contains("Evening Song")));
        pick.findViewById(R.id.cbLay).performClick();
        pick.findViewById(R.id.submitTv).performClick();
        // the list now holds the song, and the player's play button plays its first row
        RecyclerView list = bgm.findViewById(R.id.bgmList);
        assertTrue(TestSession.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        ((BgmPlayer) bgm.findViewById(R.id.bgmPlayer)).getPlayBtn().performClick();

        assertTrue(TestSession.idleUntil(ChatRoomBGMPlayer::isPlaying));
        assertEquals(song.getAbsolutePath(), ChatRoomBGMPlayer.getPlayer(bgm).getRecentSongsEntity().getLocation());
        assertEquals(180000, RoomAgoraController.getInstance().getMixDuration());
    }
}

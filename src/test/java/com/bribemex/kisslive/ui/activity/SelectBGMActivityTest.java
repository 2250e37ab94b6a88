/*
 * Drives the room's background music flow. Songs picked on the local songs screen fill the music
 * list, and the room's player mixes them into the voice engine one after another. Closing a room
 * ends its music while minimizing keeps it, the saved songs list pages in twenties after a delete,
 * and the single-pick mode hides the multi-select bar. The tests share the static
 * ChatRoomBGMPlayer and rooms opened through OwnRoom, so every test ends by closing all rooms.
 * Song files come from song(), which registers their title and duration with the media metadata
 * shadow.
 */
package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.engine.RoomAgoraController;
import com.bribemex.kisslive.nim.chatroom.helper.ChatRoomBGMPlayer;
import com.bribemex.kisslive.room.OwnRoom;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.db.entity.RecentSongsEntity;
import com.bribemex.kisslive.db.util.DaoProvider;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.room.ui.widget.BgmPlayer;
import com.bribemex.kisslive.ui.adapter.RoomBgmListAdapter;
import com.bribemex.kisslive.ui.fragment.SongsLocalFragment;
import com.opensource.svgaplayer.SVGAImageView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class SelectBGMActivityTest {

    /**
     * Runs after each test, so no room and its player stay open for the next test.
     */
    @After
    public void leaveTheRoom() {
        OwnRoom.closeAll();
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp") // a phone's screen, where the song rows lie on the window
    public void theOwnerAddsLocalSongsAndMixesThemIntoTheRoomOneAfterTheOther() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The two durations, 180000 and 120000 ms, are what the mixer later reports, so they tell
        // which song was mixed first.
        File evening = song(app, "evening.mp3", "Evening Song", "180000");
        File morning = song(app, "morning.mp3", "Morning Song", "120000");
        // Granted before any screen opens, since the local songs screen reads the device's audio.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        // The room is opened first; the player that plays the songs is attached to this room's
        // window and is checked below.
        RoomActivity room = OwnRoom.open("Music room").screen;

        ActivityController<SelectBGMActivity> songsScreen = Robolectric.buildActivity(SelectBGMActivity.class).setup();
        SelectBGMActivity bgm = songsScreen.get();
        bgm.findViewById(R.id.tv_extra).performClick();
        // Robolectric records a started activity but does not launch it, so the intent is taken
        // from the shadow and built by hand.
        Intent local = shadowOf(bgm).getNextStartedActivity();
        assertEquals(SongsLocalActivity.class.getName(), local.getComponent().getClassName());
        SongsLocalActivity pick = Robolectric.buildActivity(SongsLocalActivity.class, local).setup().get();
        RecyclerView songs = (RecyclerView) RoomActivityTest.found(pick.getWindow().getDecorView(), v -> v instanceof RecyclerView);
        // Both files written above must be listed before the rows can be touched.
        assertTrue(TestSession.idleUntil(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 2));
        // a touch on Select all's box chooses every song, a second touch clears them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fragment is looked up by its tag "songLocal" to read which songs are checked.
        SongsLocalFragment chosen = (SongsLocalFragment) pick.getSupportFragmentManager().findFragmentByTag("songLocal");
        CheckBox all = pick.findViewById(R.id.allCb);
        RoomActivityTest.touch(all);
        assertTrue(all.isChecked());
        assertEquals(2, chosen.getCheckedList().size());
        RoomActivityTest.touch(all);
        assertFalse(all.isChecked());
        assertEquals(0, chosen.getCheckedList().size());
        // a touch on a song's row chooses it
        RoomActivityTest.touch(songs.getChildAt(0));
        RoomActivityTest.touch(songs.getChildAt(1));
        // Submit carries the two checked songs back to the music list on the songs screen.
        pick.findViewById(R.id.submitTv).performClick();
        // the list now holds the songs, and the player's play button plays its first row
        RecyclerView list = bgm.findViewById(R.id.bgmList);
        assertTrue(TestSession.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        ((BgmPlayer) bgm.findViewById(R.id.bgmPlayer)).getPlayBtn().performClick();

        // The play button starts playback asynchronously, so the static playing flag is polled.
        assertTrue(TestSession.idleUntil(ChatRoomBGMPlayer::isPlaying));
        String first = ChatRoomBGMPlayer.getPlayer(bgm).getRecentSongsEntity().getLocation();
        // Either file may be first in the list, so this check and the ones after it pick the
        // expected value by which path plays. For example, if evening.mp3 is first, the mix
        // duration must be 180000.
        assertTrue(first.equals(evening.getAbsolutePath()) || first.equals(morning.getAbsolutePath()));
        assertEquals(first.equals(evening.getAbsolutePath()) ? 180000 : 120000, RoomAgoraController.getInstance().getMixDuration());
        // the playing song's row marks it with its shape, below the song's name, which stays readable
        SVGAImageView[] playing = new SVGAImageView[1];
        // The assignment inside the lambda keeps the found view. showsShape makes the poll wait
        // until the SVGA mark is actually drawn, not just present.
        assertTrue(TestSession.idleUntil(() -> (playing[0] = (SVGAImageView) RoomActivityTest.found(list, v -> v.getId() == R.id.itemSongPlaying)) != null
                && Screens.showsShape(playing[0])));
        SVGAImageView mark = playing[0];
        TextView name = ((View) mark.getParent()).findViewById(R.id.itemSongName);
        int[] nameAt = new int[2], markAt = new int[2];
        name.getLocationInWindow(nameAt);
        mark.getLocationInWindow(markAt);
        assertEquals(first.equals(evening.getAbsolutePath()) ? "Evening Song" : "Morning Song", name.getText().toString());
        // The name's bottom edge (its top plus its height) must not pass the mark's top, which
        // puts the name above the mark.
        assertTrue(name.isShown() && nameAt[1] + name.getHeight() <= markAt[1]);
        // the room's player shows the song that plays
        BgmPlayer inRoom = (BgmPlayer) RoomActivityTest.found(room.getWindow().getDecorView(), v -> v instanceof BgmPlayer);
        assertEquals(first.equals(evening.getAbsolutePath()) ? "Evening Song" : "Morning Song",
                ((TextView) inRoom.findViewById(R.id.bgmName)).getText().toString());

        // when the voice engine reports the song played out, the next one is mixed in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        // Playing must resume with a different location, meaning the second song was mixed in.
        assertTrue(TestSession.idleUntil(() -> ChatRoomBGMPlayer.isPlaying()
                && !first.equals(ChatRoomBGMPlayer.getPlayer(bgm).getRecentSongsEntity().getLocation())));

        // its list button opens the songs, its close button stops the music and takes the player away
        inRoom.findViewById(R.id.bgmList).performClick();
        // The list button starts the songs screen from the room, so the room's shadow holds that
        // intent.
        assertEquals(SelectBGMActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        inRoom.findViewById(R.id.bgmCloseViewClick).performClick();
        // A detached player has no parent, which is how its removal from the room is seen.
        assertTrue(TestSession.idleUntil(() -> !ChatRoomBGMPlayer.isPlaying() && inRoom.getParent() == null));
        songsScreen.pause().stop().destroy(); // the songs screen is left
    }

    @Test
    public void closingTheRoomEndsItsMusicWhileMinimizingKeepsIt() throws Exception {
        // The song is built directly and played through the player, skipping the picker.
        RecentSongsEntity evening = new RecentSongsEntity();
        evening.setLocation(song(RuntimeEnvironment.getApplication(), "evening.mp3", "Evening Song", "180000").getAbsolutePath());
        evening.setName("Evening Song");
        RoomActivity room = OwnRoom.open("Music room").screen;
        ChatRoomBGMPlayer.getPlayer(room).playSong(evening);
        // Both conditions are polled: playback started, and the player view attached to the room's
        // window.
        assertTrue(TestSession.idleUntil(() -> ChatRoomBGMPlayer.isPlaying() && RoomActivityTest.found(room.getWindow().getDecorView(), v -> v instanceof BgmPlayer) != null));

        // the room's Close ends its music: the next room opens with no player over it
        RoomDataCenter.getInstance().getController().exitRoom();
        // This is checked right after exitRoom returns, so the stop is expected without idling.
        assertFalse(ChatRoomBGMPlayer.isPlaying());
        RoomActivity next = OwnRoom.open("Next room").screen;
        // The check waits for the seat layout, so a missing player means the room has none, not
        // that the room is still loading.
        assertTrue(TestSession.idleUntil(() -> next.findViewById(R.id.seatViewRootLay) != null));
        assertNull(RoomActivityTest.found(next.getWindow().getDecorView(), v -> v instanceof BgmPlayer));

        // a minimized room's music plays on
        ChatRoomBGMPlayer.getPlayer(next).playSong(evening);
        RoomDataCenter.getInstance().getController().minimizeRoom();
        // Minimizing must leave the same static player running.
        assertTrue(ChatRoomBGMPlayer.isPlaying());
    }

    /** A song deleted from the first page of 20 leaves none of the later songs out when the list loads the rest. */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void afterADeleteTheNextPageShowsEverySongLeft() {
        Application app = RuntimeEnvironment.getApplication();
        List<RecentSongsEntity> saved = new ArrayList<>();
        // The %02d format names the songs "Song 01" to "Song 25", so the first page of 20 ends at
        // "Song 20".
        for (int i = 1; i <= 25; i++) {
            RecentSongsEntity song = new RecentSongsEntity();
            song.setLocation(new File(app.getExternalFilesDir(null), "song" + i + ".mp3").getAbsolutePath());
            song.setName(String.format("Song %02d", i));
            saved.add(song);
        }
        // The table is cleared first, so only these 25 rows exist.
        DaoProvider.getRecentSongsDao().deleteAll();
        DaoProvider.getRecentSongsDao().insert(saved);
        SelectBGMActivity bgm = Robolectric.buildActivity(SelectBGMActivity.class).setup().get();
        RecyclerView list = bgm.findViewById(R.id.bgmList);
        assertTrue(TestSession.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20));
        View[] first = new View[1];
        assertTrue(TestSession.idleUntil(() -> (first[0] = Screens.text(list, "Song 01")) != null));
        View row = first[0];
        while (row.getParent() != list) row = (View) row.getParent();
        RoomActivityTest.touch(row.findViewById(R.id.itemSongDelete));
        // After the delete the loaded count drops from 20 to 19.
        assertEquals(19, list.getAdapter().getItemCount());

        // the finger scrolls down to the list's foot, which loads the rest: Song 21 to Song 25
        for (int i = 0; i < 20 && Screens.text(list, "Song 25") == null; i++) {
            Screens.drag(list, -list.getHeight() / 2);
            Screens.idleFor(500);
        }
        assertTrue(Screens.text(list, "Song 25") != null);
        StringBuilder shown = new StringBuilder();
        // substring(5) drops "Song ", leaving the two digits. The expected text lists 02 to 25
        // once each, so no later song may be missing or repeated after the delete.
        for (RecentSongsEntity song : ((RoomBgmListAdapter) list.getAdapter()).getData()) shown.append(song.getName().substring(5)).append(' ');
        assertEquals("02 03 04 05 06 07 08 09 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25 ", shown.toString());
    }

    /** Opened to pick one song, the local songs screen hides its bar for choosing several: Select all and Submit. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theScreenThatPicksOneSongShowsNoSelectAllOrSubmit() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        // The count extra of 1 opens the screen in single-pick mode.
        Intent one = new Intent(app, SongsLocalActivity.class).putExtra("count", 1);
        ActivityController<SongsLocalActivity> screen = Robolectric.buildActivity(SongsLocalActivity.class, one).setup();

        assertFalse(screen.get().findViewById(R.id.allCb).isShown());
        assertFalse(screen.get().findViewById(R.id.submitTv).isShown());
        // The screen is taken through its lifecycle to destruction, so it does not stay open after
        // the test.
        screen.pause().stop().destroy();
    }

    /**
     * Writes a 2048-byte file under the app's external files directory. It then registers the
     * title and the duration (a millisecond string) for that absolute path, so
     * MediaMetadataRetriever reports them when the screens read the file.
     */
    private static File song(Application app, String file, String title, String millis) throws Exception {
        File song = new File(app.getExternalFilesDir(null), file);
        Files.write(song.toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        return song;
    }
}

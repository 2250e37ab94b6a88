package com.bribemex.kisslive.room.video_room.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.bean.resp.VideoModel;
import com.bribemex.kisslive.room.OwnRoom;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.room.video_room.VCRControlVideoPlayStatusActionEnum;
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage;
import com.bribemex.kisslive.room.video_room.adapter.VCRVideoListAdapter;
import com.bribemex.kisslive.room.video_room.dialog.RoomVideoListDialog;
import com.bribemex.kisslive.ui.widget.dialog.RoomGameDialogV2;

import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class VideoRoomViewTest {

    @After
    public void leaveRoom() {
        OwnRoom.closeAll();
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOwnerSwitchesTheRoomToVideoFromTheGameMenuAndAddsYouTubeLinks() {
        OwnRoom room = OwnRoom.open("Movie room");
        assertTrue(TestSession.idleUntil(() -> room.screen.findViewById(R.id.layout_room_game) != null));
        assertEquals(0, videoViews(room.screen.getWindow().getDecorView()));

        // the owner's game menu offers the video room; a touch switches the room, which hears it as the backend's signal
        InRoom.gameMenuPage(room.screen, "video");
        RoomActivityTest.touch((View) Screens.text(InRoom.shown(room.screen, RoomGameDialogV2.class).requireView(), "Video room").getParent());
        assertTrue(TestSession.idleUntil(() -> videoViews(room.screen.getWindow().getDecorView()) == 1));

        // both forms of a YouTube link are listed; words are refused
        InRoom.tap(room.screen.findViewById(R.id.addVideoBtn));
        View list = InRoom.shown(room.screen, RoomVideoListDialog.class).requireView();
        InRoom.tap(list.findViewById(R.id.videoListEmptyAddVideoBtn));
        add(list, "https://www.youtube.com/watch?v=Zx9Q8w7e6r5");
        assertTrue(TestSession.idleUntil(() -> listed().equals(Set.of("Zx9Q8w7e6r5")) && backToTheList(list)));
        add(list, "https://youtu.be/Ab1Cd2Ef3Gh");
        assertTrue(TestSession.idleUntil(() -> listed().equals(Set.of("Ab1Cd2Ef3Gh", "Zx9Q8w7e6r5")) && backToTheList(list)));
        add(list, "just some words");
        assertTrue(TestSession.idleUntil(() -> "this is not a YouTube video link".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals(2, ((VCRVideoListAdapter) ((RecyclerView) list.findViewById(R.id.playListRV)).getAdapter()).getCellCount());

        // the list's card lies on the screen over its ground, which covers the screen around it: a touch on the ground beside
        // the card leaves the link-entry page for the list, and on the list closes it
        View card = (View) list.findViewById(R.id.playListRV).getParent();
        Rect cardAt = InRoom.onItsGround(list.findViewById(R.id.rootView), card);
        assertTrue("the card at " + cardAt, cardAt != null && cardAt.top > list.getResources().getDisplayMetrics().heightPixels / 4);
        assertTrue(list.findViewById(R.id.addVideoDialogLayout).isShown()); // the link-entry page, left open by the words refused
        InRoom.touchAbove(card);
        assertTrue(TestSession.idleUntil(() -> backToTheList(list) && list.findViewById(R.id.playListRV).isShown()));
        RoomVideoListDialog shown = InRoom.shown(room.screen, RoomVideoListDialog.class);
        InRoom.touchAbove(card);
        assertTrue(TestSession.idleUntil(() -> !shown.isAdded()));
    }

    @Test
    public void theOwnerPlaysAndSeeksAListedLinkAndAGuestWhoEntersSeesItPlayingAtItsTime() {
        OwnRoom room = OwnRoom.open("Film night");
        String roomId = room.roomId();
        assertTrue(TestSession.idleUntil(() -> room.screen.findViewById(R.id.layout_room_game) != null && RoomDataCenter.getInstance().getJoinIMChatRoomSuccess()));
        TestSession.await(ChatRoomApi.setVideoMode(roomId, true));
        TestSession.await(ChatRoomApi.chatRoomVideoManage(roomId, 1, "https://youtu.be/Ab1Cd2Ef3Gh", "", false));
        assertTrue(TestSession.idleUntil(() -> videoViews(room.screen.getWindow().getDecorView()) == 1 && listed().contains("Ab1Cd2Ef3Gh")));

        // the owner opens the room's list and touches the link: it plays on the owner's screen
        RoomActivityTest.touch(room.screen.findViewById(R.id.addVideoBtn));
        RecyclerView rows = InRoom.shown(room.screen, RoomVideoListDialog.class).requireView().findViewById(R.id.playListRV);
        assertTrue(TestSession.idleUntil(() -> rows.getChildCount() == 2)); // the link's row and the list's footer
        RoomActivityTest.touch(rows.getChildAt(0));
        assertTrue(TestSession.idleUntil(() -> room.screen.findViewById(R.id.youTubePlayerView).isShown()));

        // the owner seeks to 1:30 (the seek bar's call); her Sync, seconds later, finds it playing on from there
        VCRVideoModeManage.INSTANCE.controlVideoPlayStatus(VCRControlVideoPlayStatusActionEnum.SEEK, 90);
        Screens.idleFor(3000);
        RoomActivityTest.touch(room.screen.findViewById(R.id.syncBtn));
        assertTrue(TestSession.idleUntil(() -> VCRVideoModeManage.INSTANCE.isVideoPlaying()
                && VCRVideoModeManage.INSTANCE.getVideoRoomPlayingVideo().videoStartDuration >= 92));

        // a guest who enters later finds it playing (the owner's phone is put away, the owner staying in the room)
        RoomDataCenter.getInstance().getController().exitRoomWithoutApi();
        OwnRoom.closeAll();
        TestSession.signIn();
        RoomActivity guest = OwnRoom.visit(roomId);
        assertTrue(TestSession.idleUntil(() -> guest.findViewById(R.id.youTubePlayerView) != null && guest.findViewById(R.id.youTubePlayerView).isShown()));
        assertEquals("Ab1Cd2Ef3Gh", VCRVideoModeManage.INSTANCE.getVideoRoomPlayingVideo().videoId);
        assertTrue(VCRVideoModeManage.INSTANCE.isVideoPlaying() && VCRVideoModeManage.INSTANCE.getVideoRoomPlayingVideo().videoStartDuration >= 92);
    }

    /** Types a link into the list's add page (opened from the list's footer once it has videos) and taps Add. */
    private static void add(View list, String link) {
        if (list.findViewById(R.id.addVideoDialogLayout).getVisibility() != View.VISIBLE) {
            InRoom.tap(((View) ((VCRVideoListAdapter) ((RecyclerView) list.findViewById(R.id.playListRV)).getAdapter()).getFootView())
                    .findViewById(R.id.videoListFootViewAddVideoBtn));
        }
        ((EditText) list.findViewById(R.id.addVideoDialogVideoLinkInput)).setText(link);
        InRoom.tap(list.findViewById(R.id.addVideoDialogAddVideoBtn));
    }

    /** The list's add page has closed: its add call has been answered. */
    private static boolean backToTheList(View list) {
        return list.findViewById(R.id.addVideoDialogLayout).getVisibility() != View.VISIBLE;
    }

    private static Set<String> listed() {
        Set<String> ids = new TreeSet<>();
        for (VideoModel v : VCRVideoModeManage.INSTANCE.getVideoPlayList()) ids.add(v.videoId);
        return ids;
    }

    private static int videoViews(View view) {
        int n = view instanceof VideoRoomView && view.isShown() ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += videoViews(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }
}

package com.bribemex.kisslive.room.video_room.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.room.OwnRoom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoRoomViewTest {

    @After
    public void leaveRoom() {
        OwnRoom.closeAll();
    }

    @Test
    public void theRoomShowsTheVideoScreenOnceItIsSwitchedToVideo() {
        OwnRoom room = OwnRoom.open("Movie room");
        assertTrue(TestSession.idleUntil(() -> room.screen.findViewById(R.id.layout_room_game) != null));
        assertEquals(0, videoViews(room.screen.getWindow().getDecorView()));

        // the switch reaches the room screen as the backend's in-room signal
        TestSession.await(ChatRoomApi.setVideoMode(room.roomId(), true));
        assertTrue(TestSession.idleUntil(() -> videoViews(room.screen.getWindow().getDecorView()) == 1));
    }

    private static int videoViews(View view) {
        int n = view instanceof VideoRoomView && view.isShown() ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += videoViews(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }
}

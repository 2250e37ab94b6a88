package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.widget.RoomEditView2;

import com.bribemex.kisslive.util.RestartUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Create my room: the form starts from the backend's defaults; saving opens the room on the backend and starts the room screen. */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomActivityTest {
    @Test
    public void createsRoomAndStartsRoomScreen() {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        TestSession.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        CreateRoomActivity activity = Robolectric.buildActivity(CreateRoomActivity.class).setup().get();
        RoomEditView2 name = activity.findViewById(R.id.roomNameEditView);
        assertTrue(idleUntil(() -> name.getText().startsWith("Room ")));
        name.setText("Evening talk");
        activity.findViewById(R.id.button).performClick();

        idleUntil(activity::isFinishing);
        assertTrue(idleUntil(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Evening talk", next.getStringExtra("roomName"));
        assertEquals("Evening talk", await(AppApi.getHomeAbout()).values().get(0).myRoom.roomName);
    }
}

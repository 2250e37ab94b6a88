/*
 * Walks the create-room form from its backend defaults to a started room screen. The name field
 * waits for a default starting with Room, is overwritten, and a cover is picked and cropped
 * through ProfileSettingActivityTest's helpers with CommonInfoProvider.hwOBS set true. Once the
 * update_image_inreview label appears the form is saved; the test then checks the RoomActivity
 * intent, the room the backend reports through getHomeAbout, and that the stored cover is square.
 */
package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.model.MyRoomEntity;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.widget.RoomEditView2;

import com.bribemex.kisslive.util.RestartUtils;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Create my room: the form starts from the backend's defaults; saving opens the room on the backend and starts the room screen. */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomActivityTest {
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the cover is decoded, cropped and written as on a phone
    public void createsRoomAndStartsRoomScreen() throws Exception {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        TestSession.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        CreateRoomActivity activity = Robolectric.buildActivity(CreateRoomActivity.class).setup().get();
        RoomEditView2 name = activity.findViewById(R.id.roomNameEditView);
        // The default name arrives from the backend after setup, so it is awaited before being
        // replaced.
        assertTrue(idleUntil(() -> name.getText().startsWith("Room ")));
        name.setText("Evening talk");
        // a cover from the gallery, cropped on the crop screen, is uploaded
        CommonInfoProvider.hwOBS = true;
        Screens.tap(activity.findViewById(R.id.roomCoverIv));
        Screens.aMinuteLater();
        ProfileSettingActivityTest.pickAndCrop(activity, ProfileSettingActivityTest.picture(activity, "cover.png"));
        String uploaded = activity.getString(R.string.update_image_inreview);
        // The uploadingIv text turning to update_image_inreview marks that the cover upload has
        // finished, and only then is the form saved.
        assertTrue(idleUntil(() -> uploaded.contentEquals(((TextView) activity.findViewById(R.id.uploadingIv)).getText())));
        activity.findViewById(R.id.button).performClick();

        idleUntil(activity::isFinishing);
        assertTrue(idleUntil(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), next.getComponent().getClassName());
        // The name reaches RoomActivity as the roomName extra and the backend as myRoom.roomName.
        assertEquals("Evening talk", next.getStringExtra("roomName"));
        MyRoomEntity room = await(AppApi.getHomeAbout()).values().get(0).myRoom;
        assertEquals("Evening talk", room.roomName);
        // the room's cover is the square crop
        Bitmap cover;
        // The stored cover is fetched over its roomCorver URL and decoded; equal width and height
        // show the crop screen's square was what got uploaded.
        try (InputStream in = new URL(room.roomCorver).openStream()) {
            cover = BitmapFactory.decodeStream(in);
        }
        assertEquals(cover.getWidth(), cover.getHeight());
    }
}

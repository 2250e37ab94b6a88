/*
 * Opens a report sheet on a guest in the owner's own room and follows it through the gallery. The
 * picture is a small PNG written to the external cache. It is handed back as the result of the
 * ACTION_PICK_IMAGES intent that the room activity started. The first test starts from the guest's
 * user card, picks a reason, types a text, adds the picture and commits. It then checks the report
 * the test server received. The second test opens the sheet directly and checks that touching the
 * added picture shows a new dialog. sheet() reads the dialog from the room controller on each
 * call, so the waits can poll until it exists.
 */
package com.bribemex.kisslive.ui.widget;

import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.dialog;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.openOwnRoom;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.rows;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.runUntil;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.room.ui.widget.RoomThemeSeatViewTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Reporting a room user from their card: a reason, a text and a picture from the gallery reach the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class RoomReportDialogTest {

    /**
     * Reuses RoomActivityTest's teardown, so every test leaves the room the same way that suite's
     * tests do.
     */
    @After
    public void leaveTheRoom() {
        new RoomActivityTest().leaveTheRoom();
    }

    @Test
    public void aReportFromTheUserCardTakesAPictureFromTheGallery() throws Exception {
        // The guest is registered first, then the owner's room is opened, and the guest joins it
        // through the API under the guest's login.
        RespLogin guest = TestSession.register(TestSession.newPhone());
        RoomActivity room = openOwnRoom();
        TestSession.as(guest, () -> RoomApi.INSTANCE.joinChatRoom(RoomDataCenter.getInstance().getRoomId(), ""));
        CommonInfoProvider.hwOBS = true; // the upload service the main screen keeps from the start-up config
        // Robolectric's grantPermissions makes the app's checks for these three permissions pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        File picture = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "evidence.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 40 bitmap compressed to PNG, so the file picked later is a real image.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Asking the controller for the guest's info opens the user card, which is found by its
        // dialog name.
        RoomDataCenter.getInstance().getController().getUserInfo(guest.user.userId);
        assertTrue(runUntil(() -> dialog(room, "ProfileSVipDialog") != null));
        tap(dialog(room, "ProfileSVipDialog").findViewById(R.id.reportIv));
        // Waits for the sheet and all four of its reason rows, because sheet() is null until the
        // controller creates the dialog.
        assertTrue(runUntil(() -> sheet() != null && ((RecyclerView) sheet().findViewById(R.id.reportReasonRv)).getChildCount() == 4));
        Dialog sheet = sheet();
        RecyclerView reasons = sheet.findViewById(R.id.reportReasonRv);
        // The second reason row, which the report later carries as the type "Abuse".
        Screens.tap(reasons.getChildAt(1));
        ((EditText) sheet.findViewById(R.id.reportDescribe)).setText("Shouts at everyone");
        // With a reason and a text but no picture, the commit button stays disabled.
        assertFalse(sheet.findViewById(R.id.commitReport).isEnabled());

        // the gallery, picked from the add tile, hands its picture back to the room screen
        tap(rows(sheet.findViewById(R.id.reportImagesRv)).get(0));
        assertTrue(runUntil(() -> dialog(room, "PhotoDialog") != null));
        RoomThemeSeatViewTest.choose(dialog(room, "PhotoDialog"), room.getString(R.string.gallery));
        Intent[] pick = new Intent[1];
        // Drains the started-for-result intents and skips any that are not the image picker.
        // runUntil retries until the picker intent has been started.
        assertTrue(runUntil(() -> {
            for (ShadowActivity.IntentForResult next; pick[0] == null && (next = shadowOf(room).getNextStartedActivityForResult()) != null; ) {
                if (MediaStore.ACTION_PICK_IMAGES.equals(next.intent.getAction())) pick[0] = next.intent;
            }
            return pick[0] != null;
        }));
        shadowOf(room).receiveResult(pick[0], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Only once the picture is in does commit become enabled.
        assertTrue(runUntil(() -> sheet.findViewById(R.id.commitReport).isEnabled()));
        // Keeps the count of reports received before the commit, so the new one is found at index
        // sent.size().
        List<Map<String, Object>> sent = TestSession.SERVER.received("reports");
        tap(sheet.findViewById(R.id.commitReport));
        assertTrue(runUntil(() -> TestSession.SERVER.received("reports").size() == sent.size() + 1));
        Map<String, Object> report = TestSession.SERVER.received("reports").get(sent.size());
        assertEquals(guest.user.userId, report.get("id"));
        assertEquals("Abuse", report.get("type"));
        assertEquals("Shouts at everyone", report.get("desc"));
        // The material field must name a .png file, since it is the name of the uploaded picture.
        assertTrue(String.valueOf(report.get("material")).endsWith(".png")); // the uploaded picture's name
    }

    /** A picture added to the report opens full screen when touched. */
    @Test
    public void aPictureInTheReportOpensWhenTouched() throws Exception {
        RespLogin guest = TestSession.register(TestSession.newPhone());
        RoomActivity room = openOwnRoom();
        CommonInfoProvider.hwOBS = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        File picture = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "seen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // showReport opens the sheet straight away, without the user card or the guest joining the
        // room.
        RoomDataCenter.getInstance().getController().showReport(guest.user.userId);
        assertTrue(runUntil(() -> sheet() != null && ((RecyclerView) sheet().findViewById(R.id.reportReasonRv)).getChildCount() == 4));
        Dialog sheet = sheet();
        tap(rows(sheet.findViewById(R.id.reportImagesRv)).get(0));
        assertTrue(runUntil(() -> dialog(room, "PhotoDialog") != null));
        RoomThemeSeatViewTest.choose(dialog(room, "PhotoDialog"), room.getString(R.string.gallery));
        Intent[] pick = new Intent[1];
        assertTrue(runUntil(() -> {
            for (ShadowActivity.IntentForResult next; pick[0] == null && (next = shadowOf(room).getNextStartedActivityForResult()) != null; ) {
                if (MediaStore.ACTION_PICK_IMAGES.equals(next.intent.getAction())) pick[0] = next.intent;
            }
            return pick[0] != null;
        }));
        shadowOf(room).receiveResult(pick[0], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // After the pick the images list has two rows, the picture and the add tile.
        assertTrue(runUntil(() -> rows(sheet.findViewById(R.id.reportImagesRv)).size() == 2));

        // The latest dialog is kept, so the wait below needs a different dialog that is showing.
        Dialog before = ShadowDialog.getLatestDialog();
        // Row 0 is now expected to be the picture, since touching it must open a new dialog rather
        // than the photo menu.
        tap(rows(sheet.findViewById(R.id.reportImagesRv)).get(0));
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
    }

    private static Dialog sheet() {
        // Returns null until the controller holds a report dialog, so callers can poll on it.
        RoomReportDialog report = RoomDataCenter.getInstance().getController().getRoomReportDialog();
        return report == null ? null : report.getDialog();
    }
}

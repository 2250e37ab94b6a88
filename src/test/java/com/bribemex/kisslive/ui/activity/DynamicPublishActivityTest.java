/*
 * Exercises the publish screen from typing to the feed. A test types text, attaches media through
 * a faked gallery pick, waits for the uploads, publishes, and then checks the result both through
 * getUserDynamicList and in the layout of the main feed and the detail screen. Media picking
 * depends on setup done beforehand: CommonInfoProvider.hwOBS is switched on, camera and media
 * permissions are granted, and any intents started earlier are drained, so that the next started
 * activity is the gallery request whose result is fed back through the shadow activity. The
 * screen's Kotlin internal members are reached through their $kisslive-suffixed Java names.
 */
package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.engine.SensitiveFilter;
import com.bribemex.kisslive.net.apis.DynamicApi;
import com.bribemex.kisslive.net.bean.resp.RespDynamicList;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil;
import com.bribemex.kisslive.room.ui.widget.RoomThemeSeatViewTest;
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DynamicPublishActivityTest {
    /**
     * Rule that opens the main screen on a chosen tab, used to find the published moment in the
     * feed.
     */
    @Rule
    public final MainScreen screen = new MainScreen();

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishesTheTypedMoment() throws Exception {
        RespLogin me = TestSession.signIn();
        DynamicPublishActivity activity = Robolectric.buildActivity(DynamicPublishActivity.class).setup().get();
        assertFalse("no place to remove before one is chosen", activity.findViewById(R.id.del_location).isShown());
        ((EditText) activity.findViewById(R.id.contentEdit)).setText("Sunny day at the sea");

        // a 720x1280 clip of 12 seconds, picked from the gallery as the moment's video
        CommonInfoProvider.hwOBS = true;
        // Granting camera and media-read permissions in advance lets the picker start without
        // stopping for a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        File clip = new File(activity.getCacheDir(), "sea.mp4");
        // The file only needs to exist at a URI; its duration, size and frame are supplied below
        // by metadata registered on the shadow retriever, not read from these bytes.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        DataSource source = DataSource.toDataSource(activity, Uri.fromFile(clip));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        // A 72x128 frame is a tenth of 720x1280 in each direction, so the cover keeps the clip's
        // standing shape.
        Bitmap frame = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(40, 120, 200));
        ShadowMediaMetadataRetriever.addFrame(source, 1, frame); // the frame that getFrameAtTime() takes, here
        Screens.aMinuteLater();
        // Pops every pending started intent so the next one read is the gallery request made by
        // the pick.
        while (shadowOf(activity).getNextStartedActivity() != null) { } // what was started before the pick (the splash screen's restart)
        Screens.tap(activity.findViewById(R.id.choose_video));
        Intent[] gallery = new Intent[1];
        // The one-element array lets the lambda keep the first intent it finds; the short-circuit
        // stops any further intent from being popped once one is held.
        assertTrue(TestSession.idleUntil(() -> gallery[0] != null || (gallery[0] = shadowOf(activity).getNextStartedActivity()) != null));
        // Hands the clip's file URI back as the gallery's answer, as a single-item pick.
        shadowOf(activity).receiveResult(gallery[0], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // its cover uploaded (an internal member of the screen, as Kotlin names it for Java)
        assertTrue(TestSession.idleUntil(() -> activity.getSaveVideoCoverPath$kisslive() != null));
        // The first adapter entry must reach uploadingState 3 before publishing, so the moment
        // goes out with the clip attached.
        assertTrue("the clip uploads too", TestSession.idleUntil(() -> activity.getAdapter$kisslive().getData().get(0).uploadingState == 3));

        Screens.aMinuteLater();
        Screens.tap(activity.findViewById(R.id.publishTv));
        // The screen finishing is the sign that the publish request completed.
        assertTrue(TestSession.idleUntil(activity::isFinishing));

        // Reads the first value of the user's own list, requested with the page size 20 and offset
        // 0 used in every such call here.
        RespDynamicList mine = TestSession.await(DynamicApi.INSTANCE.getUserDynamicList(me.user.userId, null, 20, 0)).values().get(0);
        assertEquals(1, mine.getDynamicList().size());
        assertEquals("Sunny day at the sea", mine.getDynamicList().get(0).getTextContent());
        // The clip counts as one entry in the moment's image content.
        assertEquals("the moment holds its clip", 1, mine.getDynamicList().get(0).getImgContent().size());

        // the clip's cover keeps its 720x1280 shape at the width the feed gives a standing video
        int width = ScreenUtil.dip2px(142f), height = (int) (width / (720 / 1280f));
        // Stores the login so the main screen opened next runs as the account that published.
        CommonInfoProvider.saveLoginInfo(me);
        MainActivity main = screen.open("find");
        assertTrue(TestSession.idleUntil(() -> Screens.text(main, "Sunny day at the sea") != null));
        // Climbs from the text view to the row that is a direct child of the feed's recycler, so
        // the cover is searched only within this moment's row.
        View row = Screens.text(main, "Sunny day at the sea");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        View cover = row.findViewById(R.id.dynamicPhotoGroup);
        // Height comes from width divided by 720/1280 = 0.5625. For example, a width of 426 px
        // gives 757.33, truncated to 757.
        assertTrue(TestSession.idleUntil(() -> cover.getWidth() == width && cover.getHeight() == height));
        // and so in its details, opened by a touch on the moment
        Screens.tap(Screens.text(main, "Sunny day at the sea"));
        // A tap on the moment must start DynamicActivity; its intent is then used to build that
        // screen directly.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DynamicActivity.class.getName(), details.getComponent().getClassName());
        // Searching the whole decor view finds the cover wherever the detail layout places it.
        View shown = Robolectric.buildActivity(DynamicActivity.class, details).setup().get().getWindow().getDecorView();
        View[] detailCover = new View[1];
        // The array keeps the found view so its size can be compared in the same check, once the
        // detail has loaded.
        assertTrue(TestSession.idleUntil(() -> (detailCover[0] = shown.findViewById(R.id.dynamicPhotoGroup)) != null
                && detailCover[0].getWidth() == width && detailCover[0].getHeight() == height));
    }

    @Test
    public void aMomentWithABannedWordIsRefused() {
        RespLogin me = TestSession.signIn();
        // The banned words as the app keeps them once loaded from the backend.
        assertTrue(TestSession.idleUntil(() -> SensitiveFilter.getInstance().isContainSensitiveWord("scam", "3")));
        DynamicPublishActivity activity = Robolectric.buildActivity(DynamicPublishActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.contentEdit)).setText("Join this scam now");
        Screens.aMinuteLater();
        activity.findViewById(R.id.publishTv).performClick();
        // The violation toast is the only sign on screen that publishing was refused.
        assertTrue(TestSession.idleUntil(() -> activity.getString(R.string.dynamic_publish_content_violation)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // After half a second the screen must still be open, and the backend must hold no moment
        // for the account.
        Screens.idleFor(500);
        assertFalse(activity.isFinishing());
        assertEquals(0, TestSession.await(DynamicApi.INSTANCE.getUserDynamicList(me.user.userId, null, 20, 0)).values().get(0)
                .getDynamicList().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureRemovedBeforePublishingTakesItsSizeAlong() throws Exception {
        RespLogin me = TestSession.signIn();
        DynamicPublishActivity activity = Robolectric.buildActivity(DynamicPublishActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.contentEdit)).setText("The bay at noon");

        // a standing and a lying picture, picked together from the gallery
        CommonInfoProvider.hwOBS = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Standing is 72 wide by 128 tall and lying is 128 by 72, so each picture's sent size can
        // be told apart.
        File standing = picture(activity, "standing.png", 72, 128);
        File lying = picture(activity, "lying.png", 128, 72);
        Screens.aMinuteLater();
        while (shadowOf(activity).getNextStartedActivity() != null) { } // what was started before the pick (the splash screen's restart)
        Screens.tap(activity.findViewById(R.id.choose_img));
        // The image button opens a dialog tagged "PhotoDialog"; picking its gallery entry triggers
        // the gallery request read below.
        RoomThemeSeatViewTest.choose(activity.getSupportFragmentManager().findFragmentByTag("PhotoDialog").requireView(),
                activity.getString(R.string.gallery));
        Intent[] gallery = new Intent[1];
        assertTrue(TestSession.idleUntil(() -> gallery[0] != null || (gallery[0] = shadowOf(activity).getNextStartedActivity()) != null));
        // A ClipData with two URIs stands for a multi-select pick, standing first and lying
        // second.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(standing));
        picked.addItem(new ClipData.Item(Uri.fromFile(lying)));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(gallery[0], Activity.RESULT_OK, result);
        // Two pictures give three adapter entries, and both pictures, at positions 0 and 1, must
        // reach uploadingState 3 before one is removed.
        assertTrue("both upload", TestSession.idleUntil(() -> activity.getAdapter$kisslive().getData().size() == 3
                && activity.getAdapter$kisslive().getData().get(0).uploadingState == 3
                && activity.getAdapter$kisslive().getData().get(1).uploadingState == 3));

        // the standing one is taken out by its cross; the moment goes out with the lying one alone
        RecyclerView photos = activity.findViewById(R.id.photoRecycler);
        // The first row holds the standing picture, so its delete cross removes that one and
        // leaves the entry count at 2.
        Screens.tap(photos.getChildAt(0).findViewById(R.id.delIv));
        assertTrue(TestSession.idleUntil(() -> activity.getAdapter$kisslive().getData().size() == 2));
        Screens.aMinuteLater();
        Screens.tap(activity.findViewById(R.id.publishTv));
        assertTrue(TestSession.idleUntil(activity::isFinishing));

        RespDynamicList mine = TestSession.await(DynamicApi.INSTANCE.getUserDynamicList(me.user.userId, null, 20, 0)).values().get(0);
        assertEquals(1, mine.getDynamicList().get(0).getImgContent().size());
        // The size is written as width x height, so "128x72" shows that only the lying picture's
        // size remained.
        assertEquals("the size sent is the lying picture's", "[\"128x72\"]", mine.getDynamicList().get(0).getFileDimensionsList());
    }

    /** A picture of the given size in the app's cache, as the gallery hands it over. */
    private static File picture(Activity activity, String name, int width, int height) throws Exception {
        // Written to the activity's cache directory, so the file URI points at a real PNG that can
        // be decoded like a gallery image.
        File picture = new File(activity.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }
}

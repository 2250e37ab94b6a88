package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.model.UserEntity;
import com.bribemex.kisslive.room.ui.widget.RoomThemeSeatViewTest;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.view.flowlayout.FlowTagLayout;

import com.bribemex.kisslive.util.RestartUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.BitmapUtils;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Edit my profile: a new nick and the bio written on the bio screen, or interests picked on theirs, are saved to the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class ProfileSettingActivityTest {
    @Rule
    public final MainScreen screen = new MainScreen();

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded, cropped and written as on a phone
    public void savesNickAndBio() throws Exception {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        RespLogin me = TestSession.signIn();
        ProfileSettingActivity activity = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.nickEt)).setText("Nora");

        activity.findViewById(R.id.bioLay).performClick();
        Intent bioScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(BioInputActivity.class.getName(), bioScreen.getComponent().getClassName());
        shadowOf(activity).receiveResult(bioScreen, Activity.RESULT_OK, new Intent().putExtra("bio", "Hello there"));

        // the form scrolls to the photo wall; its add tile picks a picture from the gallery, cropped, into the wall
        CommonInfoProvider.hwOBS = true;
        File picture = picture(activity, "wall.png");
        RecyclerView wall = activity.findViewById(R.id.recyclerView);
        Screens.drag(activity.findViewById(R.id.genderLay), -2000);
        Screens.idleFor(500);
        Screens.tap(wall.getChildAt(0));
        Screens.aMinuteLater();
        pickAndCrop(activity, picture);
        assertTrue(idleUntil(() -> wall.getAdapter().getItemCount() == 2 && activity.getAdapter().getData().get(0).imgPath != null));
        // the photo and the add tile stand side by side, each whole within the wall
        assertTrue(idleUntil(() -> wall.getChildCount() == 2 && wall.getChildAt(0).getRight() <= wall.getChildAt(1).getLeft()
                && wall.getChildAt(1).getRight() <= wall.getWidth() && wall.getChildAt(0).getBottom() <= wall.getHeight()
                && wall.getChildAt(1).getBottom() <= wall.getHeight()));

        activity.findViewById(R.id.saveTv).performClick();
        assertTrue(idleUntil(activity::isFinishing));
        UserEntity saved = await(UserApi.getProfileInfo(me.user.userId)).values().get(0).userInfo;
        assertEquals("Nora", saved.nickName);
        assertEquals("Hello there", saved.descr);
        assertEquals(1, saved.photoWall.size());
    }

    /**
     * The interests screen names its tags and refuses a 6th; two interests picked there show on the edit screen, are
     * saved and show on my profile.
     */
    @Test
    public void savesTwoInterests() {
        RespLogin me = TestSession.signIn();
        CommonInfoProvider.saveLoginInfo(me); // how many interests the login allows
        screen.open("mine"); // the main screen loads the interests' names
        assertTrue(idleUntil(() -> CommonInfoProvider.userInfoInterests != null));
        ProfileSettingActivity activity = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
        activity.findViewById(R.id.interestsLay).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        InterestsSelectActivity interests = Robolectric.buildActivity(InterestsSelectActivity.class, pick).setup().get();
        FlowTagLayout offered = interests.findViewById(R.id.recommendInterestsTagLayout);
        assertTrue(idleUntil(() -> offered.getChildCount() == 6));
        assertTrue("the tags show their names", Screens.text(offered, "Music") != null && Screens.text(offered, "Food") != null);
        for (int i = 0; i < 6; i++) offered.getChildAt(i).findViewById(R.id.body).performClick();
        assertTrue("the 6th is refused", idleUntil(() -> "You can choose up to 5 interests".equals(ShadowToast.getTextOfLatestToast())));
        for (int i = 2; i < 5; i++) offered.getChildAt(i).findViewById(R.id.body).performClick(); // Music and Games stay
        interests.onBackPressed();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(interests).getResultIntent());
        View chosen = activity.findViewById(R.id.interestsTagLayout);
        assertTrue(Screens.text(chosen, "Music") != null && Screens.text(chosen, "Games") != null);

        activity.findViewById(R.id.saveTv).performClick();
        assertTrue(idleUntil(activity::isFinishing));
        assertEquals(List.of("1", "2"), await(UserApi.getProfileInfo(me.user.userId)).values().get(0).userInfo.interests);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("USER_ID", me.user.userId)).setup().get();
        assertTrue(idleUntil(() -> profile.findViewById(R.id.interestsTagLayout) != null
                && Screens.text(profile.findViewById(R.id.interestsTagLayout), "Games") != null));
    }
    /** A 120x60 picture in the shared storage, as the gallery hands it over. */
    public static File picture(Context context, String name) throws IOException {
        File picture = new File(context.getExternalCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        new Canvas(bitmap).drawCircle(60, 30, 20, new Paint());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /**
     * The PhotoDialog's Gallery, the gallery's pick of the picture, then the crop screen that the app starts from its own
     * intent: it shows the picked picture, a touch on its Crop crops it to the square the app asks for, and the crop
     * goes back to the screen that asked.
     */
    public static void pickAndCrop(FragmentActivity activity, File picture) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        while (shadowOf(activity).getNextStartedActivity() != null) { } // what was started before the pick
        RoomThemeSeatViewTest.choose(activity.getSupportFragmentManager().findFragmentByTag("PhotoDialog").requireView(), activity.getString(R.string.gallery));
        Intent[] gallery = new Intent[1];
        assertTrue(idleUntil(() -> gallery[0] != null || (gallery[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(MediaStore.ACTION_PICK_IMAGES, gallery[0].getAction());
        shadowOf(activity).receiveResult(gallery[0], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // the crop screen sizes what it decodes by the GPU's largest texture, asked through EGL, which Robolectric lacks:
        // the cropper keeps the answer, so it is given here as a phone's GPU gives it
        Field maxTextureSize = BitmapUtils.class.getDeclaredField("mMaxTextureSize");
        maxTextureSize.setAccessible(true);
        maxTextureSize.setInt(null, 4096);
        Intent intent = TestSession.awaitStart(CropImageActivity.class);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        CropImageView image = cropper.findViewById(com.canhub.cropper.R.id.cropImageView);
        assertTrue(idleUntil(() -> image.getCropRect() != null));
        assertEquals(new Rect(0, 0, 120, 60), image.getWholeImageRect());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(image.getImageUri().getPath()).toPath()));
        TextView[] crop = new TextView[1];
        assertTrue(idleUntil(() -> (crop[0] = Screens.text(cropper, cropper.getString(com.canhub.cropper.R.string.crop_image_menu_crop))) != null));
        Screens.tap(crop[0]);
        assertTrue(idleUntil(cropper::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        CropImage.ActivityResult cropped = result.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
        Bitmap square;
        try (InputStream in = cropper.getContentResolver().openInputStream(cropped.getUriContent())) {
            square = BitmapFactory.decodeStream(in);
        }
        assertTrue(square.getWidth() + "x" + square.getHeight(), square.getWidth() == square.getHeight() && square.getHeight() <= 60);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
    }
}

package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.facebook.FacebookSdk;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing a room: the backend's share data fills the share sheet; WhatsApp (not installed) opens the wa.me link with the room's share URL. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @Test
    public void sharesRoomToWhatsAppLink() {
        // what the Facebook SDK's init provider does when the app starts on a device (Robolectric starts no providers)
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        TestSession.signIn();
        Intent intent = new Intent().putExtra("roomId", "500777");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        RecyclerView[] targets = new RecyclerView[1];
        assertTrue(idleUntil(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("share");
            targets[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recycler);
            return targets[0] != null && targets[0].getChildCount() == 4;
        }));
        View whatsApp = null;
        for (int i = 0; i < targets[0].getChildCount(); i++) {
            View row = targets[0].getChildAt(i);
            if ("WhatsApp".contentEquals(((TextView) row.findViewById(R.id.descTv)).getText())) whatsApp = row;
        }
        assertNotNull(whatsApp);
        // the sheet ignores taps closer than 0.5 s to the one before (the emulated clock starts near 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        whatsApp.performClick();

        Uri link = null;
        for (Intent sent; link == null && (sent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(sent.getAction()) && sent.getData() != null && "wa.me".equals(sent.getData().getHost())) link = sent.getData();
        }
        assertNotNull("the wa.me link is opened", link);
        String shared = link.getQueryParameter("text");
        assertTrue(shared, shared.startsWith(TestSession.SERVER.baseUrl() + "/static/share.html"));
        assertTrue(shared, shared.contains("roomId=500777"));
        assertTrue(activity.isFinishing());
    }
}

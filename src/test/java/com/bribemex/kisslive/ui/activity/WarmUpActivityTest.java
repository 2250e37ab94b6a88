package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.WarmUpActivityApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.bean.resp.RespWarmUpList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarmUpActivityTest {

    @Test
    public void aListenerFindsAnEventAndBooksIt() {
        RespLogin host = TestSession.signIn();
        String roomId = TestSession.await(AppApi.createChatRoom("", "Party room", "")).values().get(0).chatRoomInfo.roomId;
        TestSession.SERVER.grant(host.user.userId, 0, 1000);
        TestSession.await(WarmUpActivityApi.INSTANCE.uploadWarmUp("en", System.currentTimeMillis() + 3600_000L, roomId,
                "1", "Friday karaoke", "Sing along", "https://img.example/k.png"));
        TestSession.signIn();

        WarmUpActivity screen = Robolectric.buildActivity(WarmUpActivity.class).setup().get();
        assertTrue(TestSession.idleUntil(() -> row(screen) != null));
        TextView book = row(screen).findViewById(R.id.itemWarmUpSubscription);
        assertEquals(screen.getString(R.string.title_wrap_up_subscription), book.getText().toString());
        book.performClick();

        // the row counts the booking, and the listener's booked list holds the event
        assertTrue(TestSession.idleUntil(() -> "1".equals(
                ((TextView) row(screen).findViewById(R.id.itemWarmUpSubscriptionPeople)).getText().toString())));
        RespWarmUpList booked = TestSession.await(WarmUpActivityApi.INSTANCE.getWarmUpSubscriptionList(0, 20, false)).values().get(0);
        assertEquals("Friday karaoke", booked.getActivityList().get(0).getActivityName());
    }

    /** The first event row of the events tab, or null while it shows none. */
    private static View row(WarmUpActivity screen) {
        View list = screen.findViewById(R.id.warmUpRecyclerView);
        if (!(list instanceof RecyclerView)) return null;
        RecyclerView rv = (RecyclerView) list;
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i).findViewById(R.id.itemWarmUpSubscription) != null) return rv.getChildAt(i);
        }
        return null;
    }
}

/*
 * One test of FriendsRequestsActivity. A fresh account receives a friend request from the
 * signed-in account, and MainScreen.signInAs then switches the session to the receiver before the
 * screen is opened. The test clicks the row's agree button, waits for the adapter's item to turn
 * applyStatus "1", and reads the friend list back from the backend.
 */
package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.adapter.FriendsRequestsAdapter;

import com.bribemex.kisslive.util.RestartUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A friend request sent to me shows on the requests screen; accepting it makes us friends on the backend. */
@RunWith(RobolectricTestRunner.class)
public class FriendsRequestsActivityTest {
    @Test
    public void acceptingARequestMakesFriends() {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        // The receiver is registered first and the sender signed in second, so applyFriend is sent
        // by the sender to the receiver.
        RespLogin me = TestSession.register(TestSession.newPhone());
        RespLogin other = TestSession.signIn();
        await(UserApi.applyFriend(me.user.userId, "hi")).assertNoErrors();
        // From here on the screen and the later API calls run as the receiver.
        MainScreen.signInAs(me);

        FriendsRequestsActivity activity = Robolectric.buildActivity(FriendsRequestsActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        // The adapter is set only after the requests load, so the test waits for it and for
        // exactly the one request sent above.
        assertTrue(idleUntil(() -> rv.getAdapter() != null && rv.getChildCount() == 1));
        // button1 carries the refuse text and button2 the agree text; the click that follows
        // presses agree.
        assertEquals(activity.getString(R.string.refuse), ((TextView) rv.getChildAt(0).findViewById(R.id.button1)).getText().toString());
        assertEquals(activity.getString(R.string.agree), ((TextView) rv.getChildAt(0).findViewById(R.id.button2)).getText().toString());
        rv.getChildAt(0).findViewById(R.id.button2).performClick();

        // The row's data changes to applyStatus "1" after the agree click.
        assertTrue(idleUntil(() -> "1".equals(((FriendsRequestsAdapter) rv.getAdapter()).getData().get(0).applyStatus)));
        // The friend list is fetched as the receiver, so its first friend must be the sender.
        assertEquals(other.user.userId, await(UserApi.getFriendsList("1", 0, 20)).values().get(0).friendList.get(0).userId);
    }
}

package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Feedback: the customer-service entry opens a chat with the backend's service account; a reason from the backend's
 * list and a description are sent, and submit stays off until both are given.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    @Test
    public void sendsReasonAndDescription() {
        String me = TestSession.signIn().user.userId;
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        View submit = activity.findViewById(R.id.commitFeedBack);
        // the customer-service entry shows once the backend names a service account, and opens a chat with it
        assertTrue(idleUntil(() -> activity.findViewById(R.id.feedBackServiceClick).getVisibility() == View.VISIBLE));
        activity.findViewById(R.id.feedBackServiceClick).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        // the first user registered reaches the backend's own service account, not herself
        assertNotEquals(me, chat.getStringExtra("account"));
        assertEquals("Customer service", TestSession.await(UserApi.getUserSimpleInfo(chat.getStringExtra("account"))).values().get(0).userName);

        // the reason box says what to do and shows its mark; a touch on it offers the reasons
        assertEquals(activity.getString(R.string.feed_back_reason_hint), ((TextView) activity.findViewById(R.id.feedBackReasonTV)).getHint().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.feedBackReasonIV)).getDrawable());
        Screens.tap(activity.findViewById(R.id.feedBackReasonTV));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView reasons = pop.getContentView().findViewById(R.id.baseRv);
        assertTrue(idleUntil(() -> reasons.getChildCount() == 4));
        reasons.getChildAt(1).performClick();
        assertFalse(submit.isEnabled());

        ((EditText) activity.findViewById(R.id.feedBackDescribe)).setText("The room list does not refresh");
        assertTrue(submit.isEnabled());
        submit.performClick();

        assertTrue(idleUntil(activity::isFinishing));
        List<Map<String, Object>> sent = TestSession.SERVER.received("feedback");
        Map<String, Object> last = sent.get(sent.size() - 1);
        assertEquals(me, last.get("from"));
        assertEquals("Suggestion", last.get("type"));
        assertEquals("The room list does not refresh", last.get("desc"));
    }
}

/*
 * Tests the warm-up events: publishing through WarmUpActivityApi, listing and booking them on
 * WarmUpActivity, the details screen, the event line in a room's chat, and UploadWarmUpActivity's
 * form and time dialog. In most tests a host signs in, creates a room, is granted gold and
 * publishes; a fresh TestSession.signIn then switches to another user who views and books the
 * event. The two calendar tests replace the default time zone with a fixed-offset zone so the
 * device clock reads a chosen local time, and restore the old zone in finally. The helpers publish
 * events with a fixed description and image, find event rows in the list, and test whether a view
 * lies fully inside its window.
 */
package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.WarmUpActivityApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.bean.resp.RespWarmUpList;
import com.bribemex.kisslive.net.exception.ApiException;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;

import com.google.gson.JsonObject;

import io.reactivex.observers.TestObserver;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class WarmUpActivityTest {

    @Test
    public void aListenerFindsAnEventAndBooksIt() {
        RespLogin host = TestSession.signIn();
        // The event is tied to this room.
        String roomId = TestSession.await(AppApi.createChatRoom("", "Party room", "")).values().get(0).chatRoomInfo.roomId;
        // Gold that publishing is paid from.
        TestSession.SERVER.grant(host.user.userId, 1000, 0);
        // The event starts an hour from now.
        TestSession.await(WarmUpActivityApi.INSTANCE.uploadWarmUp("en", System.currentTimeMillis() + 3600_000L, roomId,
                "1", "Friday karaoke", "Sing along", "https://img.example/k.png"));
        // A new user signs in as the listener, so the events are viewed by someone other than the
        // host.
        TestSession.signIn();

        WarmUpActivity screen = Robolectric.buildActivity(WarmUpActivity.class).setup().get();
        // Waits until the events tab shows a row that has a subscription button.
        assertTrue(TestSession.idleUntil(() -> row(screen) != null));
        TextView book = row(screen).findViewById(R.id.itemWarmUpSubscription);
        // An unbooked row offers the subscription title.
        assertEquals(screen.getString(R.string.title_wrap_up_subscription), book.getText().toString());
        book.performClick();

        // the row counts the booking, and the listener's booked list holds the event
        assertTrue(TestSession.idleUntil(() -> "1".equals(
                ((TextView) row(screen).findViewById(R.id.itemWarmUpSubscriptionPeople)).getText().toString())));
        // The signed-in listener's booked list, as the backend returns it.
        RespWarmUpList booked = TestSession.await(WarmUpActivityApi.INSTANCE.getWarmUpSubscriptionList(0, 20, false)).values().get(0);
        assertEquals("Friday karaoke", booked.getActivityList().get(0).getActivityName());
    }

    @Test
    public void publishingCostsGoldAndEachEventOpensItsDetails() {
        RespLogin host = TestSession.signIn();
        String roomId = TestSession.await(AppApi.createChatRoom("", "Oud room", "")).values().get(0).chatRoomInfo.roomId;
        // 250 gold covers two publishings with 50 left, so each one costs 100: 250 − 2 × 100 = 50.
        TestSession.SERVER.grant(host.user.userId, 250, 0);
        long start = System.currentTimeMillis() + 3600_000L;
        assertEquals(0, publish(roomId, start, "1", "Dance night").errorCount());
        assertEquals(0, publish(roomId, start, "2", "Oud Jam Session").errorCount());
        // 50 gold is left: the next one is refused
        TestObserver<?> refused = publish(roomId, start, "3", "Late chat");
        // The refusal arrives as an ApiException; only its code is checked.
        assertEquals(32340, ((ApiException) refused.errors().get(0)).getCode());
        // The list is then viewed by another user.
        TestSession.signIn();

        WarmUpActivity screen = Robolectric.buildActivity(WarmUpActivity.class).setup().get();
        assertTrue(TestSession.idleUntil(() -> row(screen, "Dance night") != null && row(screen, "Oud Jam Session") != null));
        // Runs the main looper a second on, so delayed work on the list has run before the row is
        // sought.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a touch on the event's row, scrolled onto the screen as the screen lays the list out
        RecyclerView list = screen.findViewById(R.id.warmUpRecyclerView);
        // Asks for a fresh layout, so the drags below act on a laid-out list.
        list.requestLayout();
        TextView oud = null;
        // Drags up by a quarter of the list's height, at most 6 times, until the row lies fully
        // within the window; onScreen idles before it measures.
        for (int i = 0; i < 6 && !onScreen(oud = Screens.text(list, "Oud Jam Session")); i++) Screens.drag(list, -list.getHeight() / 4);
        Screens.tap(oud);
        // The row's tap starts WarmUpDetailsActivity, and its Intent is used to build the details
        // screen.
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(WarmUpDetailsActivity.class.getName(), details.getComponent().getClassName());

        WarmUpDetailsActivity opened = Robolectric.buildActivity(WarmUpDetailsActivity.class, details).setup().get();
        assertTrue(TestSession.idleUntil(() -> "Oud Jam Session".equals(
                ((TextView) opened.findViewById(R.id.warmUpDetailName)).getText().toString())));
        TextView book = opened.findViewById(R.id.warmUpDetailOperate);
        assertEquals(opened.getString(R.string.title_wrap_up_subscription), book.getText().toString());
        book.performClick();
        // Polled because the booking request ends asynchronously; exactly one booked event is
        // expected.
        assertTrue(TestSession.idleUntil(() -> {
            RespWarmUpList booked = TestSession.await(WarmUpActivityApi.INSTANCE.getWarmUpSubscriptionList(0, 20, false)).values().get(0);
            return booked.getActivityList().size() == 1 && "Oud Jam Session".equals(booked.getActivityList().get(0).getActivityName());
        }));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the line's text is measured as on a phone, so the line lies where a guest sees it
    public void aGuestEnteringTheRoomSeesItsEventLineAndSubscribes() {
        RespLogin host = TestSession.signIn();
        String roomId = TestSession.await(AppApi.createChatRoom("", "Event room", "")).values().get(0).chatRoomInfo.roomId;
        TestSession.SERVER.grant(host.user.userId, 1000, 0);
        // The publish result is not checked here.
        publish(roomId, System.currentTimeMillis() + 3600_000L, "1", "Friday karaoke");
        TestSession.signIn();

        // Joins the room as the newly signed-in user and takes its chat list.
        RecyclerView chat = RoomActivityTest.join(roomId).get().findViewById(R.id.rv_chat_room_msg);
        assertTrue(RoomActivityTest.runUntil(() -> RoomActivityTest.shows(chat, "Friday karaoke")));
        // Touches the subscription button found on the event's line in the chat.
        RoomActivityTest.touch(RoomActivityTest.found(chat, v -> v.getId() == R.id.itemWarmUpSubscription));
        assertTrue(RoomActivityTest.runUntil(() -> TestSession.await(WarmUpActivityApi.INSTANCE.getWarmUpSubscriptionList(0, 20, false))
                .values().get(0).getActivityList().size() == 1));
        // Leaves the room once the booking has been seen.
        new RoomActivityTest().leaveTheRoom();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFormMadeIncompleteAgainOffersNoPublishing() {
        RespLogin host = TestSession.signIn();
        String roomId = TestSession.await(AppApi.createChatRoom("", "Quiz room", "")).values().get(0).chatRoomInfo.roomId;
        TestSession.SERVER.grant(host.user.userId, 1000, 0);
        // the host publishes an ended event again: the form comes filled in but for the start time
        JsonObject ended = new JsonObject();
        ended.addProperty("roomId", roomId);
        ended.addProperty("language", "en");
        ended.addProperty("activityType", "1");
        ended.addProperty("activityTypeName", "Party");
        ended.addProperty("activityName", "Quiz night");
        ended.addProperty("activityDesc", "Bring friends");
        ended.addProperty("activityImg", "https://img.example/q.png");
        // The extra keyed by getReSendWarmUp carries the event's JSON, which has no start time, so
        // the form fills in every field but that one.
        Intent resend = new Intent(RuntimeEnvironment.getApplication(), UploadWarmUpActivity.class)
                .putExtra(UploadWarmUpActivity.getReSendWarmUp(), ended.toString());
        // visible() attaches the window, so taps and the time dialog can be shown.
        UploadWarmUpActivity form = Robolectric.buildActivity(UploadWarmUpActivity.class, resend).setup().visible().get();
        EditText name = form.findViewById(R.id.uploadWarmUpNameEdit);
        assertTrue(TestSession.idleUntil(() -> "Quiz night".equals(name.getText().toString())));
        Screens.tap(form.findViewById(R.id.uploadWarmUpDateLayout));
        DialogFragment[] time = new DialogFragment[1];
        assertTrue(TestSession.idleUntil(() -> (time[0] = (DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag("ChooseTimeDialog")) != null && time[0].getView() != null));
        // Accepts the first time the dialog offers.
        Screens.tap(time[0].requireView().findViewById(R.id.doneTv));
        View publish = form.findViewById(R.id.uploadWarmUpUpload);
        // The publish button turns selected once every field is filled.
        assertTrue(TestSession.idleUntil(publish::isSelected));

        // the name is cleared: the button greys out, and a tap on it neither asks to publish nor publishes
        name.setText("");
        // Clearing the name unselects the button at once, with no idling.
        assertFalse(publish.isSelected());
        Screens.tap(publish);
        Screens.idleFor(500);
        // No "uploadWarmUp" fragment means no publish confirmation was shown.
        assertNull(form.getSupportFragmentManager().findFragmentByTag("uploadWarmUp"));
    }

    /** Late on a month's last day, the start time first offered is midnight on the next month's first day. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lateOnAMonthsLastDayTheFirstStartOfferedIsTheNextMonthsFirst() {
        long now = System.currentTimeMillis();
        Calendar evening = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        evening.setTimeInMillis(now);
        // Chooses the nearer month end so the offset below fits the int raw offset of
        // SimpleTimeZone, which is about 24.8 days in milliseconds. On the 10th, the previous
        // month's end is about 10 days back, while this month's end could be 21 days ahead; from
        // the 15th on, this month's end is at most 16 days ahead.
        if (evening.get(Calendar.DAY_OF_MONTH) < 15) evening.add(Calendar.MONTH, -1);
        // Set in UTC: the month's last day at 22:30:00.
        evening.set(evening.get(Calendar.YEAR), evening.get(Calendar.MONTH), evening.getActualMaximum(Calendar.DAY_OF_MONTH), 22, 30, 0);
        evening.set(Calendar.MILLISECOND, 0);
        TimeZone zone = TimeZone.getDefault();
        // a zone whose clock now reads 22:30 on that last day
        TimeZone.setDefault(new SimpleTimeZone((int) (evening.getTimeInMillis() - now), "Evening"));
        try {
            TestSession.signIn();
            UploadWarmUpActivity form = Robolectric.buildActivity(UploadWarmUpActivity.class).setup().visible().get();
            Screens.tap(form.findViewById(R.id.uploadWarmUpDateLayout));
            DialogFragment[] time = new DialogFragment[1];
            assertTrue(TestSession.idleUntil(() -> (time[0] = (DialogFragment) form.getSupportFragmentManager()
                    .findFragmentByTag("ChooseTimeDialog")) != null && time[0].getView() != null));
            // Accepts the first start the dialog offers.
            Screens.tap(time[0].requireView().findViewById(R.id.doneTv));
            // The day after the last day is the 1st of the next month; Calendar.MONTH counts from
            // 0, hence the + 1 in the expected text.
            evening.add(Calendar.DATE, 1);
            String first = String.format(Locale.ENGLISH, "%d-%02d-01 00:00", evening.get(Calendar.YEAR), evening.get(Calendar.MONTH) + 1);
            TextView date = form.findViewById(R.id.uploadWarmUpDate);
            // Its result is not checked; the assertEquals below reports a mismatch with both
            // texts.
            TestSession.idleUntil(() -> first.contentEquals(date.getText()));
            assertEquals(first, date.getText().toString());
        } finally {
            // Restores the zone, so other tests see the real clock.
            TimeZone.setDefault(zone);
        }
    }

    /** A start in the next month is offered that month's own days, when its length is not this month's. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNextMonthOffersItsOwnDays() {
        long now = System.currentTimeMillis();
        Calendar morning = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The search starts 20 days back and walks forward one day at a time.
        morning.setTimeInMillis(now - 20 * 86_400_000L);
        // the first day from 20 days ago on whose month the next month (in the same year) differs in length
        while (true) {
            Calendar next = (Calendar) morning.clone();
            next.set(Calendar.DAY_OF_MONTH, 1);
            next.add(Calendar.MONTH, 1);
            // December is skipped because its next month falls in the next year; the loop stops,
            // for example, on a day in January, since February has 28 or 29 days.
            if (morning.get(Calendar.MONTH) != Calendar.DECEMBER
                    && next.getActualMaximum(Calendar.DAY_OF_MONTH) != morning.getActualMaximum(Calendar.DAY_OF_MONTH)) break;
            morning.add(Calendar.DATE, 1);
        }
        // 10:00 UTC on that day.
        morning.set(Calendar.HOUR_OF_DAY, 10);
        morning.set(Calendar.MINUTE, 0);
        // The first day of the following month, whose length the day picker must show.
        Calendar next = (Calendar) morning.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        TimeZone zone = TimeZone.getDefault();
        // a zone whose clock now reads 10:00 on that day
        TimeZone.setDefault(new SimpleTimeZone((int) (morning.getTimeInMillis() - now), "Morning"));
        try {
            TestSession.signIn();
            UploadWarmUpActivity form = Robolectric.buildActivity(UploadWarmUpActivity.class).setup().visible().get();
            Screens.tap(form.findViewById(R.id.uploadWarmUpDateLayout));
            DialogFragment[] time = new DialogFragment[1];
            assertTrue(TestSession.idleUntil(() -> (time[0] = (DialogFragment) form.getSupportFragmentManager()
                    .findFragmentByTag("ChooseTimeDialog")) != null && time[0].getView() != null));
            NumberPicker month = time[0].requireView().findViewById(R.id.number_picker_month);
            // Dragging the month picker up by its own height moves it one value on, to the next
            // month.
            Screens.drag(month, -month.getHeight());
            shadowOf(Looper.getMainLooper()).idle();
            // Calendar.MONTH counts from 0, while the picker shows months from 1.
            assertEquals(next.get(Calendar.MONTH) + 1, month.getValue());
            NumberPicker day = time[0].requireView().findViewById(R.id.number_picker_date);
            assertEquals(1, day.getMinValue());
            // The day picker spans 1 to the next month's own length, not the current month's.
            assertEquals(next.getActualMaximum(Calendar.DAY_OF_MONTH), day.getMaxValue());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Publishes with a fixed description and image and returns the observer, so callers can check
     * its errors.
     */
    private static TestObserver<?> publish(String roomId, long start, String type, String name) {
        return TestSession.await(WarmUpActivityApi.INSTANCE.uploadWarmUp("en", start, roomId, type, name, "Come along", "https://img.example/e.png"));
    }

    /**
     * Idles before measuring; true only if the view is shown and its top and bottom both lie
     * within the root view's height.
     */
    private static boolean onScreen(View v) {
        Screens.idleFor(300);
        int[] at = new int[2];
        if (v == null || !v.isShown()) return false;
        v.getLocationInWindow(at);
        return at[1] >= 0 && at[1] + v.getHeight() <= v.getRootView().getHeight();
    }

    /** The first event row of the events tab, or null while it shows none. */
    private static View row(WarmUpActivity screen) {
        return row(screen, null);
    }

    /** The events tab's row of the event with this name (any event for null), or null while it shows none. */
    private static View row(WarmUpActivity screen, String name) {
        View list = screen.findViewById(R.id.warmUpRecyclerView);
        // Null until the list view exists as a RecyclerView, so idleUntil can poll.
        if (!(list instanceof RecyclerView)) return null;
        RecyclerView rv = (RecyclerView) list;
        InRoom.layOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView title = row.findViewById(R.id.itemWarmUpName);
            // Only rows that have a subscription button count as event rows; with a name, the
            // title text must also match it.
            if (row.findViewById(R.id.itemWarmUpSubscription) != null
                    && (name == null || title != null && name.contentEquals(title.getText()))) return row;
        }
        return null;
    }
}

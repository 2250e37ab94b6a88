package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.MedalApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.ui.widget.dialog.MedalGetDialog;
import com.bribemex.kisslive.util.QueuePerformer;
import com.tencent.imsdk.v2.V2TIMManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MedalActivityTest {
    @Test
    public void wearsTheMedalEarnedByPosting() {
        TestSession.signIn();
        Screens.postMoment("hello");

        MedalActivity activity = Robolectric.buildActivity(MedalActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.sizeTv);
        assertTrue(TestSession.idleUntil(() -> count.getText().toString().endsWith("(1/3)")));

        // The medal wall lists Generous, Popular, Talker; posting earned Talker, named on the wall and in its detail.
        Screens.aMinuteLater();
        View talker = ((RecyclerView) activity.findViewById(R.id.medalRecycler)).getChildAt(2);
        assertEquals("Talker", ((TextView) talker.findViewById(R.id.titleTv)).getText().toString());
        talker.performClick();
        assertTrue(TestSession.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("medalDetail") != null
                && activity.getSupportFragmentManager().findFragmentByTag("medalDetail").getView() != null));
        View detail = activity.getSupportFragmentManager().findFragmentByTag("medalDetail").requireView();
        assertEquals("Talker", ((TextView) detail.findViewById(R.id.medalNameTv)).getText().toString());
        detail.findViewById(R.id.wearButton).performClick();
        assertTrue(TestSession.idleUntil(() -> TestSession.await(MedalApi.INSTANCE.getMyMedalList()).values().get(0).getShowMedalList().size() == 1));
        assertEquals("m3", TestSession.await(MedalApi.INSTANCE.getMyMedalList()).values().get(0).getShowMedalList().get(0).medalId);
        ImageView worn = ((RecyclerView) activity.findViewById(R.id.medalRecycler)).getChildAt(2).findViewById(R.id.usedIv);
        assertTrue("the worn medal shows its In use mark", TestSession.idleUntil(() -> worn.isShown() && worn.getDrawable() != null));
    }

    /** A user who posts her first moment gets the new-medal pop-up with its medal and text; its Close closes it. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theFirstMomentBringsTheNewMedalPopUp() throws ReflectiveOperationException {
        // the app's pop-up queue outlives a test: an earlier test's pop-up, left open, would hold this one back
        Field showing = QueuePerformer.class.getDeclaredField("isShowingMedalGet");
        showing.setAccessible(true);
        showing.setBoolean(QueuePerformer.INSTANCE, false);
        RespLogin me = TestSession.signIn();
        assertTrue(TestSession.idleUntil(() -> me.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        mainScreen.pause();
        ActivityController<DynamicPublishActivity> publish = Robolectric.buildActivity(DynamicPublishActivity.class).setup();
        ((EditText) publish.get().findViewById(R.id.contentEdit)).setText("My first moment");
        Screens.aMinuteLater();
        Screens.tap(publish.get().findViewById(R.id.publishTv));
        assertTrue(TestSession.idleUntil(() -> publish.get().isFinishing()));
        publish.pause();
        mainScreen.resume();
        publish.stop().destroy();

        MedalGetDialog pop = InRoom.shown(main, MedalGetDialog.class);
        assertTrue(TestSession.idleUntil(() -> pop.getView() != null));
        assertEquals("You got the medal Talker", ((TextView) pop.requireView().findViewById(R.id.titleTv)).getText().toString());
        Screens.tap(pop.requireView().findViewById(R.id.closeIv));
        assertTrue(TestSession.idleUntil(() -> !pop.isAdded()));
        mainScreen.pause().stop().destroy();
    }

    /** With five or more ranked users, the list below the top three lists every one of them, from place 4 on. */
    @Test
    public void theRankingListsEveryUserPastTheTopThree() {
        for (int i = 0; i < 5; i++) TestSession.register(TestSession.newPhone());
        TestSession.signIn();
        int ranked = TestSession.await(MedalApi.INSTANCE.medalRanking(0, 20)).values().get(0).getRankingList().size();

        MedalRankingActivity activity = Robolectric.buildActivity(MedalRankingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertTrue(TestSession.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == ranked - 3));
        InRoom.layOut(list);
        assertEquals(ranked - 3, list.getChildCount());
        assertEquals(String.valueOf(ranked), ((TextView) list.getChildAt(ranked - 4).findViewById(R.id.rankTv)).getText().toString());
    }
}

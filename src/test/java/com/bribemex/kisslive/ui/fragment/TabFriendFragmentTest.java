package com.bribemex.kisslive.ui.fragment;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.beyondsw.lib.widget.StackCardsView;
import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.net.apis.FriendMatchApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.MainScreen;
import com.bribemex.kisslive.ui.view.card.CardAdapter;
import com.bribemex.kisslive.ui.view.card.FriendCardItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Friend tab matching: liking the card of someone who liked me makes a match (dialog) and makes us friends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class TabFriendFragmentTest {
    @Rule
    public final MainScreen screen = new MainScreen();

    @Test
    public void mutualLikeMatches() {
        RespLogin me = TestSession.register(TestSession.newPhone());
        RespLogin other = TestSession.signIn();
        await(UserApi.updateSelfInfo("", "Mia", "2000-01-01", "2", "", "", "")).assertNoErrors();
        await(FriendMatchApi.INSTANCE.replayFriendMatch(me.user.userId, true)).assertNoErrors();
        MainScreen.signInAs(me);
        CommonInfoProvider.saveLoginInfo(me);

        MainActivity main = screen.open("friend");
        FriendMatchFragment[] match = new FriendMatchFragment[1];
        assertTrue(idleUntil(() -> (match[0] = MainScreen.find(main.getSupportFragmentManager(), FriendMatchFragment.class)) != null));
        StackCardsView cards = match[0].requireView().findViewById(R.id.cards);
        assertTrue(idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0));
        assertEquals(other.user.userId, ((FriendCardItem) ((CardAdapter) cards.getAdapter()).getItem(0)).getData().getUserId());

        View card = cards.getChildAt(cards.getChildCount() - 1);
        Screens.tap(card.findViewById(R.id.likeIv));
        assertTrue(idleUntil(() -> match[0].getChildFragmentManager().findFragmentByTag("match_success") != null));
        assertEquals(other.user.userId, await(UserApi.getFriendsList("1", 0, 20)).values().get(0).friendList.get(0).userId);
    }
}

package com.bribemex.kisslive.ui.fragment;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.beyondsw.lib.widget.StackCardsView;
import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.net.apis.FriendMatchApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.MainScreen;
import com.bribemex.kisslive.ui.view.card.CardAdapter;
import com.bribemex.kisslive.ui.view.card.FriendCardItem;
import com.opensource.svgaplayer.SVGAImageView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Friend tab matching: liking the card of someone who liked me makes a match (dialog) and makes us friends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // mutualLikeMatches first: its first card is its own user's; the swipe test passes any before its own
public class TabFriendFragmentTest {
    @Rule
    public final MainScreen screen = new MainScreen();

    @Test
    public void mutualLikeMatches() {
        RespLogin me = TestSession.register(TestSession.newPhone());
        RespLogin other = miaLikes(me);
        FriendMatchFragment match = openMatching(me);
        StackCardsView cards = match.requireView().findViewById(R.id.cards);
        assertTrue(idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0));
        assertEquals(other.user.userId, ((FriendCardItem) ((CardAdapter) cards.getAdapter()).getItem(0)).getData().getUserId());

        View card = cards.getChildAt(cards.getChildCount() - 1);
        assertEquals("the top card hides the ones below", 255, Color.alpha(((GradientDrawable) card.getBackground()).getColor().getDefaultColor()));
        Screens.tap(card.findViewById(R.id.likeIv));
        assertTrue(idleUntil(() -> match.getChildFragmentManager().findFragmentByTag("match_success") != null));
        assertEquals(other.user.userId, await(UserApi.getFriendsList("1", 0, 20)).values().get(0).friendList.get(0).userId);
    }

    /**
     * A card swiped left is passed and one swiped right is liked (a match, as she liked me), the tab staying on Matching.
     * Only the card of the user who liked me reads Likes you.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void swipeLeftPassesACardAndSwipeRightLikesIt() {
        RespLogin me = TestSession.register(TestSession.newPhone());
        RespLogin passed = TestSession.signIn();
        await(UserApi.updateSelfInfo("", "Noa", "2001-01-01", "2", "", "", "")).assertNoErrors();
        RespLogin other = miaLikes(me);
        FriendMatchFragment match = openMatching(me);
        StackCardsView cards = match.requireView().findViewById(R.id.cards);
        ViewPager tabs = MainScreen.find(match.requireActivity().getSupportFragmentManager(), TabFriendFragment.class).requireView().findViewById(R.id.viewPager);
        assertTrue(idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 1));
        // back on Matching from Nearby, its guide shows; a touch on its first step brings the second, whose animation
        // shows its shape in the middle of the screen, see-through over the card under it
        RoomActivityTest.touch(title(match, "Nearby"));
        assertEquals(1, tabs.getCurrentItem());
        RoomActivityTest.touch(title(match, "Matching"));
        View[] guide = new View[1];
        assertTrue(idleUntil(() -> (guide[0] = guide(match, "guide1")) != null));
        RoomActivityTest.touch(guide[0]);
        assertTrue(idleUntil(() -> (guide[0] = guide(match, "guide2")) != null));
        SVGAImageView shape = guide[0].findViewById(R.id.svgaImg);
        assertTrue(idleUntil(() -> Screens.showsShape(shape)));
        Bitmap seen = Bitmap.createBitmap(guide[0].getWidth(), guide[0].getHeight(), Bitmap.Config.ARGB_8888);
        guide[0].draw(new Canvas(seen));
        int middle = seen.getPixel(guide[0].getWidth() / 2, guide[0].getHeight() / 2);
        assertTrue("the shape shows in the middle, see-through: " + Integer.toHexString(middle), Color.alpha(middle) > 60 && Color.alpha(middle) < 200);
        RoomActivityTest.touch(guide[0]);
        assertTrue(idleUntil(() -> guide(match, "guide2") == null));
        assertEquals(0, tabs.getCurrentItem());
        // the cards before Mia's (Noa's, and any of earlier users) are passed
        while (!other.user.userId.equals(top(cards))) {
            String left = top(cards);
            assertFalse("no Likes you on a card of one who didn't like me", likesYou(cards).isShown());
            Screens.drag(cards.getChildAt(cards.getChildCount() - 1), -cards.getWidth() / 2, 0);
            assertTrue(idleUntil(() -> !left.equals(top(cards))));
            assertEquals("the tab stays on Matching", 0, tabs.getCurrentItem());
        }
        TextView likes = likesYou(cards);
        assertTrue(likes.isShown() && "Likes you".contentEquals(likes.getText()) && onWindow(likes));
        Screens.drag(cards.getChildAt(cards.getChildCount() - 1), cards.getWidth() / 2, 0);
        assertTrue(idleUntil(() -> match.getChildFragmentManager().findFragmentByTag("match_success") != null));
        assertEquals(0, tabs.getCurrentItem());
        assertEquals(other.user.userId, await(UserApi.getFriendsList("1", 0, 20)).values().get(0).friendList.get(0).userId);
        assertTrue("Noa was passed", await(FriendMatchApi.INSTANCE.getFriendMatchList(20, 0, 0, null)).values().get(0).getThumbList()
                .stream().noneMatch(u -> passed.user.userId.equals(u.getUserId())));
    }

    /** A new user, Mia, who likes me. */
    private static RespLogin miaLikes(RespLogin me) {
        RespLogin mia = TestSession.signIn();
        await(UserApi.updateSelfInfo("", "Mia", "2000-01-01", "2", "", "", "")).assertNoErrors();
        await(FriendMatchApi.INSTANCE.replayFriendMatch(me.user.userId, true)).assertNoErrors();
        return mia;
    }

    /** I open the Friend tab; its Matching page. */
    private FriendMatchFragment openMatching(RespLogin me) {
        MainScreen.signInAs(me);
        CommonInfoProvider.saveLoginInfo(me);
        MainActivity main = screen.open("friend");
        FriendMatchFragment[] match = new FriendMatchFragment[1];
        assertTrue(idleUntil(() -> (match[0] = MainScreen.find(main.getSupportFragmentManager(), FriendMatchFragment.class)) != null));
        return match[0];
    }

    /** The top card's Likes you mark. */
    private static TextView likesYou(StackCardsView cards) {
        return cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.lickDogTv);
    }

    /** Whether the view lies whole on its window, with room for its text. */
    private static boolean onWindow(TextView v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        return at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight()
                && v.getLayout() != null && v.getLayout().getLineCount() == 1 && v.getLayout().getEllipsisCount(0) == 0;
    }

    /** The Friend tab's title of this page. */
    private static View title(FriendMatchFragment match, String text) {
        View indicator = MainScreen.find(match.requireActivity().getSupportFragmentManager(), TabFriendFragment.class).requireView().findViewById(R.id.indicator);
        return RoomActivityTest.found(indicator, v -> v instanceof ClipPagerTitleView && text.equals(((ClipPagerTitleView) v).getText()));
    }

    /** The view of the matching page's guide step shown under this tag, once it is there. */
    private static View guide(FriendMatchFragment match, String tag) {
        Fragment f = match.getChildFragmentManager().findFragmentByTag(tag);
        return f instanceof DialogFragment && f.isAdded() && f.getView() != null ? f.getView() : null;
    }

    private static String top(StackCardsView cards) {
        return ((FriendCardItem) ((CardAdapter) cards.getAdapter()).getItem(0)).getData().getUserId();
    }
}

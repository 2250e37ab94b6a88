package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.net.apis.SVipApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.SvipInfo;
import com.bribemex.kisslive.util.SVipResProvider;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SVIPActivityTest {
    /** The shown level's card tells what is recharged towards it, and a touch on that opens the wallet. */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheLevelsAndTheirPrivileges() {
        TestSession.signIn();
        SVIPActivity activity = Robolectric.buildActivity(SVIPActivity.class).setup().get();
        assertTrue(TestSession.idleUntil(() -> Screens.text(activity, "SVIP1") != null));
        assertTrue(TestSession.idleUntil(() -> Screens.text(activity, "Privilege 1") != null));
        Banner<?, ?> top = activity.findViewById(R.id.topBanner);
        View card = ((RecyclerView) top.getViewPager2().getChildAt(0)).findViewHolderForAdapterPosition(top.getCurrentItem()).itemView;
        Screens.tap(Screens.text(card, "Recharged 0"));
        assertEquals(WalletActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the ranking entry opens the SVIP ranking, whose title reads as one
        Screens.tap(activity.findViewById(R.id.rankingIv));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SVIPRankingActivity.class.getName(), next.getComponent().getClassName());
        SVIPRankingActivity ranking = Robolectric.buildActivity(SVIPRankingActivity.class, next).setup().get();
        TextView title = ranking.findViewById(R.id.titleName);
        assertEquals("SVIP ranking", title.getText().toString());
        assertTrue(title.isShown());

        // as an SVIP2 below another, her own row at the list's foot reads her name, her badge and "N to the place above",
        // each whole and clear of the others, for a short name and a long one
        SVipResProvider.INSTANCE.saveRes(TestSession.await(SVipApi.INSTANCE.querySVipResList()).values().get(0).getContent().getResourceFileList()); // as the main screen keeps them
        Screens.editUser(TestSession.register(TestSession.newPhone()).user.userId, u -> u.addProperty("svipScore", 2370));
        for (String name : new String[]{"Ada", "Alexandrina Montgomery"}) {
            TestSession.await(UserApi.updateSelfInfo("", name, "", "", "", "", ""));
            Screens.editUser(UserAccountProvider.instance().getUserId(), u -> u.addProperty("svipScore", 2000));
            SVIPRankingActivity mine = Robolectric.buildActivity(SVIPRankingActivity.class, next).setup().get();
            TextView nameTv = mine.findViewById(R.id.mineName), placeTv = mine.findViewById(R.id.topGoldTv), scoreTv = mine.findViewById(R.id.mineGoldTv);
            ImageView badge = mine.findViewById(R.id.sVipIV);
            assertTrue(TestSession.idleUntil(() -> nameTv.isShown() && name.contentEquals(nameTv.getText()) && badge.getDrawable() != null));
            assertTrue(placeTv.getText().toString(), placeTv.getText().toString().matches("[1-9]\\d* to the place above"));
            Rect nameAt = new Rect(), placeAt = new Rect(), badgeAt = new Rect(), scoreAt = new Rect();
            assertTrue(nameTv.getGlobalVisibleRect(nameAt) && placeTv.getGlobalVisibleRect(placeAt) && badge.getGlobalVisibleRect(badgeAt) && scoreTv.getGlobalVisibleRect(scoreAt));
            for (TextView words : new TextView[]{nameTv, placeTv, scoreTv}) {
                assertEquals(words.getText() + " is cut", 0, words.getLayout().getEllipsisCount(0));
                assertEquals(words.getText() + " is cut", 1, words.getLineCount());
            }
            assertTrue(name + ": badge " + badgeAt + " over name " + nameAt + " or place " + placeAt,
                    !Rect.intersects(badgeAt, nameAt) && !Rect.intersects(badgeAt, placeAt) && !Rect.intersects(badgeAt, scoreAt)
                            && !Rect.intersects(nameAt, scoreAt) && !Rect.intersects(placeAt, scoreAt));
            assertTrue(nameAt.width() == nameTv.getWidth() && placeAt.width() == placeTv.getWidth() && badgeAt.width() == badge.getWidth());
        }
    }

    /** A level's privilege page counts its privileges out of all of them: SVIP1 has 1 of the 5. */
    @Test
    public void aLevelCountsItsPrivilegesOutOfAll() {
        TestSession.signIn();
        SVIPActivity activity = Robolectric.buildActivity(SVIPActivity.class).setup().get();
        assertTrue(TestSession.idleUntil(() -> Screens.text(activity, "Privilege 1") != null));
        Banner<?, ?> bottom = activity.findViewById(R.id.bottomBanner);
        View page = ((RecyclerView) bottom.getViewPager2().getChildAt(0)).findViewHolderForAdapterPosition(bottom.getCurrentItem()).itemView;
        assertEquals("(1/5)", ((TextView) page.findViewById(R.id.bottomSubTitle)).getText().toString());
    }

    /** The two banners turn each other: through several timed turns and a swipe on each, both show one level. */
    @Test
    public void theBannersTurnTogetherAndSettle() {
        TestSession.signIn();
        SVIPActivity activity = Robolectric.buildActivity(SVIPActivity.class).setup().get();
        assertTrue(TestSession.idleUntil(() -> Screens.text(activity, "Privilege 1") != null));
        Banner<?, ?> top = activity.findViewById(R.id.topBanner), bottom = activity.findViewById(R.id.bottomBanner);
        assertEquals("a new user sees SVIP1 first", 1, ((SvipInfo) top.getAdapter().getData(page(top))).getLevel());
        assertEquals(page(top), page(bottom));

        Screens.idleFor(10000);
        assertFalse(activity.isFinishing());
        assertEquals(page(top), page(bottom));

        // A finger on a banner holds the timers, as Banner does on touch; each swipe moves both to the next level.
        top.stop();
        bottom.stop();
        for (Banner<?, ?> swiped : new Banner<?, ?>[]{bottom, top}) {
            int next = (page(swiped) + 1) % swiped.getRealCount();
            ViewPager2 pager = swiped.getViewPager2();
            pager.beginFakeDrag();
            pager.fakeDragBy(-pager.getWidth() * 0.6f);
            pager.endFakeDrag();
            Screens.idleFor(1000);
            assertEquals(next, page(top));
            assertEquals(next, page(bottom));
        }
    }

    /** The level's index in the list that the banner's shown page stands for. */
    private static int page(Banner<?, ?> banner) {
        return banner.getAdapter().getRealPosition(banner.getCurrentItem());
    }
}

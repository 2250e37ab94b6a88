package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.bean.resp.SvipInfo;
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

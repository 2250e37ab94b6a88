package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.ui.fragment.MyHeadDressFragment;
import com.bribemex.kisslive.ui.fragment.MyHorseDressFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class MyDressUpActivityTest {
    @Test
    public void wearsAnOwnedFrame() {
        Screens.signInWith(0, 1300);
        TestSession.await(UserApi.purchaseDress("d1:7", true)); // Gold Frame for 7 days
        TestSession.await(UserApi.purchaseDress("d3:7", true)); // Sports Car for 7 days

        MyDressUpActivity activity = Robolectric.buildActivity(MyDressUpActivity.class).setup().get();
        View view = page(activity, MyHeadDressFragment.class).requireView();
        // The frame and car pages start their lists under the tabs, with no price bar and no Buy before a choice.
        assertTrue(underTheTabs(activity, view) && underTheTabs(activity, page(activity, MyHorseDressFragment.class).requireView()));
        Screens.aMinuteLater();
        Screens.tap(((RecyclerView) view.findViewById(R.id.recyclerView)).getChildAt(0));
        assertTrue(TestSession.idleUntil(() -> view.findViewById(R.id.submitTv).getVisibility() == View.VISIBLE));
        assertNull("a frame that has days left offers Use, not Buy", Screens.text(view, "Buy"));
        Screens.aMinuteLater();
        view.findViewById(R.id.submitTv).performClick();

        assertTrue(TestSession.idleUntil(() -> "d1".equals(TestSession.await(UserApi.getMyDressUp()).values().get(0).dressUpHeadId)));
        ImageView inUse = ((RecyclerView) view.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.usedIv);
        assertTrue("the frame in use shows its In use mark", TestSession.idleUntil(() -> inUse.isShown() && inUse.getDrawable() != null));
    }

    /** The page of the given kind, once its list shows a row. */
    private static Fragment page(MyDressUpActivity activity, Class<?> kind) {
        Fragment[] page = new Fragment[1];
        assertTrue(TestSession.idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (kind.isInstance(f)) page[0] = f;
            return page[0] != null && page[0].getView() != null
                    && ((RecyclerView) page[0].requireView().findViewById(R.id.recyclerView)).getChildCount() > 0;
        }));
        return page[0];
    }

    /** The page's first row stands right under the tabs (within its 8 dp gap), and the page shows no Buy. */
    private static boolean underTheTabs(MyDressUpActivity activity, View page) {
        View tabs = activity.findViewById(R.id.indicator), row = ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(0);
        int[] t = new int[2], r = new int[2];
        tabs.getLocationInWindow(t);
        row.getLocationInWindow(r);
        int gap = r[1] - (t[1] + tabs.getHeight());
        return gap >= 0 && gap <= 8 * page.getResources().getDisplayMetrics().density && Screens.text(page, "Buy") == null;
    }
}

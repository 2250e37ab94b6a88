package com.bribemex.kisslive.ui.activity;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MyDressUpActivityTest {
    @Test
    public void wearsAnOwnedFrame() {
        Screens.signInWith(0, 300);
        TestSession.await(UserApi.purchaseDress("d1:7", true)); // Gold Frame for 7 days

        MyDressUpActivity activity = Robolectric.buildActivity(MyDressUpActivity.class).setup().get();
        Fragment[] page = new Fragment[1];
        assertTrue(TestSession.idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof MyHeadDressFragment) page[0] = f;
            return page[0] != null && page[0].getView() != null
                    && ((RecyclerView) page[0].requireView().findViewById(R.id.recyclerView)).getChildCount() > 0;
        }));
        View view = page[0].requireView();
        Screens.aMinuteLater();
        ((RecyclerView) view.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        assertTrue(TestSession.idleUntil(() -> view.findViewById(R.id.submitTv).getVisibility() == View.VISIBLE));
        Screens.aMinuteLater();
        view.findViewById(R.id.submitTv).performClick();

        assertTrue(TestSession.idleUntil(() -> "d1".equals(TestSession.await(UserApi.getMyDressUp()).values().get(0).dressUpHeadId)));
        ImageView inUse = ((RecyclerView) view.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.usedIv);
        assertTrue("the frame in use shows its In use mark", TestSession.idleUntil(() -> inUse.isShown() && inUse.getDrawable() != null));
    }
}

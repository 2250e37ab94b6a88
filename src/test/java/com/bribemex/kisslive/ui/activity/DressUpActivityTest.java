package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.ui.fragment.HeadDressFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DressUpActivityTest {
    @Test
    public void buysAFrameWithDiamonds() {
        Screens.signInWith(0, 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DressUpActivity.class).putExtra("defaultFlagDressUp", "head");
        DressUpActivity activity = Robolectric.buildActivity(DressUpActivity.class, intent).setup().get();
        Fragment[] frames = new Fragment[1];
        assertTrue(TestSession.idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof HeadDressFragment) frames[0] = f;
            if (frames[0] == null || frames[0].getView() == null) return false;
            RecyclerView list = frames[0].requireView().findViewById(R.id.recyclerView);
            return list.getChildCount() > 0;
        }));
        View page = frames[0].requireView();
        ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        TestSession.idleUntil(() -> page.findViewById(R.id.operateLayout).getVisibility() == View.VISIBLE);
        Screens.idleFor(600);
        page.findViewById(R.id.buyTv).performClick();
        assertTrue(TestSession.idleUntil(() -> frames[0].getChildFragmentManager().findFragmentByTag("diamondBuy") != null));
        DialogFragment confirm = (DialogFragment) frames[0].getChildFragmentManager().findFragmentByTag("diamondBuy");
        TestSession.idleUntil(() -> confirm.getView() != null);
        confirm.requireView().findViewById(R.id.confirmTv).performClick();

        // Gold Frame, 300 diamonds for 7 days.
        assertTrue(TestSession.idleUntil(() -> TestSession.await(UserApi.getRechargeInfo("store")).values().get(0).diamond == 700));
        assertEquals("Gold Frame", TestSession.await(UserApi.getMyDressUp()).values().get(0).headList.get(0).name);
    }
}

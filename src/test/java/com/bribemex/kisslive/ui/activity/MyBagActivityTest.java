package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.ui.fragment.MyBagFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MyBagActivityTest {
    @Test
    public void opensABoxFromTheBag() {
        Screens.signInWith(0, 200);
        TestSession.await(UserApi.purchaseProps("p3", true)); // a gift box from the store

        MyBagActivity activity = Robolectric.buildActivity(MyBagActivity.class).setup().get();
        MyBagFragment[] page = new MyBagFragment[1];
        assertTrue(TestSession.idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof MyBagFragment) page[0] = (MyBagFragment) f;
            return page[0] != null && page[0].getView() != null
                    && ((RecyclerView) page[0].requireView().findViewById(R.id.rv_my_bag)).getChildCount() > 0;
        }));
        Screens.aMinuteLater();
        ((RecyclerView) page[0].requireView().findViewById(R.id.rv_my_bag)).getChildAt(0).performClick();
        assertTrue(TestSession.idleUntil(() -> page[0].getChildFragmentManager().findFragmentByTag("use") != null
                && ((DialogFragment) page[0].getChildFragmentManager().findFragmentByTag("use")).getView() != null));
        View use = ((DialogFragment) page[0].getChildFragmentManager().findFragmentByTag("use")).requireView();
        assertNull(Screens.text(use, "days")); // a bag prop doesn't expire: no days line
        Screens.aMinuteLater();
        Screens.tap(use.findViewById(R.id.useTv));

        // The box holds 100 gold.
        assertTrue(TestSession.idleUntil(() -> TestSession.await(UserApi.getRechargeInfo("bag")).values().get(0).gold == 100));
        assertEquals(0, TestSession.await(UserApi.getMyPack()).values().get(0).infoList.size());
    }
}

package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.ui.fragment.WalletCrystalFragment;
import com.bribemex.kisslive.ui.fragment.WalletGoldFragment;
import com.bribemex.kisslive.util.AppUtil;
import com.bribemex.kisslive.util.GooglePayEngine;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class WalletActivityTest {
    @Test
    public void rechargeThatIsNotPaidGrantsNothing() throws Exception {
        Screens.signInWith(200, 0);
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertTrue(TestSession.idleUntil(() -> activity.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 0));
        assertEquals("200", ((TextView) activity.findViewById(R.id.diamondTv)).getText().toString());

        // Choosing a product opens an order with the backend and hands it to Google Play, which charges nothing here.
        RecyclerView products = activity.findViewById(R.id.recyclerView);
        Screens.aMinuteLater();
        products.getChildAt(0).findViewById(R.id.payTv).performClick();
        Screens.idleFor(1000);

        // A purchase that the store never charged: the backend can't verify it, so no gold arrives.
        Purchase unpaid = new Purchase("{\"orderId\":\"GPA.0\",\"packageName\":\"" + activity.getPackageName()
                + "\",\"productId\":\"gold_1000\",\"purchaseState\":0,\"purchaseToken\":\"token-0\"}", "");
        GooglePayEngine.getInstance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(unpaid));
        assertTrue(TestSession.idleUntil(() -> "purchase could not be verified".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals(200, TestSession.await(UserApi.getRechargeInfo("wallet")).values().get(0).gold);
    }

    /** Each tab's title names the page under it, whether the app's language puts gold first (Portuguese) or not (English). */
    @Test
    public void eachTabTitleNamesItsPage() {
        Screens.signInWith(200, 0);
        try {
            for (Locale language : new Locale[]{Locale.ENGLISH, Locale.forLanguageTag("pt")}) {
                AppUtil.setAppLanguage(RuntimeEnvironment.getApplication(), language);
                WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
                View titles = activity.findViewById(R.id.indicator);
                ViewPager pager = activity.findViewById(R.id.viewPager);
                assertTrue(TestSession.idleUntil(() -> Screens.text(titles, activity.getString(R.string.crystal)) != null));
                Screens.text(titles, activity.getString(R.string.crystal)).performClick();
                assertTrue(language + ": crystal", ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof WalletCrystalFragment);
                Screens.text(titles, activity.getString(R.string.gold)).performClick();
                assertTrue(language + ": gold", ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof WalletGoldFragment);
            }
        } finally {
            AppUtil.setAppLanguage(RuntimeEnvironment.getApplication(), Locale.ENGLISH);
        }
    }
}

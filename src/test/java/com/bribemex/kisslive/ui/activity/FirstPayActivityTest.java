/*
 * Checks the first-recharge offer. The test signs in, opens FirstPayActivity and waits for the
 * dialog tagged firstPayAwardDialog to show its gift text, then taps the offer's button. With no
 * payment completed, the screen must stay open, the wallet must hold zero diamonds, and the
 * account must own no head frames.
 */
package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespRechargeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FirstPayActivityTest {
    @Test
    public void offersTheFirstRechargeGiftAndGrantsNothingUnpaid() {
        Screens.signInWith(0, 0);
        FirstPayActivity activity = Robolectric.buildActivity(FirstPayActivity.class).setup().get();
        // The dialog, its view and the gift text appear at different moments, so all three are
        // checked, with the null check first.
        assertTrue(TestSession.idleUntil(() -> offer(activity) != null && offer(activity).getView() != null
                && Screens.text(offer(activity).requireView(), "Gold Frame x7 days") != null));
        DialogFragment offer = offer(activity);
        assertTrue(Screens.text(offer.requireView(), "Recharge once to get a gift") != null);

        Screens.aMinuteLater();
        offer.requireView().findViewById(R.id.button).performClick();
        // The order goes to Google Play, which charges nothing here: the offer stays and no diamonds or gift arrive.
        Screens.idleFor(1000);
        // A second of idling without a completed purchase must not close the screen.
        assertFalse(activity.isFinishing());
        RespRechargeInfo wallet = TestSession.await(UserApi.getRechargeInfo("first")).values().get(0);
        assertEquals(0, wallet.diamond);
        // An empty head list shows that the gift frame was not granted without payment.
        assertEquals(0, TestSession.await(UserApi.getMyDressUp()).values().get(0).headList.size());
    }

    private static DialogFragment offer(FirstPayActivity activity) {
        // Returns null until the dialog has been added under this tag.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("firstPayAwardDialog");
    }
}

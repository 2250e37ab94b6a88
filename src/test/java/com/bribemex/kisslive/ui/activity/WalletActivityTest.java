/*
 * Exercises WalletActivity on a tall screen. The tests cover a recharge with an unverified
 * purchase, the tab titles in two languages, gift income and its exchange, the amounts the
 * exchange dialog accepts, and Contact us. Each test signs in with a starting balance, builds the
 * activity with Robolectric, drives its views and polls them with TestSession.idleUntil. Balances
 * are then confirmed by reading getRechargeInfo("wallet") from the backend. The contactUs and say
 * helpers open the service chat and send lines into it, while a TimServer peer signed in as the
 * service account records what arrives.
 */
package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.fragment.WalletCrystalFragment;
import com.bribemex.kisslive.ui.fragment.WalletGoldFragment;
import com.bribemex.kisslive.ui.fragment.WalletIncomeFragment;
import com.bribemex.kisslive.ui.widget.dialog.CurrencyExchangeDialog;
import com.bribemex.kisslive.util.AppUtil;
import com.bribemex.kisslive.util.GooglePayEngine;
import com.tencent.imsdk.v2.TimServer;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall window lets more rows be laid out; the Contact us test overrides it with a phone-sized
 * one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class WalletActivityTest {
    @Test
    public void rechargeThatIsNotPaidGrantsNothing() throws Exception {
        // 200 is the starting gold, which diamondTv shows below.
        Screens.signInWith(200, 0);
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertTrue(TestSession.idleUntil(() -> activity.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 0));
        assertEquals("200", ((TextView) activity.findViewById(R.id.diamondTv)).getText().toString());

        // Choosing a product opens an order with the backend and hands it to Google Play, which charges nothing here.
        RecyclerView products = activity.findViewById(R.id.recyclerView);
        // Moves the clock on, so the click is not dropped as a repeat touch.
        Screens.aMinuteLater();
        products.getChildAt(0).findViewById(R.id.payTv).performClick();
        // Gives the order request time to finish before the purchase update arrives.
        Screens.idleFor(1000);

        // A purchase that the store never charged: the backend can't verify it, so no gold arrives.
        Purchase unpaid = new Purchase("{\"orderId\":\"GPA.0\",\"packageName\":\"" + activity.getPackageName()
                + "\",\"productId\":\"gold_1000\",\"purchaseState\":0,\"purchaseToken\":\"token-0\"}", "");
        // The update is fed straight to the engine's listener, as the store would deliver it; the
        // purchase carries an empty signature.
        GooglePayEngine.getInstance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(unpaid));
        // The backend's refusal to verify shows as this toast.
        assertTrue(TestSession.idleUntil(() -> "purchase could not be verified".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Gold is still the 200 granted at sign-in.
        assertEquals(200, TestSession.await(UserApi.getRechargeInfo("wallet")).values().get(0).gold);
    }

    /** Each tab's title names the page under it, whether the app's language puts gold first (Portuguese) or not (English). */
    @Test
    public void eachTabTitleNamesItsPage() {
        Screens.signInWith(200, 0);
        try {
            // English and Portuguese order the tabs differently, so tapping by title rather than
            // by position checks the title-to-page mapping in both orders.
            for (Locale language : new Locale[]{Locale.ENGLISH, Locale.forLanguageTag("pt")}) {
                // Set before each build, so the activity is created with that language's strings
                // and tab order.
                AppUtil.setAppLanguage(RuntimeEnvironment.getApplication(), language);
                WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
                View titles = activity.findViewById(R.id.indicator);
                ViewPager pager = activity.findViewById(R.id.viewPager);
                assertTrue(TestSession.idleUntil(() -> Screens.text(titles, activity.getString(R.string.crystal)) != null));
                Screens.text(titles, activity.getString(R.string.crystal)).performClick();
                // The adapter's item at the current position is the fragment behind the tab that
                // was just tapped.
                assertTrue(language + ": crystal", ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof WalletCrystalFragment);
                Screens.text(titles, activity.getString(R.string.gold)).performClick();
                assertTrue(language + ": gold", ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof WalletGoldFragment);
            }
        } finally {
            // Restores English, so later tests start in the default language.
            AppUtil.setAppLanguage(RuntimeEnvironment.getApplication(), Locale.ENGLISH);
        }
    }

    /** The Income page shows what gifts earned me; exchanging some of it for diamonds moves it. */
    @Test
    public void incomeFromGiftsIsShownAndExchanged() {
        RespLogin me = Screens.signInWith(0, 0);
        CommonInfoProvider.saveLoginInfo(me);
        RespLogin fan = TestSession.register(TestSession.newPhone());
        // Gives the fan the balance the gifts below are paid from.
        TestSession.SERVER.grant(fan.user.userId, 0, 100);
        // 5 × 10 = 50, the income the page shows as "50.0".
        TestSession.as(fan, () -> ChatRoomApi.sendGifts("1", "2", me.user.userId, 5, 1)); // five hearts of 10
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        View titles = activity.findViewById(R.id.indicator);
        assertTrue(TestSession.idleUntil(() -> Screens.text(titles, activity.getString(R.string.wallet_title_right)) != null));
        // The wallet_title_right title leads to the income page, at index 2.
        Screens.tap(Screens.text(titles, activity.getString(R.string.wallet_title_right)));
        // the pager slides to the page (moved on here as its drawing would move it: the window draws no frames)
        ViewPager pages = activity.findViewById(R.id.viewPager);
        assertTrue(TestSession.idleUntil(() -> {
            pages.computeScroll();
            // Index 2 with the scroll at twice the page width means the pager has settled on the
            // third page.
            return pages.getCurrentItem() == 2 && pages.getScrollX() == 2 * pages.getWidth();
        }));
        // Found by its class among the activity's fragments once the page is shown.
        WalletIncomeFragment income = MainScreen.find(activity.getSupportFragmentManager(), WalletIncomeFragment.class);
        TextView amount = income.requireView().findViewById(R.id.diamondTv);
        assertTrue(TestSession.idleUntil(() -> amount.isShown() && "50.0".equals(amount.getText().toString())));

        Screens.tap(income.requireView().findViewById(R.id.exchangeTv));
        // The exchange dialog is added to the income fragment's child manager under the tag
        // "exchange".
        View exchange = income.getChildFragmentManager().findFragmentByTag("exchange").requireView();
        // The dialog shows the income as a whole "50", while the page shows "50.0".
        assertTrue(TestSession.idleUntil(() -> "50".equals(((TextView) exchange.findViewById(R.id.diamondTv)).getText().toString())));
        ((EditText) exchange.findViewById(R.id.et)).setText("30");
        Screens.tap(exchange.findViewById(R.id.confirmTv));
        // 50 − 30 = 20 is left on the income page, and the 30 arrive as diamonds.
        assertTrue(TestSession.idleUntil(() -> "20".equals(amount.getText().toString())));
        assertEquals(30, TestSession.await(UserApi.getRechargeInfo("wallet")).values().get(0).diamond);
    }

    /** Confirm with no amount is refused by the backend; an amount with a decimal part is exchanged as its whole part. */
    @Test
    public void exchangeTakesTheWholePartOfTheAmount() {
        Screens.signInWith(200, 0);
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // Shown directly, without the wallet's buttons; the type in its arguments picks the
        // exchange direction.
        CurrencyExchangeDialog dialog = new CurrencyExchangeDialog();
        Bundle args = new Bundle();
        args.putString("type", "2"); // gold to diamonds
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "exchange");
        assertTrue(TestSession.idleUntil(() -> dialog.getView() != null
                && "200".equals(((TextView) dialog.requireView().findViewById(R.id.diamondTv)).getText().toString())));
        // Confirmed with the amount field still empty.
        Screens.tap(dialog.requireView().findViewById(R.id.confirmTv));
        assertTrue(TestSession.idleUntil(() -> "at least 10 can be exchanged".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

        ((EditText) dialog.requireView().findViewById(R.id.et)).setText("30.5");
        // "30.5" is exchanged as 30, as the diamond check below confirms.
        Screens.tap(dialog.requireView().findViewById(R.id.confirmTv));
        // The dialog closes once the exchange succeeds.
        assertTrue(TestSession.idleUntil(() -> !dialog.isAdded()));
        assertEquals(30, TestSession.await(UserApi.getRechargeInfo("wallet")).values().get(0).diamond);
    }

    /**
     * "Contact us" opens a chat with the backend's own service account, for the first user registered and for a second
     * one alike (not with each other, nor with themselves), and a line sent there reaches that account.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void contactUsReachesTheServiceAccountForEachUser() {
        RespLogin first = TestSession.signIn();
        P2PMessageActivity chat = contactUs(first);
        // The chat's "account" extra is the service account the wallet opened it with.
        String service = chat.getIntent().getStringExtra("account");
        assertNotEquals(first.user.userId, service);
        assertTrue(TestSession.idleUntil(() -> Screens.text(chat, "Customer service") != null));
        List<String> heard = new ArrayList<>();
        // Signs a peer in as the service account with its IM signature and records each incoming
        // message as "sender:text".
        TimServer.loginPeer(service, TestSession.SERVER.imUserSig(service)).messageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                heard.add(msg.getSender() + ":" + msg.getTextElem().getText());
            }
        });
        say(chat, "I need help");
        assertTrue(TestSession.idleUntil(() -> heard.contains(first.user.userId + ":I need help")));

        RespLogin second = TestSession.signIn();
        P2PMessageActivity secondChat = contactUs(second);
        // The second user's chat names the same service account as the first user's.
        assertEquals(service, secondChat.getIntent().getStringExtra("account"));
        assertNotEquals(second.user.userId, service);
        assertTrue(TestSession.idleUntil(() -> Screens.text(secondChat, "Customer service") != null));
        say(secondChat, "Me too");
        assertTrue(TestSession.idleUntil(() -> heard.contains(second.user.userId + ":Me too")));
    }

    /** Once the user's IM is signed in, opens the wallet and touches Contact us; returns the chat it opens. */
    private static P2PMessageActivity contactUs(RespLogin user) {
        assertTrue(TestSession.idleUntil(() -> user.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        View contact = wallet.findViewById(R.id.serviceIv);
        assertTrue(TestSession.idleUntil(() -> contact.isShown() && contact.hasOnClickListeners())); // once the service has answered
        Screens.aMinuteLater(); // not taken for a repeat of the last touch
        Screens.tap(contact);
        // Waits for P2PMessageActivity to be started and takes its Intent, which is then built as
        // a real activity.
        Intent intent = TestSession.awaitStart(P2PMessageActivity.class);
        assertTrue(intent != null);
        return Robolectric.buildActivity(P2PMessageActivity.class, intent).setup().get();
    }

    /** Types a line in the chat and touches send. */
    private static void say(P2PMessageActivity chat, String line) {
        ((EditText) chat.findViewById(R.id.send_edit)).setText(line);
        View send = chat.findViewById(R.id.iv_send_message);
        assertTrue(TestSession.idleUntil(() -> send.isShown() && send.getWidth() > 0)); // laid out once there is a line to send
        Screens.tap(send);
    }
}

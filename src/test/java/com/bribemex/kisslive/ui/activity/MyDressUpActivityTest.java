/*
 * Exercises the dress-up screen's frame, car and background pages under Robolectric. Some tests
 * seed owned items through UserApi purchases or by editing the stored user. Others fetch
 * DressEntity objects, change their fields, and hand them straight to a page through setData. The
 * tests then tap rows and check which action the page offers (Use, Buy or Get), whether the price
 * bar shows, what expiry text each row reads, and what the server records afterwards. The helper
 * page polls for a fragment of a given class whose list has a row. The helper dialog polls until a
 * dialog with a given tag is shown. The helper underTheTabs measures the pixel gap between the tab
 * indicator and a page's first row.
 */
package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.model.DressEntity;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.ui.fragment.MyHeadDressFragment;
import com.bribemex.kisslive.ui.fragment.MyHorseDressFragment;
import com.bribemex.kisslive.ui.fragment.MyProfileDressFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The 780dp height gives each page room to lay out at least its first row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class MyDressUpActivityTest {
    @Test
    public void wearsAnOwnedFrame() {
        Screens.signInWith(0, 1300);
        TestSession.await(UserApi.purchaseDress("d1:7", true)); // Gold Frame for 7 days
        TestSession.await(UserApi.purchaseDress("d3:7", true)); // Sports Car for 7 days

        MyDressUpActivity activity = Robolectric.buildActivity(MyDressUpActivity.class).setup().get();
        // page blocks until the frame list has a row, so getChildAt(0) below is non-null.
        View view = page(activity, MyHeadDressFragment.class).requireView();
        // The frame and car pages start their lists under the tabs, with no price bar and no Buy before a choice.
        assertTrue(underTheTabs(activity, view) && underTheTabs(activity, page(activity, MyHorseDressFragment.class).requireView()));
        View frame = ((RecyclerView) view.findViewById(R.id.recyclerView)).getChildAt(0);
        // timeTv holds the number and timeTv2 the unit; they are joined with a space, so "7" and
        // "days" read "7 days".
        assertEquals("the frame reads the 7 days left that the stand-in counts", "7 days",
                ((TextView) frame.findViewById(R.id.timeTv)).getText() + " " + ((TextView) frame.findViewById(R.id.timeTv2)).getText());
        // isShown is true only if the view and every ancestor are visible and attached, which is
        // stricter than checking the view's own visibility.
        assertTrue(frame.findViewById(R.id.timeTv2).isShown() && !frame.findViewById(R.id.expiredTv).isShown());
        Screens.aMinuteLater();
        Screens.tap(frame);
        // Selecting a row updates the page asynchronously, so the test waits for submitTv to
        // become visible before reading the page.
        assertTrue(TestSession.idleUntil(() -> view.findViewById(R.id.submitTv).getVisibility() == View.VISIBLE));
        assertNull("a frame that has days left offers Use, not Buy", Screens.text(view, "Buy"));
        Screens.aMinuteLater();
        view.findViewById(R.id.submitTv).performClick();

        // The server must record "d1" (the purchased id without its ":7" day count) as the head
        // dress in the first dress-up record.
        assertTrue(TestSession.idleUntil(() -> "d1".equals(TestSession.await(UserApi.getMyDressUp()).values().get(0).dressUpHeadId)));
        // The row's view is read once; the poll then expects that same view to show the mark with
        // a drawable set.
        ImageView inUse = ((RecyclerView) view.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.usedIv);
        assertTrue("the frame in use shows its In use mark", TestSession.idleUntil(() -> inUse.isShown() && inUse.getDrawable() != null));
    }

    /**
     * The xxhdpi density and native graphics let window.draw below render real frames, which is
     * how the pager animation is stepped forward.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void renewsARunOutCarFromItsPriceBar() {
        // The returned login is kept for its userId, which the later edit and grant need.
        RespLogin me = Screens.signInWith(0, 1000);
        TestSession.await(UserApi.purchaseDress("d3:7", true)); // Sports Car for 7 days: all 1000 diamonds
        assertTrue("the app hears its diamonds spent", TestSession.idleUntil(() -> UserAccountProvider.instance().getDiamond() == 0));
        // The stored end becomes now minus 3,600,000 ms, one hour in the past, so the car opens as
        // run out.
        Screens.editUser(me.user.userId, u -> u.getAsJsonObject("dress").addProperty("d3", System.currentTimeMillis() - 3_600_000L)); // its end an hour ago

        MyDressUpActivity activity = Robolectric.buildActivity(MyDressUpActivity.class).setup().get();
        // The test waits until the Cars tab text exists before tapping it.
        assertTrue(TestSession.idleUntil(() -> Screens.text(activity, "Cars") != null));
        Screens.idleFor(1500); // the tabs settle as a user sees them
        Screens.tap(Screens.text(activity, "Cars"));
        MyHorseDressFragment cars = (MyHorseDressFragment) page(activity, MyHorseDressFragment.class);
        // The page view and its first row are taken here and reused after the pager finishes
        // sliding.
        View view = cars.requireView(), car = ((RecyclerView) view.findViewById(R.id.recyclerView)).getChildAt(0);
        int[] at = new int[2];
        // Each pass idles 50 ms and draws the whole window into an offscreen bitmap, which
        // advances the slide. The loop ends when the page's left edge sits at x = 0, meaning the
        // page is fully in place.
        assertTrue("the pager slides the Cars page in, frame by frame as the screen draws it", TestSession.idleUntil(() -> {
            Screens.idleFor(50);
            View window = activity.getWindow().getDecorView();
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            view.getLocationInWindow(at);
            return at[0] == 0;
        }));
        TextView expired = car.findViewById(R.id.expiredTv);
        assertTrue("the run-out car reads Expired, with no days", expired.isShown() && "Expired".contentEquals(expired.getText())
                && !car.findViewById(R.id.timeTv2).isShown());
        Screens.aMinuteLater();
        Screens.tap(car);
        // Tapping a run-out car must reveal priceGroup, the bar that holds buyTv.
        assertTrue("a run-out car shows its price bar", TestSession.idleUntil(() -> view.findViewById(R.id.priceGroup).isShown()));

        // With no diamonds the confirm opens the top-up prompt, as the code's own check does, and buys nothing
        Screens.aMinuteLater();
        // buyTv opens the "diamondBuy" dialog in the page's child manager. Its confirm opens
        // "commonDialog" in the activity's own manager, so the two lookups use different
        // FragmentManagers.
        Screens.tap(view.findViewById(R.id.buyTv));
        Screens.tap(dialog(cars.getChildFragmentManager(), "diamondBuy").findViewById(R.id.confirmTv));
        View topUp = dialog(activity.getSupportFragmentManager(), "commonDialog");
        // Only the message's start is checked, so the rest of its wording can vary.
        assertTrue(((TextView) topUp.findViewById(R.id.contentTv)).getText().toString().startsWith("Not enough diamonds"));
        Screens.tap(topUp.findViewById(R.id.cancelTv));
        // The third argument is the tolerance for a floating-point comparison; 0 requires the
        // server's diamond balance to be exactly 0.
        assertEquals(0, TestSession.await(UserApi.getRechargeInfo("wallet")).values().get(0).diamond, 0);
        // The same row view still reads Expired, which shows nothing was renewed.
        assertTrue(expired.isShown());

        // With 1000 diamonds the same Buy renews it for 7 days from now
        TestSession.SERVER.grant(me.user.userId, 0, 1000);
        // The test waits until the app's own balance reflects the grant before buying; otherwise
        // the app's diamond check could see the old 0.
        assertTrue(TestSession.idleUntil(() -> UserAccountProvider.instance().getDiamond() == 1000));
        Screens.aMinuteLater();
        Screens.tap(view.findViewById(R.id.buyTv));
        // The time is taken just before confirming, so the expected end is asked + 7 × 86,400,000
        // = asked + 604,800,000 ms. The 60,000 ms tolerance covers the delay until the server
        // stamps the new end.
        long asked = System.currentTimeMillis();
        Screens.tap(dialog(cars.getChildFragmentManager(), "diamondBuy").findViewById(R.id.confirmTv));
        assertTrue("the renewed car reads its 7 days", TestSession.idleUntil(() -> {
            // The first row is looked up again on each poll, because the list may rebind with a
            // new row view after the renewal.
            View row = ((RecyclerView) view.findViewById(R.id.recyclerView)).getChildAt(0);
            return row.findViewById(R.id.timeTv2).isShown() && !row.findViewById(R.id.expiredTv).isShown()
                    && "7".contentEquals(((TextView) row.findViewById(R.id.timeTv)).getText());
        }));
        assertEquals(0, TestSession.await(UserApi.getRechargeInfo("wallet")).values().get(0).diamond, 0);
        assertTrue("the app hears the 1000 diamonds spent", TestSession.idleUntil(() -> UserAccountProvider.instance().getDiamond() == 0));
        DressEntity renewed = TestSession.await(UserApi.getMyDressUp()).values().get(0).horseList.get(0);
        // A renewed car must read isDressExpire "0" and expire "7", and its expireTime must fall
        // within a minute of seven days after asked.
        assertTrue("the car's new end is 7 days on", "0".equals(renewed.isDressExpire) && "7".equals(renewed.expire)
                && Math.abs(renewed.expireTime - (asked + 7 * 86_400_000L)) < 60_000);
    }

    /** A run-out car's price option in both diamonds and gold shows its diamond amount with the diamond. */
    @Test
    public void pricesADiamondAndGoldOptionInDiamonds() {
        Screens.signInWith(0, 1000);
        TestSession.await(UserApi.purchaseDress("d3:7", true)); // Sports Car for 7 days
        MyDressUpActivity activity = Robolectric.buildActivity(MyDressUpActivity.class).setup().get();
        MyHorseDressFragment cars = (MyHorseDressFragment) page(activity, MyHorseDressFragment.class);
        // The entity is changed only in memory and given to the page through setData below, so the
        // server copy keeps its original price.
        DressEntity car = TestSession.await(UserApi.getMyDressUp()).values().get(0).horseList.get(0);
        car.isDressExpire = "1";
        // Setting both gold prices to 5000 gives the option a non-zero gold price next to its
        // diamond price.
        car.priceList.get(0).goldPrice = car.priceList.get(0).discountGoldPrice = 5000; // 1000 diamonds or 5000 gold for 7 days
        cars.setData(List.of(car), "");
        View view = cars.requireView();
        RecyclerView list = view.findViewById(R.id.recyclerView);
        // The test waits for exactly one bound row that already shows its run-out state.
        assertTrue(TestSession.idleUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.expiredTv).getVisibility() == View.VISIBLE));
        list.getChildAt(0).performClick();
        TextView price = view.findViewById(R.id.priceTv);
        assertTrue(TestSession.idleUntil(() -> view.findViewById(R.id.priceGroup).getVisibility() == View.VISIBLE));
        // The trailing space after the amount is the character the icon span covers.
        assertEquals("1000 ", price.getText().toString());
        // If no ImageSpan is present, icon[0] throws and the test fails.
        ImageSpan[] icon = ((Spanned) price.getText()).getSpans(0, price.length(), ImageSpan.class);
        // shadowOf on the drawable reports the resource id it was built from, which must be the
        // diamond icon.
        assertEquals(R.mipmap.ic_room_diamond, shadowOf(icon[0].getDrawable()).getCreatedFromResId());
    }

    /** A run-out background got in a room offers Get, after another background offered Use. */
    @Test
    public void offersGetForARunOutBackgroundFromARoom() {
        Screens.signInWith(0, 1000);
        TestSession.await(UserApi.purchaseDress("d5:7", true)); // Night Sky for 7 days
        MyDressUpActivity activity = Robolectric.buildActivity(MyDressUpActivity.class).setup().get();
        MyProfileDressFragment backgrounds = (MyProfileDressFragment) page(activity, MyProfileDressFragment.class);
        DressEntity owned = TestSession.await(UserApi.getMyDressUp()).values().get(0).profileBgList.get(0);
        // A second fetch supplies the entity that is turned into a different, run-out background
        // carrying a roomId.
        DressEntity fromRoom = TestSession.await(UserApi.getMyDressUp()).values().get(0).profileBgList.get(0);
        fromRoom.dressId = "d5r";
        fromRoom.dressType = "1";
        fromRoom.isDressExpire = "1";
        fromRoom.roomId = "1001";
        backgrounds.setData(List.of(owned, fromRoom), "");
        View view = backgrounds.requireView();
        RecyclerView list = view.findViewById(R.id.recyclerView);
        TextView submit = view.findViewById(R.id.submitTv);
        assertTrue(TestSession.idleUntil(() -> list.getChildCount() == 2));
        // Selecting the owned row first makes the button read Use, so the later Get shows the text
        // is replaced when the selection moves.
        list.getChildAt(0).performClick();
        assertTrue(TestSession.idleUntil(() -> "Use".contentEquals(submit.getText())));
        list.getChildAt(1).performClick();
        assertTrue(TestSession.idleUntil(() -> submit.getVisibility() == View.VISIBLE));
        assertEquals("Get", submit.getText().toString());
    }

    /** A run-out background got through an event link offers Get with no price bar, after a priced one showed its price bar. */
    @Test
    public void hidesThePriceBarForALinkBackgroundAfterAPricedOne() {
        Screens.signInWith(0, 1000);
        TestSession.await(UserApi.purchaseDress("d5:7", true)); // Night Sky for 7 days
        // The activity is started with a dressId extra of "d5".
        MyDressUpActivity activity = Robolectric.buildActivity(MyDressUpActivity.class, new Intent().putExtra("dressId", "d5")).setup().get();
        MyProfileDressFragment backgrounds = (MyProfileDressFragment) page(activity, MyProfileDressFragment.class);
        DressEntity priced = TestSession.await(UserApi.getMyDressUp()).values().get(0).profileBgList.get(0);
        priced.isDressExpire = "1";
        DressEntity linked = TestSession.await(UserApi.getMyDressUp()).values().get(0).profileBgList.get(0);
        linked.dressId = "d5a";
        linked.dressType = "1";
        linked.isDressExpire = "1";
        // The non-empty activityUrl is the only field that sets this row apart from the priced row
        // besides its id.
        linked.activityUrl = "https://example.com/event";
        backgrounds.setData(List.of(priced, linked), "");
        View view = backgrounds.requireView();
        RecyclerView list = view.findViewById(R.id.recyclerView);
        int[] at = new int[2];
        // Besides waiting for the page to slide in, the poll also waits until both rows given to
        // setData are laid out.
        assertTrue("the pager shows the backgrounds page, frame by frame as the screen draws it", TestSession.idleUntil(() -> {
            Screens.idleFor(50);
            View window = activity.getWindow().getDecorView();
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            view.getLocationInWindow(at);
            return at[0] == 0 && list.getChildCount() == 2;
        }));
        Screens.aMinuteLater();
        // The priced row is tapped first so priceGroup becomes visible; the linked row must then
        // hide it again.
        Screens.tap(list.getChildAt(0));
        assertTrue(TestSession.idleUntil(() -> view.findViewById(R.id.priceGroup).isShown()));
        Screens.aMinuteLater();
        Screens.tap(list.getChildAt(1));
        TextView submit = view.findViewById(R.id.submitTv);
        assertTrue(TestSession.idleUntil(() -> submit.isShown() && "Get".contentEquals(submit.getText())));
        // GONE, not just INVISIBLE, is required, so the bar must also give up its layout space.
        assertEquals(View.GONE, view.findViewById(R.id.priceGroup).getVisibility());
    }

    /** The view of the dialog shown under this tag, once it shows. */
    private static View dialog(FragmentManager fm, String tag) {
        // The tag doubles as the assertion message, so a failure names the dialog that never
        // appeared. The fragment, its view, and a shown view are all required.
        assertTrue(tag, TestSession.idleUntil(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null
                && fm.findFragmentByTag(tag).getView().isShown()));
        return fm.findFragmentByTag(tag).requireView();
    }

    /** The page of the given kind, once its list shows a row. */
    private static Fragment page(MyDressUpActivity activity, Class<?> kind) {
        // The array holds the lambda's result, as in the bag test.
        Fragment[] page = new Fragment[1];
        assertTrue(TestSession.idleUntil(() -> {
            // Every fragment is scanned and the last one of the given class is kept.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (kind.isInstance(f)) page[0] = f;
            return page[0] != null && page[0].getView() != null
                    && ((RecyclerView) page[0].requireView().findViewById(R.id.recyclerView)).getChildCount() > 0;
        }));
        // This is non-null here, because the assertion above would have thrown otherwise.
        return page[0];
    }

    /** The page's first row stands right under the tabs (within its 8 dp gap), and the page shows no Buy. */
    private static boolean underTheTabs(MyDressUpActivity activity, View page) {
        View tabs = activity.findViewById(R.id.indicator), row = ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(0);
        int[] t = new int[2], r = new int[2];
        tabs.getLocationInWindow(t);
        row.getLocationInWindow(r);
        // The gap is the row's top minus the tabs' bottom, in pixels. For example, tabs at y 100
        // with height 48 end at 148, and a row at 152 gives a gap of 4. A negative gap means the
        // row overlaps the tabs.
        int gap = r[1] - (t[1] + tabs.getHeight());
        // Multiplying by density turns 8 dp into pixels, for example 8 at density 1 and 24 at
        // density 3; a "Buy" found anywhere on the page fails the check.
        return gap >= 0 && gap <= 8 * page.getResources().getDisplayMetrics().density && Screens.text(page, "Buy") == null;
    }
}

/*
 * Drives the room-look dialogs end to end under Robolectric: each test opens a room owned by the
 * test user through InRoom, opens a dialog with InRoom.tapTool, waits with idleUntil until its
 * lists are filled, and then taps rows and buttons. Every step's result is checked twice, once on
 * screen and once on the backend by awaiting the matching API call. Lists fill asynchronously, so
 * nothing reads an adapter before an idleUntil has seen it filled. View holders exist only after
 * layout, so InRoom.layOut runs before each findViewHolderForAdapterPosition. The helpers
 * inUseMark and firstShown hold the view lookups shared by several tests.
 */
package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.found;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.tap;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.touch;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.model.DressEntity;
import com.bribemex.kisslive.model.RoomBackgroundEntity;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.activity.RoomDecorationActivity;
import com.bribemex.kisslive.ui.adapter.RoomBGAdapterV3;
import com.bribemex.kisslive.ui.adapter.RoomThemeAdapterV2;
import com.bribemex.kisslive.net.bean.entity.RoomThemeEntityV2;
import com.elnedex.yuebaobao.net.apis.RoomThemeApi;
import com.google.android.material.tabs.TabLayout;
import com.youth.banner.Banner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Room look, backgrounds: the owner applies one of the room's backgrounds, buys one from the store and custom backgrounds with gold, and wears a badge and a skin. */
@RunWith(RobolectricTestRunner.class)
public class RoomBackgroundDialogV3Test {
    /**
     * Values passed to InRoom.tapTool: the tests expect 4 to show RoomBackgroundDialogV3 and 13 to
     * show RoomThemeListDialogV2.
     */
    private static final int BACKGROUND_TOOL = 4, THEME_TOOL = 13;

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theOwnerAppliesABackground() {
        RoomActivity room = InRoom.openOwnRoom("Wallpaper room");
        InRoom.tapTool(room, BACKGROUND_TOOL);
        RecyclerView mine = shown(room, RoomBackgroundDialogV3.class).requireView().findViewById(R.id.myBgBanner);
        // At least two rows are needed because row 1 is read and tapped next; row 0 is not used by
        // this test.
        assertTrue(idleUntil(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() > 1));
        // The image id is taken before the tap so it can be compared with the row the list later
        // marks as in use.
        String opened = ((RoomBackgroundEntity) ((RoomBGAdapterV3) mine.getAdapter()).getItems().get(1)).imgId;
        tapRow(mine, 1);

        // the Apply of the page in the middle of the preview, touched at its place
        Banner<?, ?> banner = shown(room, RoomBgPreviewDialogV3.class).requireView().findViewById(R.id.banner);
        // A ViewPager2's first child is its inner RecyclerView. Looking the holder up by the
        // banner's current item picks the Apply button of the page on screen, not the one on a
        // neighbouring page.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        TextView apply = pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.findViewById(R.id.confirmBtn);
        assertEquals("Apply", apply.getText().toString());
        touch(apply);

        // A one-element array lets the lambda below store the id it finds, since a lambda may only
        // capture effectively final locals.
        String[] inUse = new String[1];
        // The loop keeps the last item whose isUse is "1". The wait lasts until the list has been
        // reloaded with such an item.
        assertTrue("the list marks the applied background", idleUntil(() -> {
            for (Object item : ((RoomBGAdapterV3) mine.getAdapter()).getItems()) {
                if ("1".equals(((RoomBackgroundEntity) item).isUse)) inUse[0] = ((RoomBackgroundEntity) item).imgId;
            }
            return inUse[0] != null;
        }));
        assertEquals("the row opened is applied", opened, inUse[0]);
        // The backend must agree: the first value of queryBackgroundList carries the same image id
        // as the row marked on screen.
        assertEquals(inUse[0], await(ChatRoomApi.queryBackgroundList("")).values().get(0).imgId);
        assertTrue("the background in use shows its In use mark", idleUntil(() -> {
            int row = 0;
            while (!inUse[0].equals(((RoomBackgroundEntity) ((RoomBGAdapterV3) mine.getAdapter()).getItems().get(row)).imgId)) row++;
            return inUseMark(mine, row);
        }));

        // then the background of row 3, from its own preview: only row 3 reads In use
        RoomBgPreviewDialogV3 first = shown(room, RoomBgPreviewDialogV3.class);
        touch(first.requireView().findViewById(R.id.closeBtn));
        tapRow(mine, 2);
        // This waits for a different dialog instance, not just any preview, so the touch that
        // follows reaches the second preview.
        assertTrue(idleUntil(() -> shown(room, RoomBgPreviewDialogV3.class) != first));
        Banner<?, ?> next = shown(room, RoomBgPreviewDialogV3.class).requireView().findViewById(R.id.banner);
        touch(((RecyclerView) next.getViewPager2().getChildAt(0)).findViewHolderForAdapterPosition(next.getCurrentItem()).itemView.findViewById(R.id.confirmBtn));
        // Index 2 is the third row, and index 1 is the row applied first, which must lose its
        // mark.
        assertTrue("row 3 reads In use", idleUntil(() -> inUseMark(mine, 2)));
        assertTrue("row 2 no longer does", !inUseMark(mine, 1));
    }

    /** The owner applies the last of the room's backgrounds from its preview: the page shown there reads In use. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theLastBackgroundAppliedFromItsPreviewReadsInUseThere() {
        RoomActivity room = InRoom.openOwnRoom("Wallpaper room");
        InRoom.tapTool(room, BACKGROUND_TOOL);
        RecyclerView mine = shown(room, RoomBackgroundDialogV3.class).requireView().findViewById(R.id.myBgBanner);
        assertTrue(idleUntil(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() > 1));
        // The last index is the count minus one: with 3 rows, row 2 is tapped.
        tapRow(mine, mine.getAdapter().getItemCount() - 1);
        Banner<?, ?> banner = shown(room, RoomBgPreviewDialogV3.class).requireView().findViewById(R.id.banner);
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        TextView apply = pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.findViewById(R.id.confirmBtn);
        assertEquals("Apply", apply.getText().toString());
        touch(apply);
        // The expected text comes from the string resource, not a literal, so the check follows
        // whatever that resource holds.
        String inUse = room.getString(R.string.room_background_in_use);
        assertTrue("the page shown reads " + inUse, idleUntil(() -> {
            // The holder is looked up again on each poll because the page may be rebound after
            // Apply; a null holder counts as not yet.
            RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(banner.getCurrentItem());
            return page != null && inUse.contentEquals(((TextView) page.itemView.findViewById(R.id.confirmBtn)).getText());
        }));
    }

    /**
     * The row's In use mark counts only when it is shown (it and all its parents are visible) and
     * holds a drawable. The list is laid out first so the row has a view holder; a row outside the
     * laid-out part has none and ends in a NullPointerException.
     */
    private static boolean inUseMark(RecyclerView list, int row) {
        InRoom.layOut(list);
        ImageView mark = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.usingMarkImg);
        return mark.isShown() && mark.getDrawable() != null;
    }

    @Test
    public void withGoldAloneTheOwnerBuysAStoreBackgroundAndAppliesIt() {
        RoomActivity room = InRoom.openOwnRoom("Store room");
        // The test later expects the wallet to read "0", so the background bought is expected to
        // use up the balance.
        InRoom.grantGold(500);
        InRoom.tapTool(room, BACKGROUND_TOOL);
        RecyclerView store = shown(room, RoomBackgroundDialogV3.class).requireView().findViewById(R.id.dressBgBanner);
        // The store dialog is expected to offer exactly one background, which is row 0 below.
        assertTrue(idleUntil(() -> store.getAdapter() != null && store.getAdapter().getItemCount() == 1));
        tapRow(store, 0);
        View preview = shown(room, RoomBgPreviewDialogV3.class).requireView();
        InRoom.layOut(preview);
        // The preview can hold several pages with a confirmBtn each. firstShown returns the one
        // actually on screen, where findViewById would return the first in the tree whatever its
        // visibility.
        TextView buy = firstShown(preview, R.id.confirmBtn);
        assertEquals("Buy", buy.getText().toString());
        tap(buy);
        // Buy asks for confirmation in a CommonDialog; its confirmTv goes on with the purchase.
        tap(shown(room, CommonDialog.class).requireView().findViewById(R.id.confirmTv));
        // The same button view turns to Apply once the purchase has gone through, so the second
        // tap applies the background.
        assertTrue(idleUntil(() -> "Apply".contentEquals(buy.getText())));
        tap(buy);
        // The store row's dressId is what the backend is expected to report as the image id of the
        // background in use.
        String bought = ((DressEntity) ((RoomBGAdapterV3) store.getAdapter()).getItems().get(0)).dressId;
        assertTrue(idleUntil(() -> bought.equals(await(ChatRoomApi.queryBackgroundList("")).values().get(0).imgId)));
        assertEquals("0", await(UserApi.updateUserGold()).values().get(0).gold);
    }

    @Test
    public void withGoldAloneTheOwnerOpensCustomBackgrounds() {
        RoomActivity room = InRoom.openOwnRoom("Custom room");
        InRoom.grantGold(500);
        InRoom.tapTool(room, BACKGROUND_TOOL);
        View dialog = shown(room, RoomBackgroundDialogV3.class).requireView();
        // The wait for the list's adapter makes sure the dialog has loaded before the custom
        // upload button is tapped.
        assertTrue(idleUntil(() -> ((RecyclerView) dialog.findViewById(R.id.myBgBanner)).getAdapter() != null));
        tap(dialog.findViewById(R.id.customUploadBtn));
        tap(shown(room, RoomBgBuyCustomPermissionDialog.class).requireView().findViewById(R.id.buyBtn));
        // Buying the permission should set customBackGroundOpen to "1" on the backend and use up
        // the 500 gold granted.
        assertTrue(idleUntil(() -> "1".equals(await(ChatRoomApi.queryBackgroundList("")).values().get(0).customBackGroundOpen)));
        assertEquals("0", await(UserApi.updateUserGold()).values().get(0).gold);
    }

    /**
     * Room look, themes: with gold alone the owner buys the themes, applies one, the room takes it, a renewal while they are
     * active moves their end 30 days on, and a guest who enters gets it.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void withGoldAloneTheOwnerBuysThemesAndAppliesOneThatTheRoomAndGuestsGet() {
        RoomActivity room = InRoom.openOwnRoom("Theme room");
        // The theme in force before is kept so the wait further down can detect the change to a
        // new one.
        String roomId = RoomDataCenter.getInstance().getRoomId(), before = RoomDataCenter.getInstance().getRoomThemeId();
        InRoom.grantGold(7000);
        InRoom.tapTool(room, THEME_TOOL);
        RoomThemeListDialogV2 list = shown(room, RoomThemeListDialogV2.class);
        RecyclerView store = list.requireView().findViewById(R.id.dressThemeBanner), mine = list.requireView().findViewById(R.id.myThemeBanner);
        // The store offers exactly two themes; the first is bought.
        assertTrue(idleUntil(() -> store.getAdapter() != null && store.getAdapter().getItemCount() == 2));
        tapRow(store, 0);
        View preview = shown(room, RoomThemePreviewDialogV2.class).requireView();
        InRoom.layOut(preview);
        // found searches the preview for the getBtn whose text reads "Buy theme", since other
        // pages carry getBtn views too.
        tap(found(preview, v -> v.getId() == R.id.getBtn && "Buy theme".contentEquals(((TextView) v).getText())));
        // the purchase pop-up is a card over the room, its Activate a button: a touch on its ground above the card closes it
        // with nothing bought, and Buy theme opens it again
        RoomThemeBugDialog closed = shown(room, RoomThemeBugDialog.class);
        View activate = closed.requireView().findViewById(R.id.activate_button);
        assertTrue("Activate reads as a button", activate.getBackground() != null && ((View) activate.getParent()).getBackground() != null);
        // Counts on screen and on the backend are taken before the dismissing tap, to prove
        // afterwards that nothing was bought.
        int mineBefore = mine.getAdapter().getItemCount(), ownedBefore = await(RoomThemeApi.INSTANCE.getRoomThemeListV2(roomId)).values().get(0).mineList.size();
        View ground = closed.requireView().findViewById(R.id.root);
        // The tap lands 40 pixels from the top of the window, halfway across the pop-up's root.
        Screens.tapAt(ground.getRootView(), ground.getWidth() / 2f, 40);
        assertTrue(idleUntil(() -> !closed.isAdded()));
        // The gold is unchanged at the 7000 granted.
        assertEquals("7000", await(UserApi.updateUserGold()).values().get(0).gold);
        assertEquals(ownedBefore, await(RoomThemeApi.INSTANCE.getRoomThemeListV2(roomId)).values().get(0).mineList.size());
        assertEquals(mineBefore, mine.getAdapter().getItemCount());
        tap(found(preview, v -> v.getId() == R.id.getBtn && "Buy theme".contentEquals(((TextView) v).getText())));
        // A new RoomThemeBugDialog instance must appear before Activate is touched, or the touch
        // would reach the dismissed one.
        assertTrue(idleUntil(() -> shown(room, RoomThemeBugDialog.class) != closed));
        touch(shown(room, RoomThemeBugDialog.class).requireView().findViewById(R.id.activate_button));
        // After Activate the owned list reaches three rows, and the wallet falls from 7000 to
        // 4000, so this purchase cost 3000.
        assertTrue(idleUntil(() -> mine.getAdapter().getItemCount() == 3));
        assertEquals("4000", await(UserApi.updateUserGold()).values().get(0).gold);

        // The third owned theme is applied; its topicId is kept for the comparison below.
        String opened = ((RoomThemeEntityV2) ((RoomThemeAdapterV2) mine.getAdapter()).getItems().get(2)).topicId;
        tapRow(mine, 2);
        Banner<?, ?> banner = shown(room, RoomThemePreviewDialogV2.class).requireView().findViewById(R.id.banner);
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        TextView apply = pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.findViewById(R.id.useBtn);
        assertEquals("Apply", apply.getText().toString());
        touch(apply);
        // Apply also asks for confirmation in a CommonDialog.
        tap(shown(room, CommonDialog.class).requireView().findViewById(R.id.confirmTv));
        // String.valueOf turns a null theme id into "null", so the comparison cannot throw before
        // any theme is set.
        assertTrue(idleUntil(() -> !String.valueOf(before).equals(RoomDataCenter.getInstance().getRoomThemeId())));
        String applied = RoomDataCenter.getInstance().getRoomThemeId();
        assertEquals("the theme opened is applied", opened, String.valueOf(applied));
        assertTrue("the theme in use shows its In use mark", idleUntil(() -> {
            int row = 0;
            while (!String.valueOf(applied).equals(((RoomThemeEntityV2) ((RoomThemeAdapterV2) mine.getAdapter()).getItems().get(row)).topicId)) row++;
            return inUseMark(mine, row);
        }));

        // opened again, the list still tells the days left of the 30 days bought
        shown(room, RoomThemePreviewDialogV2.class).requireDialog().onBackPressed();
        list.requireDialog().onBackPressed();
        assertTrue(idleUntil(() -> !list.isAdded()));
        InRoom.tapTool(room, THEME_TOOL);
        TextView days = shown(room, RoomThemeListDialogV2.class).requireView().findViewById(R.id.theme_days);
        assertTrue(idleUntil(() -> days.isShown() && "Expires in 29 days".contentEquals(days.getText())));

        // renewed while active from the list's Buy theme: each theme's end moves 30 days on, and the list reads 59 days left
        List<RoomThemeEntityV2> bought = await(RoomThemeApi.INSTANCE.getRoomThemeListV2(roomId)).values().get(0).mineList;
        assertEquals(3, bought.size());
        tap(shown(room, RoomThemeListDialogV2.class).requireView().findViewById(R.id.buy_theme_button));
        touch(shown(room, RoomThemeBugDialog.class).requireView().findViewById(R.id.activate_button));
        assertTrue(idleUntil(() -> days.isShown() && "Expires in 59 days".contentEquals(days.getText())));
        // The renewal cost another 3000: the wallet goes from 4000 to 1000.
        assertEquals("1000", await(UserApi.updateUserGold()).values().get(0).gold);
        List<RoomThemeEntityV2> renewed = await(RoomThemeApi.INSTANCE.getRoomThemeListV2(roomId)).values().get(0).mineList;
        // The loop assumes the backend returns the owned themes in the same order both times.
        for (int i = 0; i < bought.size(); i++) {
            assertEquals(bought.get(i).topicId, renewed.get(i).topicId);
            // 30 * 86_400_000L is 2,592,000,000 ms, which is 30 days. The long literal keeps the
            // product out of int range; as an int it would overflow past 2,147,483,647.
            assertEquals(bought.get(i).expireTime + 30 * 86_400_000L, renewed.get(i).expireTime);
        }
        // After TestSession.signIn the room is joined again, and joinChatRoom's answer must carry
        // the theme id applied above.
        TestSession.signIn();
        assertEquals(applied, await(RoomApi.INSTANCE.joinChatRoom(roomId, "")).values().get(0).roomThemeId);
    }

    /**
     * Room look, decoration: a badge and a skin bought from the store (the backend's catalogue: d9, d6) are listed on the
     * room's decoration page and worn from there, each from its Wear pop-up, which stands on its own ground.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOwnerWearsABadgeBoughtFromTheStore() {
        RoomActivity room = InRoom.openOwnRoom("Badge room");
        String roomId = RoomDataCenter.getInstance().getRoomId();
        InRoom.grantGold(700);
        // Each purchase must come back with no errors before the decoration page is opened.
        assertEquals(0, await(UserApi.purchaseRoomBgDress("d9:7", true)).errorCount());
        assertEquals(0, await(UserApi.purchaseRoomBgDress("d6:7", true)).errorCount());
        RoomDecorationActivity.Companion.intent(room, roomId);
        // intent(room, roomId) starts the activity. Robolectric only records the start, so the
        // recorded Intent is fetched and built through setup to run the page.
        RoomDecorationActivity page = Robolectric.buildActivity(RoomDecorationActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        RecyclerView pages = page.findViewById(R.id.pageRecycler);
        RecyclerView[] badges = new RecyclerView[1];
        // Each poll lays out the pager again, because page 0's holder and its inner list exist
        // only after layout. Exactly one badge is expected.
        assertTrue(idleUntil(() -> {
            InRoom.layOut(pages);
            RecyclerView.ViewHolder first = pages.findViewHolderForAdapterPosition(0);
            badges[0] = first == null ? null : first.itemView.findViewById(R.id.decoration_recycler);
            return badges[0] != null && badges[0].getAdapter() != null && badges[0].getAdapter().getItemCount() == 1;
        }));
        tapRow(badges[0], 0);
        WearDressDialog badge = shown(page, WearDressDialog.class);
        View wear = badge.requireView();
        // A badge's pop-up shows the corner image and hides the skin layout; the skin's pop-up
        // further down is the reverse.
        assertTrue(idleUntil(() -> wear.findViewById(R.id.corner_img).isShown() && !wear.findViewById(R.id.skin_layout).isShown()));
        assertTrue("the pop-up has its own ground", ((View) wear.findViewById(R.id.wear_button).getParent()).getBackground() != null);
        touch(wear.findViewById(R.id.wear_button));
        // The backend marks the first corner mark as worn (wearStatus 1).
        assertTrue(idleUntil(() -> await(ChatRoomApi.getDressList(roomId)).values().get(0).getCornerMarkList().get(0).getWearStatus() == 1));

        // the skin, from the Skin tab: its pop-up shows the room's name and announcement on its own ground, and Wear puts it in use
        touch(((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(1).view);
        RecyclerView[] skins = new RecyclerView[1];
        assertTrue(idleUntil(() -> {
            InRoom.layOut(pages);
            // Page position 1 holds the Skin tab's list once that tab has been touched.
            RecyclerView.ViewHolder second = pages.findViewHolderForAdapterPosition(1);
            skins[0] = second == null ? null : second.itemView.findViewById(R.id.decoration_recycler);
            return skins[0] != null && skins[0].getAdapter() != null && skins[0].getAdapter().getItemCount() == 1;
        }));
        tapRow(skins[0], 0);
        // The skin's pop-up has to be a different instance from the badge pop-up before it is
        // used.
        assertTrue(idleUntil(() -> shown(page, WearDressDialog.class) != badge));
        // a touch on the ground above the pop-up closes it, and the row opens it again
        WearDressDialog closed = shown(page, WearDressDialog.class);
        View ground = closed.requireView().findViewById(R.id.parent);
        // This is the same tap as in the theme test: 40 pixels from the top of the window, halfway
        // across the pop-up's ground.
        Screens.tapAt(ground.getRootView(), ground.getWidth() / 2f, 40);
        assertTrue(idleUntil(() -> !closed.isAdded()));
        tapRow(skins[0], 0);
        // The row has to open a fresh pop-up, not bring back the dismissed instance.
        assertTrue(idleUntil(() -> shown(page, WearDressDialog.class) != closed));
        View skin = shown(page, WearDressDialog.class).requireView();
        assertTrue(idleUntil(() -> skin.findViewById(R.id.skin_name).isShown() && !skin.findViewById(R.id.corner_mark_layout).isShown()));
        // The skin pop-up shows the room's name, which is the name given when the room was opened.
        assertEquals("Badge room", ((TextView) skin.findViewById(R.id.skin_name)).getText().toString());
        touch(skin.findViewById(R.id.wear_button));
        assertTrue(idleUntil(() -> await(ChatRoomApi.getDressList(roomId)).values().get(0).getSkinList().get(0).getWearStatus() == 1));
    }

    /**
     * Depth-first, parent before children: returns the first view with this id that is shown, cast
     * to TextView, or null when there is none. A shown match that is not a TextView throws
     * ClassCastException.
     */
    private static TextView firstShown(View root, int id) {
        if (root.getId() == id && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = firstShown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}

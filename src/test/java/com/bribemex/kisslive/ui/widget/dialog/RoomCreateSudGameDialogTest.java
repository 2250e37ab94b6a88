package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.bean.resp.RespDominoJoinRoom;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.activity.FinishGameConfirmDialog;
import com.bribemex.kisslive.ui.fragment.RoomBalootStartFreeFragment;
import com.bribemex.kisslive.ui.fragment.RoomLudoStartFreeFragment;
import com.bribemex.kisslive.ui.fragment.RoomSudGameSeatFragment;

import cn.dranovel.other.utils.SimpleFastDoubleClick;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A seat mini-game from the room's game menu, or from Play's game hall: the owner starts a free table of the game in the room. */
@RunWith(RobolectricTestRunner.class)
public class RoomCreateSudGameDialogTest {
    @Test
    public void theOwnerStartsAFreeDominoTable() {
        RoomActivity room = InRoom.openOwnRoom("Domino room");
        RoomDataCenter.getInstance().setSudGameData(null);
        InRoom.tapGame(room, "domino");
        RoomCreateSudGameDialog create = shown(room, RoomCreateSudGameDialog.class);
        RoomLudoStartFreeFragment free = shown(room, RoomLudoStartFreeFragment.class);
        // the Chosen mark shows on the player count touched
        View two = free.requireView().findViewById(R.id.ludoStartPersonTwoPickFree), four = free.requireView().findViewById(R.id.ludoStartPersonFourPickFree);
        tap(free.requireView().findViewById(R.id.ludoStartPersonFourLayoutFree));
        assertTrue("Chosen marks 4 players", four.isShown() && !two.isShown());
        tap(free.requireView().findViewById(R.id.ludoStartPersonTwoLayoutFree));
        assertTrue("Chosen moves to 2 players", two.isShown() && !four.isShown());
        tap(free.requireView().findViewById(R.id.ludoCreateFree));

        assertTrue(TestSession.idleUntil(() -> RoomDataCenter.getInstance().getSudGameData() != null));
        assertEquals("domino", RoomDataCenter.getInstance().getSudGameData().gameTableType);
        assertTrue("the create dialog closes", TestSession.idleUntil(() -> !create.isAdded()));
    }

    /**
     * At a phone's size, Play's game hall lists the nine games to create a table of, each name readable on the list's
     * ground, in three whole rows; the game chosen there, Domino and then Baloot, is the table created.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the names are measured as on a phone, so the rows are as high as a user sees them
    public void theHallsCreateListCreatesATableOfTheGameChosen() {
        RoomActivity room = InRoom.openOwnRoom("Game hall");
        // a table opened from the game menu shows Play, which stays when its host closes it
        InRoom.tapGame(room, "domino");
        assertEquals("domino", createdTable(room, RoomLudoStartFreeFragment.class, R.id.ludoCreateFree));
        View play = room.findViewById(R.id.playingGameListSvg);
        assertTrue(TestSession.idleUntil(() -> play.isShown() && play.getWidth() > 0));
        closeTable(room);

        RecyclerView games = hallList(room);
        int ground = ((ColorDrawable) ((View) games.getParent().getParent()).getBackground()).getColor();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < games.getChildCount(); i++) {
            View row = games.getChildAt(i);
            TextView name = row.findViewById(R.id.room_theme_name);
            names.add(name.getText().toString());
            assertTrue(name.getText() + " reads", ColorUtils.calculateContrast(name.getCurrentTextColor(), ground) >= 4.5);
            assertTrue(name.getText() + "'s row shows whole", row.getTop() >= 0 && row.getBottom() <= games.getHeight());
        }
        assertEquals(List.of("Ludo", "Domino", "Umo", "Billiards", "Baloot", "LiarsMaster", "MonsterCrush", "SnakesandLadders", "carrom"), names);
        touch(games.getChildAt(names.indexOf("Domino")));
        assertEquals("domino", createdTable(room, RoomLudoStartFreeFragment.class, R.id.ludoCreateFree));
        closeTable(room);

        games = hallList(room);
        touch(games.getChildAt(names.indexOf("Baloot")));
        assertEquals("baloot", createdTable(room, RoomBalootStartFreeFragment.class, R.id.createFreeBilliards));
    }

    /** Play, the hall's Create game: the list of games to create a table of. */
    private static RecyclerView hallList(RoomActivity room) {
        touch(room.findViewById(R.id.playingGameListSvg));
        touch(shown(room, RoomPlayingGameDialog.class).requireView().findViewById(R.id.createGame));
        return shown(room, RoomSudCreateGameDialog.class).requireView().findViewById(R.id.sudCreateGameList);
    }

    /** On the create dialog's Free page, touches Create and returns the game of the table that it opens. */
    private static String createdTable(RoomActivity room, Class<? extends Fragment> page, int create) {
        touch(shown(room, RoomCreateSudGameDialog.class).requireView().findViewById(R.id.freeTab));
        RespDominoJoinRoom before = RoomDataCenter.getInstance().getSudGameData();
        touch(shown(room, page).requireView().findViewById(create));
        assertTrue(TestSession.idleUntil(() -> RoomDataCenter.getInstance().getSudGameData() != null && RoomDataCenter.getInstance().getSudGameData() != before));
        return RoomDataCenter.getInstance().getSudGameData().gameTableType;
    }

    /** The host closes the room's table from its seats' Close, and confirms. */
    private static void closeTable(RoomActivity room) {
        View close = shown(room, RoomSudGameSeatFragment.class).requireView().findViewById(R.id.closeIV);
        assertTrue(TestSession.idleUntil(close::isShown));
        touch(close);
        FinishGameConfirmDialog confirm = shown(room, FinishGameConfirmDialog.class);
        touch(confirm.requireView().findViewById(R.id.confirm_btn));
        // the table closes for the room, and its seats with it
        assertTrue(TestSession.idleUntil(() -> !close.isShown()));
    }

    /** A finger's touch at the view's place; the room's guard against double taps, which reads the wall clock, is reset first, as InRoom.tap does. */
    private static void touch(View view) {
        try {
            Field last = SimpleFastDoubleClick.class.getDeclaredField("_lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Screens.tap(view);
        TestSession.idleUntil(() -> true);
    }
}

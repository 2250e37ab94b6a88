package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tapGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bribemex.kisslive.model.GameButtonEntity;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.adapter.RoomGameAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/** The room's game button opens the game menu the backend gives for the user's role; a web game opens in the room. */
@RunWith(RobolectricTestRunner.class)
public class RoomGameDialogV2Test {
    @Test
    public void theOwnerPicksAWebGameFromTheRoomGameMenu() {
        RoomActivity room = InRoom.openOwnRoom("Game night");
        List<GameButtonEntity> roomGames = ((RoomGameAdapter) InRoom.gameMenuPage(room, "roomPk").getAdapter()).getData();
        assertEquals("the owner's room buttons, each once", List.of("roomPk", "wheel", "ludo", "redEnvelopes"),
                roomGames.stream().map(g -> g.identity).collect(Collectors.toList()));
        shown(room, RoomGameDialogV2.class).dismissAllowingStateLoss();

        tapGame(room, "fruit");
        String url = shown(room, WebDialog.class).requireArguments().getString("HTML_URL");
        assertTrue(url, url.contains("game_fruit") && url.contains("roomId=" + RoomDataCenter.getInstance().getRoomId()));
    }
}

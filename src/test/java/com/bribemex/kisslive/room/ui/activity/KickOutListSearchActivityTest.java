/*
 * Tests the kick-out history end to end through the owner's own room. Two guests join over the API
 * and the owner kicks both over the API. The owner then opens the kick-out list from the room's
 * more-menu and taps its log view. The history screen is built from the intent that tap started,
 * and it must list both guests with the owner as operator. A search by the first guest's identity
 * id must then narrow the list to that guest alone.
 */
package com.bribemex.kisslive.room.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.model.MultiItemEntity;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.bean.resp.KickOutLog;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.OwnRoom;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.ui.widget.dialog.RoomKickoutListDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The kick-out history, opened from the room's kick-out list: it lists who was put out and by whom, and finds a user by id. */
@RunWith(RobolectricTestRunner.class)
public class KickOutListSearchActivityTest {
    /**
     * Tool id that InRoom.tapTool matches against the more-menu's non-header rows; tapTool fails
     * the test if no row carries it.
     */
    private static final int KICK_OUT_LIST_TOOL = 12;

    @Test
    public void theOwnerFindsAKickedGuestInTheHistory() {
        RoomActivity room = InRoom.openOwnRoom("Log room");
        String roomId = RoomDataCenter.getInstance().getRoomId();
        // Each guestEnters call switches the session back to the owner, so both kicks below are
        // sent by the owner.
        RespLogin first = InRoom.guestEnters(roomId), second = InRoom.guestEnters(roomId);
        await(ChatRoomApi.kickOffRoom(first.user.userId, roomId, 1440));
        await(ChatRoomApi.kickOffRoom(second.user.userId, roomId, 1440));

        InRoom.tapTool(room, KICK_OUT_LIST_TOOL);
        tap(shown(room, RoomKickoutListDialog.class).requireView().findViewById(R.id.kick_out_log_view));
        // The tap only records the started intent, so the history screen is built here from that
        // intent.
        KickOutListSearchActivity history = Robolectric.buildActivity(KickOutListSearchActivity.class,
                TestSession.awaitStart(KickOutListSearchActivity.class)).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // The list fills asynchronously, so this waits until exactly the two log rows are there.
        assertTrue(idleUntil(() -> kicked(list).size() == 2));
        assertEquals(InRoom.owner.user.identityId, logs(list).get(0).getOperatorIdentityId());

        ((EditText) history.findViewById(R.id.id_edit_text)).setText(first.user.identityId);
        tap(history.findViewById(R.id.search_text));
        assertTrue(idleUntil(() -> kicked(list).equals(List.of(first.user.identityId))));
        // Lays the list out so its rows have views for OwnRoom.texts to read.
        InRoom.layOut(list);
        assertTrue(OwnRoom.texts(list).containsAll(List.of(first.user.identityId, history.getString(R.string.block_history_opr_block))));
    }

    private static List<KickOutLog> logs(RecyclerView list) {
        // the first row is the list's title
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().stream().map(e -> (MultiItemEntity) e)
                .filter(e -> e.getItemType() == 0).map(e -> (KickOutLog) e.obj).collect(Collectors.toList());
    }

    /**
     * Keeps list order, so comparing with equals checks both which users are left and how many.
     */
    private static List<String> kicked(RecyclerView list) {
        return logs(list).stream().map(KickOutLog::getUserIdentityId).collect(Collectors.toList());
    }
}

package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.bean.resp.RespRoomInfo;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.widget.dialog.RoomInfoSetPermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The owner's room settings: who may speak, and the room notice, saved on the backend and shown in the list. */
@RunWith(RobolectricTestRunner.class)
public class RoomInfoSettingActivityTest {
    private static final int MIC_ROW = 4, NOTICE_ROW = 3;

    @Test
    public void theOwnerLimitsTheMicToAdminsAndRewritesTheNotice() {
        RoomActivity room = InRoom.openOwnRoom("Settings room");
        String roomId = RoomDataCenter.getInstance().getRoomId();
        room.startActivity(new Intent(room, RoomInfoSettingActivity.class));
        RoomInfoSettingActivity settings =
                Robolectric.buildActivity(RoomInfoSettingActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        RecyclerView rows = settings.findViewById(R.id.recycler_view);
        assertTrue(idleUntil(() -> "Everyone".equals(rowText(rows, MIC_ROW, R.id.permission_result))));

        tapRow(rows, MIC_ROW);
        shown(settings, RoomInfoSetPermissionDialog.class).requireView().findViewById(R.id.admin_button).performClick();
        assertTrue(idleUntil(() -> "Admins only".equals(rowText(rows, MIC_ROW, R.id.permission_result))));
        assertEquals(3, await(ChatRoomApi.getChatRoomInfo(roomId)).values().get(0).permissionConfigInfo.onMic);

        tapRow(rows, NOTICE_ROW);
        RoomTextEditActivity edit =
                Robolectric.buildActivity(RoomTextEditActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        EditText text = edit.findViewById(R.id.edit);
        text.setText("   ");
        assertFalse("a blank notice can not be saved", edit.findViewById(R.id.save).isEnabled());
        text.setText("x".repeat(101));
        assertFalse("a notice over 100 characters can not be saved", edit.findViewById(R.id.save).isEnabled());
        text.setText("Quiet after ten");
        edit.findViewById(R.id.save).performClick();
        assertTrue(idleUntil(edit::isFinishing));
        RespRoomInfo saved = await(ChatRoomApi.getChatRoomInfo(roomId)).values().get(0);
        assertEquals("Quiet after ten", saved.roomAnnouncement);
        assertTrue(idleUntil(() -> "Quiet after ten".equals(rowText(rows, NOTICE_ROW, R.id.room_name))));
    }

    private static String rowText(RecyclerView rows, int position, int viewId) {
        InRoom.layOut(rows);
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(position);
        return row == null ? null : String.valueOf(((TextView) row.itemView.findViewById(viewId)).getText());
    }
}

package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.model.RoomBackgroundEntity;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.adapter.RoomBGAdapterV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Room look, backgrounds: the owner previews one of the room's backgrounds and applies it; the backend keeps it and the list marks it. */
@RunWith(RobolectricTestRunner.class)
public class RoomBackgroundDialogV3Test {
    private static final int BACKGROUND_TOOL = 4;

    @Test
    public void theOwnerAppliesABackground() {
        RoomActivity room = InRoom.openOwnRoom("Wallpaper room");
        InRoom.tapTool(room, BACKGROUND_TOOL);
        RecyclerView mine = shown(room, RoomBackgroundDialogV3.class).requireView().findViewById(R.id.myBgBanner);
        assertTrue(idleUntil(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() > 1));
        tapRow(mine, 1);

        View preview = shown(room, RoomBgPreviewDialogV3.class).requireView();
        InRoom.layOut(preview);
        TextView apply = firstShown(preview, R.id.confirmBtn);
        assertEquals("Apply", apply.getText().toString());
        tap(apply);

        String[] inUse = new String[1];
        assertTrue("the list marks the applied background", idleUntil(() -> {
            for (Object item : ((RoomBGAdapterV3) mine.getAdapter()).getItems()) {
                if ("1".equals(((RoomBackgroundEntity) item).isUse)) inUse[0] = ((RoomBackgroundEntity) item).imgId;
            }
            return inUse[0] != null;
        }));
        assertEquals(inUse[0], await(ChatRoomApi.queryBackgroundList("")).values().get(0).imgId);
    }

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

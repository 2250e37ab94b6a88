package com.bribemex.kisslive.ui.fragment;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.model.ChatRoomEntity;
import com.bribemex.kisslive.model.MultiItemEntity;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.MainScreen;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home tab's popular list shows an open room; tapping it starts the room screen for that room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class TabHomeFragmentTest {
    @Rule
    public final MainScreen screen = new MainScreen();

    @Test
    public void popularListOpensRoom() {
        TestSession.signIn();
        String roomId = await(AppApi.createChatRoom("", "Quiz night", "hi")).values().get(0).chatRoomInfo.roomId;
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());

        MainActivity main = screen.open("room");
        RecyclerView[] list = new RecyclerView[1];
        int[] pos = {-1};
        assertTrue(idleUntil(() -> (list[0] = popularList(main)) != null && (pos[0] = position(list[0], roomId)) >= 0));
        list[0].scrollToPosition(pos[0]);
        idleUntil(() -> list[0].findViewHolderForAdapterPosition(pos[0]) != null);
        MainScreen.beforeTap();
        list[0].findViewHolderForAdapterPosition(pos[0]).itemView.performClick();

        Intent next = screen.startedScreen();
        assertEquals(RoomActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra(RoomActivity.getJoinRoomEvent()).contains(roomId));
    }

    private static RecyclerView popularList(MainActivity main) {
        WholeRoomListFragment page = MainScreen.find(main.getSupportFragmentManager(), WholeRoomListFragment.class);
        return page == null ? null : page.requireView().findViewById(R.id.recyclerView);
    }

    private static int position(RecyclerView rv, String roomId) {
        if (rv.getAdapter() == null) return -1;
        List<?> data = ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            Object obj = ((MultiItemEntity) data.get(i)).obj;
            if (obj instanceof ChatRoomEntity && roomId.equals(((ChatRoomEntity) obj).roomId)) return i;
        }
        return -1;
    }
}

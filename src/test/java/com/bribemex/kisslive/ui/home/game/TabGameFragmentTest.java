package com.bribemex.kisslive.ui.home.game;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.ui.activity.CreateRoomActivity;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.MainScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The game tab lists the backend's games; picking one with no table to match leads to creating my own room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class TabGameFragmentTest {
    @Rule
    public final MainScreen screen = new MainScreen();

    @Test
    public void gameWithNoOpenTableLeadsToCreateRoom() {
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        MainActivity main = screen.open("game");
        RecyclerView list = MainScreen.find(main.getSupportFragmentManager(), TabGameFragment.class).requireView().findViewById(R.id.recycler_view);
        RecyclerView[] games = new RecyclerView[1];
        assertTrue(idleUntil(() -> (games[0] = gameEntrances(list)) != null && games[0].getChildCount() > 0));

        games[0].getChildAt(0).performClick();
        assertEquals(CreateRoomActivity.class.getName(), screen.startedScreen().getComponent().getClassName());
    }

    private static RecyclerView gameEntrances(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView inner = list.getChildAt(i).findViewById(R.id.tab_game_entrance_recycler);
            if (inner != null) return inner;
        }
        return null;
    }
}

/*
 * Robolectric tests drive the main screen's moments tab against the test backend used by
 * TestSession. Each test signs in one or more users, posts moments through the API, saves the
 * viewing user's login, opens MainActivity on "find", then polls with idleUntil until the tab's
 * lists show what the backend holds. Helpers find the Recommended or Follow child fragment's view,
 * find a moment's adapter position by id, read its like count from the backend and post video
 * moments.
 */
package com.bribemex.kisslive.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.model.DynamicEntity;
import com.bribemex.kisslive.model.MultiItemEntity;
import com.bribemex.kisslive.net.apis.DynamicApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.req.ReqPublishDynamic;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.MainScreen;
import com.bribemex.kisslive.ui.adapter.DynamicListAdapter;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The moments tab lists others' moments on Recommended and the followed users' on Follow, and likes a moment from the list and takes the like back;
 * a video playing in the list plays on while another video's row is bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TabDynamicFragmentTest {
    @Rule
    public final MainScreen screen = new MainScreen();

    @Test
    public void recommendedListsOthersAndFollowTheFollowed() {
        // The followed user posts Lanterns and a second, unfollowed user posts Chess, so each page
        // has one moment only it should list.
        RespLogin friend = TestSession.signIn();
        Screens.postMoment("Lanterns at the harbour tonight");
        TestSession.signIn();
        Screens.postMoment("Chess under the olive trees");
        // The third user signs in last and follows only the first, so this user is the viewer.
        RespLogin me = TestSession.signIn();
        TestSession.await(UserApi.doAttention(friend.user.userId)).assertNoErrors();
        // The login is saved only after every sign-in and the follow call, so the tab opens as the
        // viewer rather than an earlier user.
        CommonInfoProvider.saveLoginInfo(me);

        MainActivity main = screen.open("find");
        // Both pages must exist first, because page returns null until its child fragment is
        // attached.
        assertTrue(TestSession.idleUntil(() -> page(main, true) != null && page(main, false) != null));
        assertTrue(TestSession.idleUntil(() -> Screens.text(page(main, true), "Chess under the olive trees") != null));
        assertTrue(TestSession.idleUntil(() -> Screens.text(page(main, false), "Lanterns at the harbour tonight") != null));
        // This runs after Lanterns has appeared, so the Follow list has loaded and Chess is truly
        // left out rather than not yet loaded.
        assertNull(Screens.text(page(main, false), "Chess under the olive trees"));
    }

    @Test
    public void likesAMomentAndTakesTheLikeBack() {
        TestSession.signIn();
        String id = Screens.postMoment("Morning run by the river");
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());

        MainActivity main = screen.open("find");
        assertTrue(TestSession.idleUntil(() -> Screens.text(main, "Morning run by the river") != null));
        View row = Screens.text(main, "Morning run by the river");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        TextView count = row.findViewById(R.id.like_number);
        View heart = row.findViewById(R.id.like_image);
        Screens.aMinuteLater();
        // The backend's count is checked before the row, so a failure tells a request that did not
        // land from a row that did not redraw.
        row.findViewById(R.id.view_with_images).performClick();
        assertTrue(TestSession.idleUntil(() -> likes(id) == 1));
        // the row's heart shows the like and its count the new number
        assertTrue(TestSession.idleUntil(() -> "1".contentEquals(count.getText()) && count.isShown() && heart.isSelected()));

        Screens.aMinuteLater();
        row.findViewById(R.id.view_with_images).performClick();
        assertTrue(TestSession.idleUntil(() -> likes(id) == 0));
        assertTrue(TestSession.idleUntil(() -> "0".contentEquals(count.getText())));
        // This is read once, after the count shows 0, since both change in the same redraw.
        assertFalse(heart.isSelected());
    }

    /** A video plays on in the list while another video's row is bound, as a scroll or a prefetch binds it. */
    @Test
    public void aVideoPlaysOnWhileAnotherVideoRowIsBound() {
        TestSession.signIn();
        String first = postVideo("Waves at the pier");
        String second = postVideo("Kites over the dunes");
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());

        MainActivity main = screen.open("find");
        // One-element arrays let the polling lambdas store what they find, since captured locals
        // must be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(TestSession.idleUntil(() -> page(main, true) != null
                && (list[0] = page(main, true).findViewById(R.id.recycler)).getAdapter() != null
                && position(list[0], first) >= 0 && position(list[0], second) >= 0));
        DynamicListAdapter adapter = (DynamicListAdapter) list[0].getAdapter();
        int playing = position(list[0], second);
        // the list marks the first video wholly in view to play inline and binds its row again
        ((DynamicEntity) adapter.getData().get(playing).obj).setNeedPlayVideo(true);
        adapter.notifyItemChanged(playing);
        Player[] player = new Player[1];
        // Poll until the row is bound and its PlayerView has a player set to play, and keep that
        // player for the check after the other row is bound.
        assertTrue(TestSession.idleUntil(() -> list[0].findViewHolderForAdapterPosition(playing) != null
                && (player[0] = ((PlayerView) list[0].findViewHolderForAdapterPosition(playing).itemView.findViewById(R.id.player_view)).getPlayer()) != null
                && player[0].getPlayWhenReady()));

        // Rebinding the other video's row stands for a scroll or prefetch binding it.
        adapter.notifyItemChanged(position(list[0], first));
        // Idling the main looper runs the pending bind before the player is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the playing video goes on", player[0].getPlayWhenReady());
    }

    /** Posts a video moment with this text; returns its id. */
    private static String postVideo(String text) {
        ReqPublishDynamic moment = new ReqPublishDynamic();
        moment.getOptions().setType("3");
        moment.getOptions().setTextContent(text);
        // The cover and video paths come from the text's hash, so two moments with different texts
        // usually get different files.
        moment.getOptions().setImgContent("video/" + text.hashCode() + ".mp4");
        moment.getOptions().setVideoCover("video/" + text.hashCode() + ".png");
        moment.getOptions().setVideoDuration(12L);
        // The publish response's first value holds the new moment; its id is what position and
        // likes look up.
        return TestSession.await(DynamicApi.INSTANCE.publish(moment)).values().get(0).getDynamicDetail().getDynamicId();
    }

    private static int position(RecyclerView rv, String dynamicId) {
        // The adapter is cast without a null check, so callers must first make sure the list has
        // one.
        List<MultiItemEntity> data = ((DynamicListAdapter) rv.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            Object obj = data.get(i).obj;
            // Rows that are not DynamicEntity are skipped; when no row matches, the method returns
            // -1 and callers keep polling.
            if (obj instanceof DynamicEntity && dynamicId.equals(((DynamicEntity) obj).getDynamicId())) return i;
        }
        return -1;
    }

    private static int likes(String id) {
        // The count comes from the backend's detail call, not the row, so it shows whether the
        // like was actually stored.
        return TestSession.await(DynamicApi.INSTANCE.getDynamicDetail(id)).values().get(0).getDynamicDetail().getGoodAmount();
    }

    /** The view of the tab's Recommended or Follow page, or null while it is not there. */
    private static View page(MainActivity main, boolean recommended) {
        TabDynamicFragment tab = MainScreen.find(main.getSupportFragmentManager(), TabDynamicFragment.class);
        if (tab == null) return null;
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // The first child fragment whose flag matches wins; its view may still be null before
            // the fragment creates it.
            if (f instanceof DynamicListFragment && ((DynamicListFragment) f).isRecommended() == recommended) return f.getView();
        }
        return null;
    }
}

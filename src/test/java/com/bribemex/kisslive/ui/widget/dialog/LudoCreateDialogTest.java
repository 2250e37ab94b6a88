package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.api.request.HttpRequestMangerKtKt;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.bean.resp.RespLudoToken;
import com.bribemex.kisslive.api.data.model.bean.ApiResponse;
import com.bribemex.kisslive.room.OwnRoom;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.fragment.LudoFinishFragment;
import com.bribemex.kisslive.ui.fragment.LudoFragment;

import java.util.function.Function;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Ludo from the room's game menu: the owner creates a two-player game, its board opens, a guest joins, it starts and ends. */
@RunWith(RobolectricTestRunner.class)
public class LudoCreateDialogTest {
    @Test
    public void theOwnersTwoPlayerLudoGameOpensItsBoardStartsAndEnds() throws InterruptedException {
        RoomActivity room = InRoom.openOwnRoom("Ludo room");
        RespLogin owner = InRoom.owner;
        await(UserApi.updateSelfInfo("", "Ludo owner", "", "", "", "", ""));
        RoomDataCenter.getInstance().setLudoToken(null);
        InRoom.tapGame(room, "ludo");
        LudoCreateDialog create = shown(room, LudoCreateDialog.class);
        View admin = create.requireView().findViewById(R.id.adminLay);
        assertTrue("the owner's Ludo setting loads", TestSession.idleUntil(() -> admin.getVisibility() == View.VISIBLE));

        create.requireView().findViewById(R.id.but0).performClick();
        create.requireView().findViewById(R.id.button).performClick();
        assertTrue(TestSession.idleUntil(() -> RoomDataCenter.getInstance().getLudoToken() != null));
        assertTrue("the create dialog closes", TestSession.idleUntil(() -> !create.isAdded()));

        // the game's creation reaches the room: its board opens with the owner seated, who alone may not start it
        View board = shown(room, LudoFragment.class).requireView();
        View start = board.findViewById(R.id.startTv), startGroup = board.findViewById(R.id.startGroup);
        assertTrue(idleUntil(() -> startGroup.getVisibility() == View.VISIBLE && OwnRoom.texts(board).contains("Ludo owner")));
        tap(start);
        assertTrue(idleUntil(() -> "at least 2 players are needed".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

        // a guest joins from their phone (this phone stays the owner's): the board seats them, and the game starts
        RespLogin guest = TestSession.register(TestSession.newPhone());
        use(guest);
        await(UserApi.updateSelfInfo("", "Ludo guest", "", "", "", "", ""));
        await(RoomApi.INSTANCE.joinChatRoom(RoomDataCenter.getInstance().getRoomId(), ""));
        RespLudoToken joined = (RespLudoToken) call(done -> HttpRequestMangerKtKt.getHttpRequestCoroutine().ludoJoinOrGetToken(done));
        use(owner);
        assertTrue("the guest takes a seat", idleUntil(() -> OwnRoom.texts(board).contains("Ludo guest")));
        tap(start);
        assertTrue("the game runs", idleUntil(() -> "2".equals(RoomDataCenter.getInstance().getLudo().getLudoState())
                && startGroup.getVisibility() == View.GONE));

        // the guest leaves: with fewer than 2 players the game is over and the board turns to its ranking, the owner first
        use(guest);
        call(done -> HttpRequestMangerKtKt.getHttpRequestCoroutine().ludoEscape(joined.token, done));
        use(owner);
        View finish = shown(room, LudoFinishFragment.class).requireView();
        assertTrue("the game ends", idleUntil(() -> "3".equals(RoomDataCenter.getInstance().getLudo().getLudoState())));
        assertEquals("Ludo owner", OwnRoom.texts(finish).stream().filter(t -> t.startsWith("Ludo ")).findFirst().orElse(""));
    }

    /** Runs one of the app's Ludo calls (suspending) to its answer and returns the answer's content. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object call(Function<Continuation, Object> request) throws InterruptedException {
        return ((ApiResponse<?>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> request.apply((Continuation) done))).getOptions();
    }

    /** Sends the app's calls with this user's session, as that user's own phone would; this phone's IM login stays. */
    private static void use(RespLogin login) {
        NetInfoProvider.setUserId(login.user.userId);
        NetInfoProvider.setHttpToken(login.tk);
    }
}

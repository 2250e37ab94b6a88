package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.api.request.HttpRequestMangerKtKt;
import com.bribemex.kisslive.model.Chess;
import com.bribemex.kisslive.model.LudoData;
import com.bribemex.kisslive.model.LudoPoint;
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
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.fragment.LudoFinishFragment;
import com.bribemex.kisslive.ui.fragment.LudoFragment;
import com.bribemex.kisslive.ui.fragment.LudoRankingFragment;
import com.bribemex.kisslive.util.CoordinateUtil;
import com.bribemex.kisslive.util.LudoAI;
import com.bribemex.kisslive.util.ViewUtil;
import com.opensource.svgaplayer.SVGAImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Ludo from the room's game menu, at a phone's size: the owner creates a two-player game, its board opens, a guest
 * joins, it starts and ends or is played out, each by a touch where the control shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class LudoCreateDialogTest {
    @Test
    public void theOwnersTwoPlayerLudoGameOpensItsBoardStartsAndEnds() throws InterruptedException {
        System.setProperty("kisslive.stub.ludoSeed", "13"); // the dice fall 5, 5, 6, 5: the first two move nothing, the 6 takes a piece out
        try {
            theOwnersGame();
        } finally {
            System.clearProperty("kisslive.stub.ludoSeed");
        }
    }

    private static void theOwnersGame() throws InterruptedException {
        RoomActivity room = InRoom.openOwnRoom("Ludo room");
        RespLogin owner = InRoom.owner;
        View board = createGame(room, "Ludo owner");
        View start = board.findViewById(R.id.startTv), startGroup = board.findViewById(R.id.startGroup);
        touch(start);
        assertTrue(idleUntil(() -> "at least 2 players are needed".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

        // a guest joins from their phone (this phone stays the owner's): the board seats them, and the game starts
        RespLogin guest = TestSession.register(TestSession.newPhone());
        String token = join(board, owner, guest, "Ludo guest");
        touch(start);
        assertTrue("the game runs", idleUntil(() -> "2".equals(RoomDataCenter.getInstance().getLudo().getLudoState())
                && startGroup.getVisibility() == View.GONE));

        // the owner lets her turn's countdown run out: hosting shows with its Close and rolls for her; Close ends it
        LudoData ludo = RoomDataCenter.getInstance().getLudo();
        View hostingClose = board.findViewById(R.id.hostingClose);
        assertTrue("hosting shows", runUntil(hostingClose::isShown));
        assertEquals("Close", text(board, R.id.hostingCloseWord));
        // its robot shows its shape in the middle of the dimmed board, clear of the Close beside it
        SVGAImageView robot = board.findViewById(R.id.hostingRobotIv);
        assertTrue("the robot shows", Screens.showsShape(robot) && !overlap(robot, board.findViewById(R.id.hostingCloseWord)));
        assertTrue("hosting rolls for her", runUntil(() -> owner.user.userId.equals(ludo.getCurU().getU()) && ludo.getCurU().getN() == 2));
        touch(hostingClose);
        assertTrue("Close ends hosting", idleUntil(() -> !hostingClose.isShown() && !LudoAI.INSTANCE.isRunning()));

        // the guest rolls and moves nothing; the owner touches her dice, rolls a 6 and waits: hosting shows and moves a piece out
        assertTrue(runUntil(() -> guest.user.userId.equals(ludo.getCurU().getU()) && ludo.getCurU().getN() == 1));
        use(guest);
        call(done -> HttpRequestMangerKtKt.getHttpRequestCoroutine().ludoRollDice(token, done));
        use(owner);
        View dice = board.findViewById(R.id.dice0);
        assertTrue(runUntil(() -> owner.user.userId.equals(ludo.getCurU().getU()) && dice.hasOnClickListeners()));
        int seat = ludo.getCurU().getI();
        touch(dice);
        assertTrue("hosting shows", runUntil(hostingClose::isShown));
        assertTrue("hosting moves her piece", runUntil(() -> IntStream.range(0, 4).anyMatch(k -> chess(ludo, seat, k).getX() != 0 || chess(ludo, seat, k).getY() != 0)));
        touch(hostingClose);
        assertTrue("Close ends hosting", idleUntil(() -> !hostingClose.isShown() && !LudoAI.INSTANCE.isRunning()));

        // the guest leaves: with fewer than 2 players the game is over and the board turns to its ranking, the owner first
        use(guest);
        call(done -> HttpRequestMangerKtKt.getHttpRequestCoroutine().ludoEscape(token, done));
        use(owner);
        View finish = shown(room, LudoFinishFragment.class).requireView();
        assertTrue("the game ends", idleUntil(() -> "3".equals(RoomDataCenter.getInstance().getLudo().getLudoState())));
        assertEquals("Ludo owner", OwnRoom.texts(finish).stream().filter(t -> t.startsWith("Ludo ")).findFirst().orElse(""));
        // the result's animation shows its shape above the ranking, over none of its words
        SVGAImageView result = finish.findViewById(R.id.svga);
        assertTrue("the result shows", idleUntil(() -> Screens.showsShape(result)) && !overlap(result, finish.findViewById(R.id.recycler)));
        // the guest who left is marked so and scores nothing
        RecyclerView ranking = finish.findViewById(R.id.recycler);
        InRoom.layOut(ranking);
        View left = ranking.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, left.findViewById(R.id.escapeTv).getVisibility());
        assertEquals(List.of("+10", "+0"), OwnRoom.texts(ranking).stream().filter(t -> t.startsWith("+")).collect(Collectors.toList()));
        closeRanking(room);

        // the next game's board opens Ludo's ranking: the players who played, by the points their games gave them
        RoomActivityTest.touch(createGame(room, "Ludo owner").findViewById(R.id.rankingTv));
        View ranks = shown(room, LudoRankingFragment.class).requireView();
        assertTrue(idleUntil(() -> "10 points".equals(text(ranks, R.id.myScoreTv))));
        List<String> rows = new ArrayList<>(); // "name: points", the podium's then the list's
        int[] nicks = {R.id.nick0, R.id.nick1, R.id.nick2}, scores = {R.id.medalValueTv0, R.id.medalValueTv1, R.id.medalValueTv2};
        for (int i = 0; i < 3; i++) rows.add(text(ranks, nicks[i]) + ": " + text(ranks, scores[i]));
        RecyclerView list = ranks.findViewById(R.id.recycler);
        InRoom.layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) rows.add(text(list.getChildAt(i), R.id.nicknameTv) + ": " + text(list.getChildAt(i), R.id.tvScore));
        rows.remove(": "); // an empty place on the podium
        assertEquals(List.of("Ludo owner: 10 points", "Ludo guest: 0 points"), rows.stream().filter(r -> r.matches("Ludo (owner|guest): .*")).collect(Collectors.toList()));
        List<Integer> points = rows.stream().map(r -> Integer.parseInt(r.replaceAll(".*: (\\d+) points", "$1"))).collect(Collectors.toList());
        assertEquals(points.stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList()), points);

        // minimise, touched where it shows, puts the game away
        LudoDialog game = shown(room, LudoDialog.class);
        touch(game.requireView().findViewById(R.id.minimizeTv));
        assertTrue(idleUntil(() -> !game.isAdded()));
    }

    @Test
    public void aGuestWhoLeavesBeforeTheStartLeavesASeatThatOffersNoKick() throws InterruptedException {
        RoomActivity room = InRoom.openOwnRoom("Ludo kick room");
        RespLogin owner = InRoom.owner;
        View board = createGame(room, "Ludo owner");
        RespLogin guest = TestSession.register(TestSession.newPhone());
        String token = join(board, owner, guest, "Ludo guest");
        int slot = IntStream.range(0, 4).filter(k -> "Ludo guest".equals(text(board, new int[]{R.id.nick0, R.id.nick1, R.id.nick2, R.id.nick3}[k]))).findFirst().getAsInt();
        View avatar = board.findViewById(new int[]{R.id.avatar0, R.id.avatar1, R.id.avatar2, R.id.avatar3}[slot]);

        // the owner's touch on the seated guest offers to kick them
        touch(avatar);
        assertTrue(idleUntil(() -> room.getSupportFragmentManager().findFragmentByTag("ludo_kick") != null));
        ((androidx.fragment.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("ludo_kick")).dismissAllowingStateLoss();
        assertTrue(idleUntil(() -> room.getSupportFragmentManager().findFragmentByTag("ludo_kick") == null));

        // the guest leaves: the empty seat offers nothing
        use(guest);
        call(done -> HttpRequestMangerKtKt.getHttpRequestCoroutine().ludoEscape(token, done));
        use(owner);
        assertTrue(idleUntil(() -> !OwnRoom.texts(board).contains("Ludo guest")));
        touch(avatar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, room.getSupportFragmentManager().findFragmentByTag("ludo_kick"));

        // minimise puts the waiting game away, as the other cases leave it
        LudoDialog game = shown(room, LudoDialog.class);
        touch(game.requireView().findViewById(R.id.minimizeTv));
        assertTrue(idleUntil(() -> !game.isAdded()));
    }

    /** Whether the two views share any of the window. */
    private static boolean overlap(View a, View b) {
        int[] p = new int[2], q = new int[2];
        a.getLocationInWindow(p);
        b.getLocationInWindow(q);
        return new Rect(p[0], p[1], p[0] + a.getWidth(), p[1] + a.getHeight()).intersect(q[0], q[1], q[0] + b.getWidth(), q[1] + b.getHeight());
    }

    private static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /**
     * Two players play a game move by move to its end: the owner on this phone (taps the dice and the piece the board offers),
     * the guest from theirs. A turn passes when its time runs out and when a roll moves nothing; the ranking scores each player.
     */
    @Test
    public void aTwoPlayerGameIsPlayedMoveByMoveToItsEnd() throws InterruptedException {
        // the dice fall the same way each run (the first roll, a 2, moves nothing); a turn's time is 2 s for the first turns,
        // then a minute, so that only the rolls that move nothing pass the turns of the game played out
        System.setProperty("kisslive.stub.ludoSeed", "3550");
        System.setProperty("kisslive.stub.ludoTurnSeconds", "2");
        try {
            RoomActivity room = InRoom.openOwnRoom("Ludo match");
            RespLogin owner = InRoom.owner;
            View board = createGame(room, "Ludo host");
            RespLogin guest = TestSession.register(TestSession.newPhone());
            String token = join(board, owner, guest, "Ludo rival");
            touch(board.findViewById(R.id.startTv));

            // no one rolls: the owner's turn passes when its time runs out, then the guest's
            LudoData ludo = RoomDataCenter.getInstance().getLudo();
            assertTrue(runUntil(() -> ludo.getCurU() != null && guest.user.userId.equals(ludo.getCurU().getU())));
            System.setProperty("kisslive.stub.ludoTurnSeconds", "60");
            assertTrue(runUntil(() -> owner.user.userId.equals(ludo.getCurU().getU())));

            int movedNothing = 0;
            while (!"3".equals(ludo.getLudoState())) {
                LudoPoint turn = ludo.getCurU();
                boolean mine = owner.user.userId.equals(turn.getU());
                int dice = turn.getN() == 1 ? 0 : turn.getD().get(0), piece = dice == 0 ? -1 : movable(ludo, turn.getI(), dice);
                if (dice == 0 && mine) {
                    touch(board.findViewById(R.id.dice0));
                } else if (dice == 0) {
                    use(guest);
                    call(done -> HttpRequestMangerKtKt.getHttpRequestCoroutine().ludoRollDice(token, done));
                    use(owner);
                } else if (piece < 0) {
                    movedNothing++; // the turn passes by itself
                } else if (mine) {
                    View chess = chess(ludo, turn.getI(), piece).getView();
                    assertTrue("the board offers piece " + piece, runUntil(chess::hasOnClickListeners));
                    // the piece offered is marked by its shape around it, the piece itself drawn over it
                    assertTrue("the piece is marked", Screens.showsShape(chess.findViewById(R.id.selectableIv)));
                    touch(chess);
                } else {
                    Integer[] to = target(chess(ludo, turn.getI(), piece), turn.getI(), dice);
                    use(guest);
                    call(done -> HttpRequestMangerKtKt.getHttpRequestCoroutine().ludoMoveChess(token, piece, dice, to[0], to[1], done));
                    use(owner);
                }
                assertTrue(runUntil(() -> "3".equals(ludo.getLudoState()) || ludo.getCurU() != turn && settled(ludo)));
            }
            assertTrue("a roll that moved nothing passed the turn", movedNothing > 0);

            // the ranking scores each player, the winner first
            RecyclerView ranking = shown(room, LudoFinishFragment.class).requireView().findViewById(R.id.recycler);
            InRoom.layOut(ranking);
            assertEquals(List.of("+10", "+0"), OwnRoom.texts(ranking).stream().filter(t -> t.startsWith("+")).collect(Collectors.toList()));
            closeRanking(room);
        } finally {
            System.clearProperty("kisslive.stub.ludoSeed");
            System.clearProperty("kisslive.stub.ludoTurnSeconds");
        }
    }

    /**
     * The fourth seat's safe place, eight places past its start, takes a piece where two pieces of another seat stand; the
     * plain place just past the third seat's start does not.
     */
    @Test
    public void aPieceMayLandOnTheFourthSeatsSafePlaceWhereTwoRivalPiecesStand() throws InterruptedException {
        LudoData before = RoomDataCenter.getInstance().getLudo();
        LudoData ludo = new LudoData();
        ludo.getGridChess().put("1-5", new LinkedHashSet<>(List.of("1_0", "1_1")));
        ludo.getGridChess().put("15", new LinkedHashSet<>(List.of("1_0", "1_1")));
        RoomDataCenter.getInstance().setLudo(ludo);
        try {
            Chess piece = new Chess();
            piece.setX(1);
            piece.setY(-3);
            assertArrayEquals(new Integer[]{1, -5}, target(piece, 0, 2));
            piece.setY(7);
            assertNull(target(piece, 0, 2));
        } finally {
            RoomDataCenter.getInstance().setLudo(before);
        }
    }

    /** The owner (this phone, named so) creates a two-player game from the room's game menu; returns its board once it seats them. */
    private static View createGame(RoomActivity room, String name) {
        await(UserApi.updateSelfInfo("", name, "", "", "", "", ""));
        RoomDataCenter.getInstance().setLudoToken(null);
        InRoom.tapGame(room, "ludo");
        LudoCreateDialog create = shown(room, LudoCreateDialog.class);
        View admin = create.requireView().findViewById(R.id.adminLay);
        assertTrue("the owner's Ludo setting loads", TestSession.idleUntil(() -> admin.getVisibility() == View.VISIBLE));

        touch(create.requireView().findViewById(R.id.but0));
        touch(create.requireView().findViewById(R.id.button));
        assertTrue(TestSession.idleUntil(() -> RoomDataCenter.getInstance().getLudoToken() != null));
        assertTrue("the create dialog closes", TestSession.idleUntil(() -> !create.isAdded()));

        // the game's creation reaches the room: its board opens with the owner seated, who alone may not start it
        View board = shown(room, LudoFragment.class).requireView();
        View startGroup = board.findViewById(R.id.startGroup);
        assertTrue(idleUntil(() -> startGroup.getVisibility() == View.VISIBLE && OwnRoom.texts(board).contains(name)));
        // the game's minimise and close stand below the status bar (the game's window draws under it)
        View game = shown(room, LudoDialog.class).requireView();
        for (int id : new int[]{R.id.minimizeTv, R.id.closeIv}) {
            int[] at = new int[2];
            game.findViewById(id).getLocationInWindow(at);
            assertTrue(game.getResources().getResourceEntryName(id) + " is below the status bar", at[1] >= ViewUtil.getStatusBarHeight(room));
        }
        return board;
    }

    /** A guest (named so) enters the room and joins its game from their phone; returns their game token once the board seats them. */
    private static String join(View board, RespLogin owner, RespLogin guest, String name) throws InterruptedException {
        use(guest);
        await(UserApi.updateSelfInfo("", name, "", "", "", "", ""));
        await(RoomApi.INSTANCE.joinChatRoom(RoomDataCenter.getInstance().getRoomId(), ""));
        RespLudoToken joined = (RespLudoToken) call(done -> HttpRequestMangerKtKt.getHttpRequestCoroutine().ludoJoinOrGetToken(done));
        use(owner);
        assertTrue("the guest takes a seat", idleUntil(() -> OwnRoom.texts(board).contains(name)));
        return joined.token;
    }

    /** Closes the game's ranking with its close button, as the player does when done with it. */
    private static void closeRanking(RoomActivity room) {
        LudoDialog game = shown(room, LudoDialog.class);
        touch(game.requireView().findViewById(R.id.closeIv));
        assertTrue(idleUntil(() -> !game.isAdded()));
    }

    /** A finger's tap on the view where it shows, a second after the last one (the game ignores quick repeated taps). */
    private static void touch(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.tap(view);
    }

    /** The piece of this seat that the roll moves first (as the board counts it), or -1 if none. */
    private static int movable(LudoData ludo, int seat, int dice) throws InterruptedException {
        for (int k = 0; k < 4; k++) if (target(chess(ludo, seat, k), seat, dice) != null) return k;
        return -1;
    }

    /** Where the roll takes this piece on the board, or null. */
    private static Integer[] target(Chess piece, int seat, int dice) throws InterruptedException {
        return (Integer[]) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, done) -> CoordinateUtil.INSTANCE.canMoveSteps(piece.getX(), piece.getY(), seat, dice, done));
    }

    private static Chess chess(LudoData ludo, int seat, int piece) {
        try {
            return (Chess) LudoData.class.getMethod("getChess_" + seat + "_" + piece).invoke(ludo);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the board shows both players' pieces where the game has them (their moves are over). */
    private static boolean settled(LudoData ludo) {
        for (int i = 0; i < 8; i++) {
            Chess c = chess(ludo, i / 4, i % 4);
            if (c == null || c.getView() == null || (c.getX() != 0 || c.getY() != 0) // the board keeps no place for the pieces at home
                    && !ludo.getGridChess().getOrDefault("" + c.getX() + c.getY(), new LinkedHashSet<>()).contains(c.getKey())) return false;
        }
        return true;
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

/*
 * Builds twelve senders with falling scores, shows them in a vertical RecyclerView sized to four
 * rows, and scrolls one row at a time to the end and back, checking every attached row after each
 * step. Positions 0 to 2 must have empty rank text. Every later position must show its 1-based
 * rank, with no background on the rank text and no image in the frame. Both tests run this one
 * routine, each passing a different adapter's constructor.
 */
package com.bribemex.kisslive.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.model.RoomPKInfoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A PK side's top senders in a list that shows four rows at a time, as the room-vs-room panel does. */
@RunWith(RobolectricTestRunner.class)
public class RoomPKTopAUserAdapterTest {
    @Test
    public void rowsScrolledBackAndForthKeepOnlyTheirOwnRanksBadge() {
        scrollBackAndForth(RoomPKTopAUserAdapter::new);
    }

    /** The other side's list, with its own row layout. */
    @Test
    public void theOtherSidesRowsKeepOnlyTheirOwnRanksBadge() {
        scrollBackAndForth(RoomPKTopBUserAdapter::new);
    }

    /**
     * The factory turns the sender list into the adapter under test, so one scroll check serves
     * both sides.
     */
    private static void scrollBackAndForth(Function<List<RoomPKInfoEntity.GroupUser>, RecyclerView.Adapter<?>> side) {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RoomPKInfoEntity pk = new RoomPKInfoEntity();
        List<RoomPKInfoEntity.GroupUser> senders = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // GroupUser is an inner class, so each one is created through the enclosing pk
            // instance.
            RoomPKInfoEntity.GroupUser u = pk.new GroupUser();
            u.userId = "u" + i;
            u.nickName = "Sender " + i;
            // Scores run from "1000" for sender 0 down to "989" for sender 11.
            u.score = String.valueOf(1000 - i);
            senders.add(u);
        }
        RecyclerView rows = new RecyclerView(screen);
        rows.setLayoutManager(new LinearLayoutManager(screen, RecyclerView.VERTICAL, false));
        rows.setAdapter(side.apply(senders));
        screen.setContentView(rows);
        // Converts 32dp to pixels: at a density of 2.0 a row is 64 px and the list is 256 px tall.
        int row = (int) (32 * screen.getResources().getDisplayMetrics().density);
        // The list is measured and laid out by hand to a fixed four-row window, so only a few
        // children are attached and views get recycled as it scrolls.
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4 * row, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 4 * row);
        // a row's height at a time, down to the last sender and back up to the first
        for (int step = 0; step <= 16; step++) {
            // Step 0 checks the first layout unscrolled. Steps 1 to 8 scroll down and steps 9 to
            // 16 scroll up. With 32dp rows, eight steps bring positions 8 to 11 into view, and
            // eight more return to position 0.
            if (step > 0) rows.scrollBy(0, step <= 8 ? row : -row);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View shown = rows.getChildAt(i);
                // The position comes from the child itself, so a recycled view is checked against
                // the row it now shows.
                int position = rows.getChildAdapterPosition(shown);
                TextView rank = shown.findViewById(R.id.rankTv);
                ImageView frame = shown.findViewById(R.id.userBgIv);
                if (position < 3) {
                    assertEquals("row " + position + " shows its medal, no number", "", rank.getText().toString());
                } else {
                    // For example, position 3 must read "4", and a recycled view that last showed
                    // a top-three row must have had its background and frame cleared.
                    assertEquals(String.valueOf(position + 1), rank.getText().toString());
                    assertNull("row " + position + " has no medal", rank.getBackground());
                    assertNull("row " + position + " has no top frame", frame.getDrawable());
                }
            }
        }
    }
}

package com.bribemex.kisslive.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.net.apis.DynamicApi;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.MainScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The moments tab lists what others posted and likes a moment from the list, which then shows the new count. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TabDynamicFragmentTest {
    @Rule
    public final MainScreen screen = new MainScreen();

    @Test
    public void listsMomentsAndLikesOne() {
        TestSession.signIn();
        String id = Screens.postMoment("Morning run by the river");
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());

        MainActivity main = screen.open("find");
        assertTrue(TestSession.idleUntil(() -> Screens.text(main, "Morning run by the river") != null));
        View row = Screens.text(main, "Morning run by the river");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        Screens.aMinuteLater();
        row.findViewById(R.id.view_with_images).performClick();
        assertTrue(TestSession.idleUntil(() ->
                TestSession.await(DynamicApi.INSTANCE.getDynamicDetail(id)).values().get(0).getDynamicDetail().getGoodAmount() == 1));
        // the row shows the new count
        TextView count = row.findViewById(R.id.tv_share_number);
        assertTrue(TestSession.idleUntil(() -> "1".contentEquals(count.getText()) && count.isShown()));
    }
}

/*
 * Signs in, opens the phone-binding screen with an account extra, and taps its region row. It then
 * looks for the country picker, which is a child fragment of one of the activity's fragments, and
 * picks India from the picker's first rows. Last, it checks the region label and the cached area
 * code.
 */
package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.AppStartTest;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.util.RestartUtils;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Binding a phone: the country picker lists the server's hot countries first, and a pick sets the area code. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindActivityTest {
    @Test
    public void pickingAHotCountrySetsTheAreaCode() {
        TestSession.signIn();
        RestartUtils.getInstance().setAppStatus(2);
        FragmentActivity phone = Robolectric.buildActivity(PhoneBindActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneBindActivity.class).putExtra("account", "phone")).setup().get();
        AppStartTest.view(phone, R.id.regionLay).performClick();

        // The one-element array lets the lambda keep the fragment it finds. Once the fragment is
        // set, the loop stops assigning, so the first child tagged "region" wins.
        Fragment[] region = new Fragment[1];
        assertTrue(idleUntil(() -> {
            for (Fragment f : phone.getSupportFragmentManager().getFragments())
                if (region[0] == null) region[0] = f.getChildFragmentManager().findFragmentByTag("region");
            // The fragment can exist before its view does, so the wait also requires a view before
            // the list is read.
            return region[0] != null && region[0].getView() != null;
        }));
        RecyclerView list = region[0].requireView().findViewById(R.id.recyclerView);
        // the hot list is inserted ahead of the full list: its India row comes among the first
        View[] india = new View[1];
        assertTrue(idleUntil(() -> {
            // Only the first six laid-out rows are searched, or fewer if fewer are drawn, so a
            // match shows India sits near the top. Rows without a name view are skipped.
            for (View row : RoomActivityTest.rows(list).subList(0, Math.min(6, list.getChildCount()))) {
                TextView name = row.findViewById(R.id.tv_region_name);
                if (name != null && "India".contentEquals(name.getText())) india[0] = row;
            }
            return india[0] != null;
        }));

        // The click goes to the row's clRegion child, not to the row itself.
        india[0].findViewById(R.id.clRegion).performClick();

        // After the pick, the label shows the country code with the dial code, and the dial code
        // alone is stored under area_cache_code.
        assertEquals("IN +91", ((TextView) phone.findViewById(R.id.regionTv)).getText().toString());
        assertEquals("+91", MMKVUtil.getInstance().decodePrimitive("area_cache_code", String.class));
    }
}

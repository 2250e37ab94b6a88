/*
 * Signs in, gives the user a name, buys and puts on a car dress, and sets a newly created chat
 * room as the current room. It then opens the parking lot screen, waits for the user's name to
 * appear, and checks how many places the car list holds.
 */
package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.room.data.RoomDataCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ParkingLotActivityTest {
    @Test
    public void showsTheCarsOfThePeopleInTheRoom() {
        Screens.signInWith(0, 1000);
        TestSession.await(UserApi.updateSelfInfo(null, "Speedy", null, null, null, null, null));
        TestSession.await(UserApi.purchaseDress("d3:7", true)); // Sports Car
        TestSession.await(UserApi.useDressUp("d3", true));
        // In the room, as the room screen keeps it once entered.
        RoomDataCenter.getInstance().setInfo(TestSession.await(AppApi.createChatRoom("", "Garage", "")).values().get(0));

        ParkingLotActivity activity = Robolectric.buildActivity(ParkingLotActivity.class).setup().get();
        // The check waits for the name instead of reading the screen at once, so the item count
        // below is read only after the list has filled.
        assertTrue(TestSession.idleUntil(() -> Screens.text(activity, "Speedy") != null));
        // One car, padded to six places.
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }
}

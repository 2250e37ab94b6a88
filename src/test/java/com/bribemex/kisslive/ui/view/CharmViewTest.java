/*
 * Checks that the charm badge's first digit view gets back its starting size. Its width and height
 * are read before any level is set. They are then compared after the badge shows 12, whose first
 * digit is a '1', and then 25.
 */
package com.bribemex.kisslive.ui.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.bribemex.kisslive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The charm badge: the level's digits, a '1' narrower than the others. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CharmViewTest {

    @Test
    public void aLevelAfterOneWithAOneShowsItsDigitsFullSize() {
        // The badge is built straight from the application context, without an activity, and only
        // the layout params of the level0 view are read.
        CharmView badge = new CharmView(RuntimeEnvironment.getApplication());
        View first = badge.findViewById(R.id.level0);
        int width = first.getLayoutParams().width;
        int height = first.getLayoutParams().height;
        // Setting 12 first gives level0 the '1' size, so the later 25 has to bring it back rather
        // than leave the narrow width in place.
        badge.setLevel(Integer.valueOf(12));
        badge.setLevel(Integer.valueOf(25));
        assertEquals(width, first.getLayoutParams().width);
        assertEquals(height, first.getLayoutParams().height);
    }
}

/*
 * Drives the horn bar on Robolectric's paused main looper, so every slide and stay happens only
 * when idleFor moves the clock on. One test shows a second horn two seconds after the first and
 * checks that it keeps its full on-screen time. The other stops a horn halfway through its slide
 * out and checks that its done callback has run exactly once. Each test sets up an activity with
 * the bar as its content view, so isShown reflects the real window.
 */
package com.bribemex.kisslive.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.model.Horn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The horn bar: each horn slides in, stays four seconds, and slides out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HornViewTest {

    @Test
    public void aHornShownAfterAnotherStaysItsWholeTime() {
        // The activity must be set up and visible, or root.isShown() would be false whatever the
        // bar does.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().visible().get();
        HornView bar = new HornView(screen);
        screen.setContentView(bar);
        View root = bar.findViewById(R.id.root);
        // Held in a one-element array because the lambda may only capture effectively final
        // locals.
        boolean[] secondDone = {false};
        // The Kotlin callback type needs a Unit result, hence the explicit kotlin.Unit.INSTANCE
        // return.
        bar.show(new Horn("first", "1", null), () -> kotlin.Unit.INSTANCE);
        idleFor(2000);
        // the second horn is in by 3 s and stays until 7 s, whatever the first one's timing was
        bar.show(new Horn("second", "2", null), () -> { secondDone[0] = true; return kotlin.Unit.INSTANCE; });
        // The clock is now at 6.5 s, inside the second horn's stay, so its root still shows and
        // its callback has not run.
        idleFor(4500);
        assertTrue("the second horn still shows", root.isShown());
        assertFalse(secondDone[0]);
        // At 9.5 s the second horn has slid out, so the bar is hidden and its callback has fired.
        idleFor(3000);
        assertFalse(root.isShown());
        assertTrue(secondDone[0]);
    }

    @Test
    public void aStopWhileTheHornSlidesOutEndsItOnce() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().visible().get();
        HornView bar = new HornView(screen);
        screen.setContentView(bar);
        // Counts the callback's runs, so a second run from both the slide-out and the forced stop
        // would show as 2.
        int[] done = {0};
        bar.show(new Horn("first", "1", null), () -> { done[0]++; return kotlin.Unit.INSTANCE; });
        // in by 1 s, on screen until 5 s, half-way out at 5.5 s
        idleFor(5500);
        bar.forceInterceptCallback();
        assertEquals(1, done[0]);
    }

    /**
     * Advances the shadow main looper by the given time and runs every task and animation frame
     * due in that span.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

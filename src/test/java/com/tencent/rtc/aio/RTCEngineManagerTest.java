/*
 * Checks that create hands back the engine already built, even when called with other arguments,
 * and that destroy clears it so the next create builds a different instance.
 */
package com.tencent.rtc.aio;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one voice engine of the process: built once by the first create, released by destroy. */
@RunWith(RobolectricTestRunner.class)
public class RTCEngineManagerTest {

    @Test
    public void destroyReleasesTheEngineBuiltEvenAfterACreateForTheOtherBackend() {
        Context context = RuntimeEnvironment.getApplication();
        AIORTCEngine tencent = RTCEngineManager.create(context, "1400000000", null, true);
        // The second create, with other arguments, returns the first engine.
        assertSame(tencent, RTCEngineManager.create(context, "agora", null, false));
        RTCEngineManager.destroy();
        assertNotSame("the next create builds a fresh engine", tencent, RTCEngineManager.create(context, "1400000000", null, true));
        // Destroys again so the engine built here does not carry into another test.
        RTCEngineManager.destroy();
    }
}

// Stand-in for the SUD mini-game SDK: no game servers or game engine here; start-up answers failure with a message on the main looper, so game seats take the app's error path.
package tech.sud.mgp.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SudMGP {
    /** Code of a start-up that found no game service. */
    public static final int ERR_NO_GAME_SERVICE = -1;

    /** No game is loaded here, so there is no loading background to show or hide. */
    private static final ISudCfg CFG = new ISudCfg() {
        @Override
        public void setShowLoadingGameBg(boolean show) {
        }
    };

    public static ISudCfg getCfg() {
        return CFG;
    }

    public static void initSDK(Context context, String appId, String appKey, boolean isTestEnv, final ISudListenerInitSDK listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(ERR_NO_GAME_SERVICE, "No mini-game service is available."));
        }
    }
}

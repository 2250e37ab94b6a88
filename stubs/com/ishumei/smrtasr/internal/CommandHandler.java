// Stand-in for the Shumei real-time speech moderation SDK's command handler: no moderation service here; options, sessions and audio are taken on the command thread and dropped.
package com.ishumei.smrtasr.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class CommandHandler extends Handler {
    public static final int INIT = 1;
    public static final int START_SESSION = 2;
    public static final int POST_AUDIO = 3;
    public static final int STOP_SESSION = 4;
    public static final int DESTROY = 5;

    public CommandHandler(Looper looper) {
        super(looper);
    }

    public void send(int command, Object payload) {
        sendMessage(obtainMessage(command, payload));
    }

    @Override
    public void handleMessage(Message msg) {
        SmLog.LOG.debug("command " + msg.what + " taken");
    }
}

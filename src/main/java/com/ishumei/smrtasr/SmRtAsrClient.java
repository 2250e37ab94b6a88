/*
 * Client for a remote audio session service that hands every operation to a background command
 * thread. create() validates an AsrOption, keeps one process-wide instance, starts a HandlerThread
 * with a CommandHandler on first use and posts INIT with the option. startSession, postAudio and
 * stopSession then post their own commands to that handler, whose looper handles them one at a
 * time in posting order. destroy() posts DESTROY and stops the looper; after that, the session
 * calls only log an error until create() runs again. The static debug setters configure SmLog's
 * level, executor and log file.
 */
package com.ishumei.smrtasr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.ishumei.smrtasr.internal.CommandHandler;
import com.ishumei.smrtasr.internal.LogFile;
import com.ishumei.smrtasr.internal.LogThreadFactory;
import com.ishumei.smrtasr.internal.SmLog;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Executors;

public class SmRtAsrClient {
    /**
     * The constructor takes getApplicationContext(), so the static instance holds the application
     * context rather than the caller's context.
     */
    @SuppressLint("StaticFieldLeak")
    public static SmRtAsrClient instance = null;
    public final Context appContext;
    /**
     * Null until create() starts the command thread, and set back to null by destroy(). The
     * session methods test it to decide between posting a command and logging an error.
     */
    public CommandHandler commandHandler;

    public SmRtAsrClient(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Returns null for a null context, a null option or an option that fails validation, and
     * otherwise the shared instance. A repeat call reuses the instance and its thread but still
     * posts another INIT carrying the new option.
     */
    public static SmRtAsrClient create(Context ctx, AsrOption option) {
        synchronized (SmRtAsrClient.class) {
            SmLog.LOG.debug("create");
            if (ctx == null) {
                SmLog.LOG.error("2201, ctx is null");
                return null;
            }
            if (option == null) {
                SmLog.LOG.error("2201, option is null");
                return null;
            }
            boolean optionAvailable;
            // This is the same monitor the outer block already holds, so it re-enters without
            // blocking.
            synchronized (SmRtAsrClient.class) {
                optionAvailable = true;
                String msg = "";
                // Organization must split into exactly one part. "org1" passes, and "org 1" gives
                // two parts and fails. " org" yields an empty first part plus "org" and fails,
                // while "org " passes because split drops trailing empty strings.
                if (TextUtils.isEmpty(option.getOrganization()) || option.getOrganization().split("\\s+").length != 1) {
                    optionAvailable = false;
                    msg = "2201, option error: Organization is illegal.";
                } else if (TextUtils.isEmpty(option.getHttpUrl())) {
                    optionAvailable = false;
                    msg = "2201, option error: HttpUrl is empty.";
                } else if (TextUtils.isEmpty(option.getWsUrl())) {
                    optionAvailable = false;
                    msg = "2201, option error: WsUrl is empty.";
                }
                if (!optionAvailable) {
                    SmLog.LOG.error(msg);
                }
            }
            if (!optionAvailable) {
                return null;
            }
            if (instance == null) {
                instance = new SmRtAsrClient(ctx);
            }
            // The option receives the instance's context, which comes from whichever create() call
            // first made the instance.
            option.ctx = instance.appContext;
            if (instance.commandHandler == null) {
                // Commands are delivered on this thread's looper, so they never run concurrently
                // with each other.
                HandlerThread handlerThread = new HandlerThread("sm-cmd-thread");
                handlerThread.start();
                instance.commandHandler = new CommandHandler(handlerThread.getLooper());
            }
            instance.commandHandler.send(CommandHandler.INIT, option);
            return instance;
        }
    }

    public String getSdkVersion() {
        return "1.1.0";
    }

    public synchronized void startSession(SessionConfig config) {
        SmLog.LOG.debug("startSession");
        if (config == null) {
            SmLog.LOG.error("2201, config is null");
            return;
        }
        // These methods act on the static instance's handler, not on a field of the object they
        // are called on.
        if (instance.commandHandler != null) {
            instance.commandHandler.send(CommandHandler.START_SESSION, config);
        } else {
            SmLog.LOG.error("2301, startSession status error");
        }
    }

    public synchronized void postAudio(byte[] data) {
        SmLog.LOG.debug("postAudio");
        if (data == null || data.length == 0) {
            SmLog.LOG.error("2201, post data is empty");
            return;
        }
        if (instance.commandHandler != null) {
            // The buffer is copied because the handler reads it later on its own thread. Without
            // the copy, a caller reusing its buffer could overwrite the data before it is handled.
            instance.commandHandler.send(CommandHandler.POST_AUDIO, Arrays.copyOf(data, data.length));
        } else {
            SmLog.LOG.error("2301, postAudio status error");
        }
    }

    public synchronized void stopSession() {
        SmLog.LOG.debug("stopSession");
        if (instance.commandHandler != null) {
            instance.commandHandler.send(CommandHandler.STOP_SESSION, null);
        } else {
            SmLog.LOG.error("2301, stopSession status error");
        }
    }

    public synchronized void destroy() {
        SmLog.LOG.debug("destroy");
        if (instance.commandHandler == null) {
            return;
        }
        instance.commandHandler.send(CommandHandler.DESTROY, null);
        // quitSafely, available from API 18, still delivers messages already due, including the
        // DESTROY just posted, before the loop ends. Below that level quit() is used, and any
        // Throwable it throws is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            instance.commandHandler.getLooper().quitSafely();
        } else {
            try {
                instance.commandHandler.getLooper().quit();
            } catch (Throwable ignored) {}
        }
        // Clearing the field makes later session calls log an error, and the next create() starts
        // a new command thread.
        instance.commandHandler = null;
    }

    public static void setDebug(boolean enable) {
        // true maps to level 3 and false to level 4. setDebugLevel turns file logging on at 3 or
        // below and off above 3.
        setDebugLevel(enable ? 3 : 4);
    }

    public static void setDebugLevel(int level) {
        SmLog.LOG.level = level;
        try {
            // At level 3 or lower, a one-thread executor is created once. A file named with the
            // yyyyMMdd_HHmmss_SSS pattern plus ".log" is opened in a smrtasrdir folder under the
            // public Downloads directory. Each such call closes the previous writer first, so
            // every call starts a new file.
            if (level <= 3) {
                if (SmLog.LOG.executor == null) {
                    SmLog.LOG.executor = Executors.newFixedThreadPool(1,
                            new LogThreadFactory(SmLog.LOG));
                }
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        "smrtasrdir");
                // The message expression calls file.mkdirs() itself, so creating the directory is
                // attempted here as well as in the condition below.
                Log.d("Smlog", "static initializer: " + file.exists() + "， " + file.mkdirs());
                if (file.exists() || file.mkdirs()) {
                    LogFile.dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
                    String dir = LogFile.dateFormat.format(new Date());
                    File realFile = new File(file, dir + ".log");
                    Log.d("Smlog", "static initializer: 2");
                    if (LogFile.writer != null) {
                        try {
                            LogFile.writer.close();
                        } catch (Throwable ignored) {}
                    }
                    LogFile.writer = new FileWriter(realFile);
                }
            } else {
                // Above level 3 the executor is shut down and dropped. A Throwable in either
                // branch is caught below and only logged to logcat.
                SmLog.LOG.executor.shutdownNow();
                SmLog.LOG.executor = null;
            }
        } catch (Throwable ignored) {
            Log.d("Smlog", "static initializer: ");
        }
    }

    /**
     * Fields are public and also reached through getters and setters. create() checks
     * organization, httpUrl and wsUrl, while the class itself guards only wsUrl.
     */
    public static class AsrOption {
        // init with necessary default value.
        public String appId = "default";
        public String organization;
        public String accessKey;
        public String wsUrl = "wss://api-rtasr-sh.fengkongcloud.com/rtasr/v1/session";
        public String httpUrl = "https://api-rtasr-sh.fengkongcloud.com/rtasr/v1/session";
        // set by create() to the application context.
        public Context ctx;

        public Context getCtx() {
            return ctx;
        }

        public String getOrganization() {
            return organization;
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public String getAccessKey() {
            return accessKey;
        }

        public void setAccessKey(String accessKey) {
            this.accessKey = accessKey;
        }

        public String getWsUrl() {
            return wsUrl;
        }

        public void setWsUrl(String wsUrl) {
            // A null or empty wsUrl is ignored and the current value kept. Through this setter the
            // WsUrl check in create() cannot fail; only direct assignment to the public field can
            // trip it.
            if (!TextUtils.isEmpty(wsUrl)) {
                this.wsUrl = wsUrl;
            }
        }

        public String getHttpUrl() {
            return httpUrl;
        }

        /**
         * Unlike setWsUrl, this stores any value. Passing null or an empty string replaces the
         * default and makes create() return null.
         */
        public void setHttpUrl(String httpUrl) {
            this.httpUrl = httpUrl;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }
    }
}

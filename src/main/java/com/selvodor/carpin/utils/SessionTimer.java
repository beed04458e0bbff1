/*
 * Gives a screen four fixed, independent timing traces, each measuring from start to stop with
 * SystemClock.elapsedRealtime and writing the result to the debug log. Each SessionTimer has its
 * own four traces, so separate instances never interfere.
 */
package com.selvodor.carpin.utils;

import android.os.SystemClock;
import android.util.Log;

/**
 * Named timing traces of a screen: each start/stop pair logs the time between them.
 */
public class SessionTimer {
    private static final String TAG = SessionTimer.class.getSimpleName();

    public static class Trace {
        private final String name;
        /**
         * -1 marks a trace that is not running; stop sets it back, so a second stop logs nothing.
         */
        private long startedAt = -1;

        Trace(String name) {
            this.name = name;
        }

        /**
         * A second start before stop restarts the measurement and discards the earlier start time.
         */
        public void start() {
            startedAt = SystemClock.elapsedRealtime();
        }

        /** A stop without a start logs nothing. */
        public void stop() {
            if (startedAt < 0) {
                return;
            }
            // elapsedRealtime is not affected by wall-clock changes; for example, started at 5000
            // and stopped at 5320, the screen trace logs "screen: 320 ms".
            Log.d(TAG, name + ": " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
            startedAt = -1;
        }
    }

    private final Trace timer = new Trace("timer");
    private final Trace screenTrace = new Trace("screen");
    private final Trace sessionTrace = new Trace("session");
    private final Trace purchaseTrace = new Trace("purchase");

    public Trace timer() {
        return timer;
    }

    public Trace screenTrace() {
        return screenTrace;
    }

    public Trace sessionTrace() {
        return sessionTrace;
    }

    public Trace purchaseTrace() {
        return purchaseTrace;
    }
}

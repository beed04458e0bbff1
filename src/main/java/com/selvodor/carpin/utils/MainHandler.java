package com.selvodor.carpin.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, for posting work back to the UI thread.
 */
public class MainHandler {
    private static Handler handler;

    public static synchronized Handler instance() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}

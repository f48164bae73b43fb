package com.fenviza.inrestoc.common;

import android.os.Handler;

import com.fenviza.inrestoc.FenviZaApplication;

public class MainQueue {

    /**
     * Runs posted work on the main thread; FenviZaApplication must exist before first use.
     */
    private static Handler sHandler = new Handler(FenviZaApplication.getInstance().getMainLooper());

    public static void post(Runnable runnable) {
        sHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        sHandler.postDelayed(runnable, delay);
    }

    /**
     * Drops every pending post of this exact Runnable.
     */
    public static void cancel(Runnable runnable) {
        sHandler.removeCallbacks(runnable);
    }
}

package com.fenviza.inrestoc.database;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database work off the main thread, one task at a time and in the order given, so that
 * writes never overtake each other.
 */
public class DatabaseThread {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private DatabaseThread() {
    }

    public static void execute(Runnable task) {
        sExecutor.execute(task);
    }
}

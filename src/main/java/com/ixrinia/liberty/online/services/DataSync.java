/*
 * Runs submitted Callables one at a time on a single background thread; results are discarded and
 * exceptions are rethrown there as RuntimeException.
 */
package com.ixrinia.liberty.online.services;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DataSync {

    Executor executor = Executors.newSingleThreadExecutor();

    public void executeSync(Callable callable) {
        executor.execute(() -> {
            try {
                callable.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}

/*
 * A Runnable whose run method does nothing, for optional callbacks.
 */
package com.ixrinia.liberty.online.fragments.installer;

class NoOpRunnable implements Runnable {
    public void run() {}
}

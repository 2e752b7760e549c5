/*
 * Single no-argument callback; implementers react whenever onVisible is invoked.
 */
package com.zalberel.callbacks;

public interface PageVisibleListener {
    void onVisible();
}

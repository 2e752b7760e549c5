/*
 * Generic callback that turns an object plus a time string into a result.
 */
package com.zalberel.callbacks;

public interface DailyUsageDataCallback<E,T> {
    E execute(T object, String time);
}

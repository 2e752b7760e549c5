/*
 * Generic single-method callback that maps an object of type T to a result of type E.
 */
package com.zalberel.callbacks;

public interface TelrarexPaymentOptionsCallback<E, T> {
    E execute(T object);
}

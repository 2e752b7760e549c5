/*
 * Generic callback with the same shape as IAnonymousCallback: execute maps a T to an E.
 */
package com.zalberel.webAPI.interfaces;

public interface TelrarexAnonymousCallback<E, T> {
    E execute(T data);

}

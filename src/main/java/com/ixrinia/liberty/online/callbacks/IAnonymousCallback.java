/*
 * Generic one-method callback whose execute turns a T into an E.
 */
package com.ixrinia.liberty.online.callbacks;

public interface IAnonymousCallback<E, T> {
    E execute(T data);
}

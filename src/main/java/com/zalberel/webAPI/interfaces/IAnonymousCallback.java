/*
 * Generic single-method callback: execute takes a T and returns an E.
 */
package com.zalberel.webAPI.interfaces;

public interface IAnonymousCallback <E,T> {
    E execute(T data);
}

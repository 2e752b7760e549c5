/*
 * Callback that receives the single value a ParameterisedTask carries when run.
 */
package com.ixrinia.liberty.online.common;

public interface TaskExecutor<T>
{
    void execute (T tobj);
}

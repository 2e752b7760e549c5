/*
 * Runnable adapter: run passes the public tobj field, read at call time, to the TaskExecutor given
 * at construction.
 */
package com.ixrinia.liberty.online.common;

public class ParameterisedTask<T> implements Runnable
{
	public T tobj;
	private TaskExecutor<T> taskExecutor;

	public ParameterisedTask(TaskExecutor<T> taskExecutor)
	{
		this.taskExecutor = taskExecutor;
	}

	public ParameterisedTask(final T tobj)
	{
		this.tobj = tobj;
	}

	@Override
    public void run ()
    {

        taskExecutor.execute(tobj);
    }
}

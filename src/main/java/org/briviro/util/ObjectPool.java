/*
 * Hands out pooled objects, making new ones with createObject while the pool holds minCount or
 * fewer and at most maxCount plus one objects have been made. Past that limit, getObject blocks
 * until returnObject adds an object back and wakes the waiters.
 */
package org.briviro.util;

import java.util.Vector;

public abstract class ObjectPool<T>
{
    private T currentObj;
    private int currentNum = 0, minCount, maxCount;
    private Vector<T> pool = new Vector<T>();

    public ObjectPool(int minCount, int maxCount)
    {
	this.minCount = minCount;
	this.maxCount = maxCount;
    }

    public synchronized T getObject()
    {
	if (pool.size() <= minCount)
	{
	    if (currentNum <= maxCount)
	    {
		currentObj = createObject();
		currentNum++;
	    }
	    else
	    {
		synchronized (this)
		{
		    boolean interrupted = false;
		    while (pool.isEmpty())
		    {
			try
			{
			    wait();
			}
			catch (InterruptedException e)
			{
			    System.out.println(e.getMessage());
			    e.printStackTrace();
			    interrupted = true;
			}
		    }
		    // The interrupt status is restored only after an object has been obtained, so waiting
		    // is not cut short.
		    if (interrupted)
			Thread.currentThread().interrupt();
		    currentObj = pool.remove(0);
		}
	    }
	}
	else
	{
	    currentObj = pool.remove(0);
	}
	return currentObj;
    }

    public void returnObject(T obj)
    {
	this.pool.addElement(obj);
	synchronized (this)
	{
	    this.notifyAll();
	}
    }

    public abstract T createObject();
}

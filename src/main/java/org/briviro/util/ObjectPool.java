package org.briviro.util;

import java.util.Vector;

/**
 * This is a object pool. The "getObject" function creates objects while the
 * pool holds no more than the min count of objects, until the construction
 * count exceeds the max limit. After that, the "getObject" function waits
 * until the pool holds an object and then hands out the first pooled object,
 * or returns null if the waiting thread is interrupted. If the pool holds more
 * than the min count, the first pooled object is handed out directly. A handed
 * out object leaves the pool until "returnObject" puts it back.
 * @param <T>
 */
public abstract class ObjectPool<T>
{
	private int currentNum = 0;
	private int maxCount;
	private int minCount;
	private T currentObj;
	private Vector<T> pool = new Vector<T>();

	public ObjectPool(int minCount, int maxCount)
	{
		this.minCount = minCount;
		this.maxCount = maxCount;
	}

	public abstract T createObject();

	public synchronized T getObject()
	{
		// New objects are built while the pool holds at most minCount and currentNum is at most
		// maxCount, so up to maxCount+1 are created. For example, maxCount 2 allows three
		// creations.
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
					try
					{
						// Blocks until returnObject has put an object in the pool.
						while (pool.isEmpty())
							wait();
					}
					catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
						return null;
					}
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
		synchronized (this)
		{
			// Added under the lock getObject checks the pool under, so no notify is missed.
			pool.addElement(obj);
			notifyAll();
		}
	}
}

package org.briviro.util;

import java.util.Vector;

/**
 * This is a object pool. The "getObject" function creates objects while the
 * pool holds no more than the min count of objects, until the construction
 * count exceeds the max limit. After that, the "getObject" function waits
 * until "returnObject" is invoked and then hands out the first pooled object.
 * If the pool holds more than the min count, the first pooled object is
 * handed out directly.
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

	public T getObject()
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
						// Blocks until returnObject calls notifyAll. firstElement reads without
						// removing.
						wait();
					}
					catch (InterruptedException e)
					{
						System.out.println(e.getMessage());
						e.printStackTrace();
					}
					currentObj = pool.firstElement();
				}
			}
		}
		else
		{
			currentObj = pool.firstElement();
		}
		return currentObj;
	}

	public void returnObject(T obj)
	{
		// Added before notifying, so a woken getObject finds at least one element.
		pool.addElement(obj);
		synchronized (this)
		{
			notifyAll();
		}
	}
}

package org.briviro.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pool hands each object to one caller at a time; waiters take returned objects in turn. */
public class ObjectPoolTest {
	@Test
	public void eachObjectGoesToOneCallerAndAnInterruptedWaiterGetsNull() throws Exception {
		final ObjectPool<Object> pool = new ObjectPool<Object>(0, 1) {
			public Object createObject() {
				return new Object();
			}
		};
		Object a = pool.getObject(), b = pool.getObject(); // the two it may create
		pool.returnObject(a);
		pool.returnObject(b);
		assertNotSame(pool.getObject(), pool.getObject());

		// both taken: two callers wait, one object comes back
		final Object[] got = new Object[2];
		final boolean[] interrupted = new boolean[2];
		Thread[] t = new Thread[2];
		for (int i = 0; i < 2; i++) {
			final int k = i;
			t[i] = new Thread(() -> {
				got[k] = pool.getObject();
				interrupted[k] = Thread.currentThread().isInterrupted();
			});
			t[i].start();
		}
		for (Thread w : t)
			while (w.getState() != Thread.State.WAITING)
				Thread.sleep(5);
		pool.returnObject(a);
		t[0].join(500);
		t[1].join(500);
		int waiting = t[0].isAlive() ? 0 : 1;
		assertTrue("one caller still waits", t[waiting].isAlive() && !t[1 - waiting].isAlive());
		assertSame(a, got[1 - waiting]);
		t[waiting].interrupt();
		t[waiting].join(1000);
		assertFalse(t[waiting].isAlive());
		assertNull(got[waiting]);
		assertTrue("the interrupt is kept", interrupted[waiting]);
	}
}

/*
 * Keeps idle objects in a concurrent deque and asks the factory for a new one when the deque is
 * empty.
 */
package com.ro.lib.util.pool;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * A pool that never refuses: it hands out an idle object, or makes a new one when none is idle. It is safe to
 * share between request threads.
 */
public class UnboundedObjectPool<T, V> implements ObjectPool<T, V> {

    private final PoolableObjectFactory<T, V> factory;
    /**
     * Push and poll both work at the head, so the most recently returned object is lent first.
     */
    private final Deque<T> idleObjects = new ConcurrentLinkedDeque<>();

    public UnboundedObjectPool(PoolableObjectFactory<T, V> factory, int initialSize) {
        this.factory = factory;
        for (int i = 0; i < initialSize; i++) {
            idleObjects.push(factory.makeObject());
        }
    }

    public T borrowObject(V validationObject) {
        T object = idleObjects.poll();
        if (object == null) {
            object = factory.makeObject();
        }
        // Runs for fresh and reused objects alike. If it throws, the object is dropped instead of
        // being put back.
        factory.validateObject(object, validationObject);
        return object;
    }

    public void returnObject(T object) {
        // Nothing caps the idle count, so the pool settles at the peak number of objects borrowed
        // at once.
        idleObjects.push(object);
    }
}

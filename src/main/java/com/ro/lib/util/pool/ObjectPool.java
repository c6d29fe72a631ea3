/*
 * Borrowing takes a value, which the pool hands to its factory's check.
 */
package com.ro.lib.util.pool;

/**
 * A pool of reusable objects: borrow one, use it, give it back.
 */
public interface ObjectPool<T, V> {

    T borrowObject(V validationObject);

    void returnObject(T object);
}

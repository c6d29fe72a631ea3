/*
 * UnboundedObjectPool calls makeObject when nothing is idle and validateObject on every object it
 * lends.
 */
package com.ro.lib.util.pool;

/**
 * Makes the objects of an {@link ObjectPool} and checks each one as it is borrowed.
 */
public interface PoolableObjectFactory<T, V> {

    T makeObject();

    void validateObject(T object, V validationObject);
}

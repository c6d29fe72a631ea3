/*
 * Hands out increasing numeric ids from one process-wide counter.
 */
package com.ro.lib.util;

import java.util.concurrent.atomic.AtomicLong;

public class IdUtils {

    private static final AtomicLong lastId = new AtomicLong();

    /**
     * @return a new id, larger than every id before it: the current time in milliseconds (13 digits), or one more
     *         than the last id when that is larger
     */
    public static long newID() {
        // The update may be retried under contention, which is why the lambda has no side effects.
        // If the last id is 1,000 and the clock reads 1,000, the id is 1,001; if the clock reads
        // 1,005, the id is 1,005.
        return lastId.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }
}

package org.lansaza.lib.render.view;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class generates ids counting down from MAX_INT.
 */
public class IdGenerator {

    // Singleton instance
    private static final IdGenerator INSTANCE = new IdGenerator();

    // Internal counter starting from MAX_INT
    private final AtomicInteger counter = new AtomicInteger(Integer.MAX_VALUE);

    // Disable constructor
    private IdGenerator() {
    }

    /**
     * Generates the next id value
     * @return id value
     */
    private int nextValue() {
        // The first id returned is Integer.MAX_VALUE - 1; counting down keeps ids far from small,
        // low-numbered ids. Thread-safe through the atomic decrement.
        return counter.decrementAndGet();
    }

    /**
     * Generates next id value
     * @return id value
     */
    public static int nextId() {
        // Ids are unique for the process lifetime until the counter wraps past Integer.MIN_VALUE.
        return INSTANCE.nextValue();
    }

}

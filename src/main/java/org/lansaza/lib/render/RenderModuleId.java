package org.lansaza.lib.render;

public class RenderModuleId {
    private static final Object lock = new Object();
    private static RenderModuleId instance;
    // Starts above the wrap limit, so the first call resets it to the base value
    private static long counter = Long.MAX_VALUE;

    private RenderModuleId() {
    }

    public static String nextId() {
        synchronized (lock) {
            // Near the top of the range the counter wraps to the base value. The first call
            // therefore returns "1000000001".
            if (counter >= Long.MAX_VALUE - 1000) {
                counter = 1000000000L;
            }
            counter++;
            return Long.toString(counter);
        }
    }
}

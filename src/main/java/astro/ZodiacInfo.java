/*
 * Immutable holder of one ZodiacSign, stored and returned as passed.
 */
package astro;

import org.lansaza.lib.astro.model.ZodiacSign;

/**
 * The sun sign of a date.
 */
public class ZodiacInfo {
    private final ZodiacSign sign;

    public ZodiacInfo(ZodiacSign sign) {
        this.sign = sign;
    }

    public ZodiacSign getSign() {
        return sign;
    }
}

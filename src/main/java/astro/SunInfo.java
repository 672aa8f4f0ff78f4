/*
 * Immutable bundle of eight EventInfo values with one getter each; the class does no calculation
 * and keeps whatever the caller passes, null included.
 */
package astro;

/**
 * The sun's events of one day at one place.
 */
public class SunInfo {
    private final EventInfo rise;
    private final EventInfo set;
    private final EventInfo noon;
    private final EventInfo midnight;
    private final EventInfo dawn;
    private final EventInfo dusk;
    private final EventInfo astroEvent;
    private final EventInfo solstice;

    /**
     * @param dawn       civil twilight, from its start to sunrise
     * @param dusk       civil twilight, from sunset to its end
     * @param astroEvent astronomical night ends (start) and begins again (end)
     * @param solstice   the next solstice
     */
    public SunInfo(EventInfo rise, EventInfo set, EventInfo noon, EventInfo midnight,
                   EventInfo dawn, EventInfo dusk, EventInfo astroEvent, EventInfo solstice) {
        // All eight parameters share one type, so arguments passed out of order still compile. The
        // positional order rise, set, noon, midnight, dawn, dusk, astroEvent, solstice is the only
        // guard.
        this.rise = rise;
        this.set = set;
        this.noon = noon;
        this.midnight = midnight;
        this.dawn = dawn;
        this.dusk = dusk;
        this.astroEvent = astroEvent;
        this.solstice = solstice;
    }

    public EventInfo getRise() {
        return rise;
    }

    public EventInfo getSet() {
        return set;
    }

    public EventInfo getNoon() {
        return noon;
    }

    public EventInfo getMidnight() {
        return midnight;
    }

    public EventInfo getDawn() {
        return dawn;
    }

    public EventInfo getDusk() {
        return dusk;
    }

    public EventInfo getAstroEvent() {
        return astroEvent;
    }

    public EventInfo getSolstice() {
        return solstice;
    }
}

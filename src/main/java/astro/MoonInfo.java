/*
 * Immutable bundle of two EventInfo values, rise and set, and one MoonPhaseInfo, each stored as
 * passed with no checks, null included.
 */
package astro;

/**
 * The moon's rise, set and phase for one day at one place.
 */
public class MoonInfo {
    private final EventInfo rise;
    private final EventInfo set;
    private final MoonPhaseInfo phase;

    public MoonInfo(EventInfo rise, EventInfo set, MoonPhaseInfo phase) {
        this.rise = rise;
        this.set = set;
        this.phase = phase;
    }

    public EventInfo getRise() {
        return rise;
    }

    public EventInfo getSet() {
        return set;
    }

    public MoonPhaseInfo getPhase() {
        return phase;
    }
}

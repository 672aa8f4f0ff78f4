/*
 * Immutable bundle of three values given to the constructor: an int age, a double illumination and
 * a MoonPhaseName. None of them is checked, so any range rule is left to the caller.
 */
package astro;

import org.lansaza.lib.astro.names.MoonPhaseName;

/**
 * The moon's phase at one instant: its age in days since the new moon, the lit fraction of its
 * disc (0-100) and the phase name.
 */
public class MoonPhaseInfo {
    private final int age;
    private final double illumination;
    private final MoonPhaseName name;

    public MoonPhaseInfo(int age, double illumination, MoonPhaseName name) {
        this.age = age;
        this.illumination = illumination;
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public double getIllumination() {
        return illumination;
    }

    public MoonPhaseName getName() {
        return name;
    }
}

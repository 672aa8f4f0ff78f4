/*
 * Immutable holder of one SeasonName, set once by the constructor and returned as given, null
 * included.
 */
package astro;

import org.lansaza.lib.astro.names.SeasonName;

/**
 * Where the earth stands on its orbit at one instant: the current season of a hemisphere.
 */
public class EclipseInfo {
    private final SeasonName seasonName;

    public EclipseInfo(SeasonName seasonName) {
        this.seasonName = seasonName;
    }

    public SeasonName getSeasonName() {
        return seasonName;
    }
}

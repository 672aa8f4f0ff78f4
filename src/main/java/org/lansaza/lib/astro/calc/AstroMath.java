package org.lansaza.lib.astro.calc;

/**
 * Low-precision positions of the sun and the moon (errors of about a minute of time for the sun
 * and a few minutes for the moon), shared by the calculators. Angles are in degrees, times in
 * Julian days.
 */
final class AstroMath {

    static final double J2000 = 2451545.0;
    static final double OBLIQUITY = 23.4397;
    static final double RAD = Math.PI / 180.0;

    private AstroMath() {
    }

    static double toJulian(long millis) {
        return millis / 86400000.0 + 2440587.5;
    }

    static long fromJulian(double julian) {
        return Math.round((julian - 2440587.5) * 86400000.0);
    }

    static double normalize(double degrees) {
        double d = degrees % 360.0;
        return d < 0 ? d + 360.0 : d;
    }

    /**
     * The sun's mean anomaly at the given day count since J2000.
     */
    static double solarMeanAnomaly(double days) {
        return normalize(357.5291 + 0.98560028 * days);
    }

    /**
     * The sun's ecliptic longitude for the given mean anomaly.
     */
    static double eclipticLongitude(double meanAnomaly) {
        double m = meanAnomaly * RAD;
        double center = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        return normalize(meanAnomaly + center + 180.0 + 102.9372);
    }

    /**
     * The sun's ecliptic longitude at the given instant.
     */
    static double sunLongitude(double julian) {
        return eclipticLongitude(solarMeanAnomaly(julian - J2000));
    }

    static double declination(double longitude, double latitude) {
        double l = longitude * RAD;
        double b = latitude * RAD;
        double e = OBLIQUITY * RAD;
        return Math.asin(Math.sin(b) * Math.cos(e) + Math.cos(b) * Math.sin(e) * Math.sin(l)) / RAD;
    }

    static double rightAscension(double longitude, double latitude) {
        double l = longitude * RAD;
        double b = latitude * RAD;
        double e = OBLIQUITY * RAD;
        return Math.atan2(Math.sin(l) * Math.cos(e) - Math.tan(b) * Math.sin(e), Math.cos(l)) / RAD;
    }

    /**
     * The moon's ecliptic longitude, latitude and distance (km) at the given instant.
     */
    static double[] moonCoordinates(double julian) {
        double d = julian - J2000;
        double l = 218.316 + 13.176396 * d;
        double m = (134.963 + 13.064993 * d) * RAD;
        double f = (93.272 + 13.229350 * d) * RAD;
        double longitude = normalize(l + 6.289 * Math.sin(m));
        double latitude = 5.128 * Math.sin(f);
        double distance = 385001 - 20905 * Math.cos(m);
        return new double[]{longitude, latitude, distance};
    }

    /**
     * The altitude above the horizon of a body at the given right ascension and declination,
     * seen from the place at the given instant.
     */
    static double altitude(double julian, double lat, double lon, double ra, double dec) {
        double siderealTime = normalize(280.16 + 360.9856235 * (julian - J2000) + lon);
        double h = (siderealTime - ra) * RAD;
        double phi = lat * RAD;
        double d = dec * RAD;
        return Math.asin(Math.sin(phi) * Math.sin(d) + Math.cos(phi) * Math.cos(d) * Math.cos(h)) / RAD;
    }
}

/*
 * Lists the four measures a fitness request can compute and maps each one to its request subclass.
 */
package org.lansaza.lib.fitness;

/**
 * Available types to extract
 */

@SuppressWarnings("CanBeFinal")
public enum FitnessRequestType {
    STEPS, CALORIES, DISTANCE, DURATION;

    protected FitnessRequest createRequest(long start, long end, String activity) {
        switch (this) {
            case STEPS:
                return new FitnessStepsRequest(start, end, activity);
            case CALORIES:
                return new FitnessCaloriesRequest(start, end, activity);
            case DISTANCE:
                return new FitnessDistanceRequest(start, end, activity);
            case DURATION:
                return new FitnessDurationRequest(start, end, activity);
            // Unreachable with the four current constants; a new constant without its own case
            // would silently produce a steps request.
            default:
                return new FitnessStepsRequest(start, end, activity);
        }
    }
}

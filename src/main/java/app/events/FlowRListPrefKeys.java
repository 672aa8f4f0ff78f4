/*
 * Holds only the fragment name string for this list settings screen.
 */
package app.events;

public class FlowRListPrefKeys {

    public static final String FRAGMENT_NAME = "FlowRListPrefFragment";

}

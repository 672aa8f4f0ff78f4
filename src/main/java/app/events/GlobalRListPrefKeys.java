/*
 * Holds this list screen's fragment name and the key of its globals list.
 */
package app.events;

public class GlobalRListPrefKeys {

    public static final String FRAGMENT_NAME = "GlobalRListPrefFragment";

    public static final String GLOBALS_LIST = "globals_list";
}

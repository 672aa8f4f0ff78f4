/*
 * Holds this list screen's fragment name and the key for its viewgroup items.
 */
package app.events;

public class ModuleRListPrefKeys {

    public static final String FRAGMENT_NAME = "ModuleRListPrefFragment";

    public static final String VIEWGROUP_ITEMS = "viewgroup_items";

}

/*
 * Holds a single constant, HASH_MAP, the only value this type can take.
 */
package app.view;

/** Where a cached view is kept (app.view.Cache). */
public enum CacheType {
    HASH_MAP
}

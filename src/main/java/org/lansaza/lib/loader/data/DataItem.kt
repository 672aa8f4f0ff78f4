/*
 * Marker interface with no members, implemented by AdSlot and PickStorageEntry.
 */
package org.lansaza.lib.loader.data

interface DataItem

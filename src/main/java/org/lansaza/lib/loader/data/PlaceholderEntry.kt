/*
 * List item with no data, used only as a type marker.
 */
package org.lansaza.lib.loader.data

class PlaceholderEntry : DataItem

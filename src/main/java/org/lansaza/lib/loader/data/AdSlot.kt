/*
 * A DataItem holding only an adIndex, which defaults to zero.
 */
package org.lansaza.lib.loader.data

class AdSlot(val adIndex: Int = 0) : DataItem

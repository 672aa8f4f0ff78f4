/*
 * Wraps a list of packs as a data item that is equal when the lists are equal.
 */
package org.lansaza.lib.loader.data

class PackList(val packs: List<DataPack>) : DataItem {

    override fun equals(other: Any?): Boolean {
        return (other as? PackList)?.packs == packs
    }

    override fun hashCode(): Int {
        return packs.hashCode()
    }

}

/*
 * Sealed keys for image filters; one object names the ML Kit filter.
 */
package org.lansaza.filter

public sealed class FilterKey {

    public object MlKitFilterKey : FilterKey()

}

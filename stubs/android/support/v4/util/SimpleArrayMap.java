// Stand-in for the old support library's SimpleArrayMap (material-dialogs 0.9.x keeps its
// typefaces in one): androidx.collection's map under the old name.
package android.support.v4.util;

public class SimpleArrayMap<K, V> extends androidx.collection.SimpleArrayMap<K, V> {
}

package hilt;

import dagger.hilt.internal.aggregatedroot.AggregatedRoot;
import dagger.hilt.android.HiltAndroidApp;

/**
 * Hilt aggregation record naming WpApp in org.lansaza.wallpaper as the HiltAndroidApp root.
 */
@AggregatedRoot(originatingRoot = "org.lansaza.wallpaper.WpApp", originatingRootPackage = "org.lansaza.wallpaper", originatingRootSimpleNames = "WpApp", root = "org.lansaza.wallpaper.WpApp", rootAnnotation = HiltAndroidApp.class, rootPackage = "org.lansaza.wallpaper", rootSimpleNames = "WpApp")
public class HiltRoot {
}

/*
 * Composes KustomTheme inside a ComposeView hosted by a Robolectric activity, with content that
 * captures the app colors and Material colors in effect inside the theme. Composition runs only
 * once the main looper idles; the captured palettes are then compared by their ARGB values.
 */
package org.lansaza.lib.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.activity.ComponentActivity;
import androidx.compose.material.Colors;
import androidx.compose.material.MaterialTheme;
import androidx.compose.ui.platform.ComposeView;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.variants.AppVariant;
import org.lansaza.lib.options.Theme;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * KustomTheme composed in a ComposeView, called the way the Compose compiler compiles it (the
 * composer and the $changed/$default masks last): the light theme of the data variant provides
 * the light green palette, both as the app colors and as Material's colors.
 */
@RunWith(RobolectricTestRunner.class)
public class KustomThemeTest {

    /** The ARGB of a Compose Color's packed sRGB value, read through its compiled getter. */
    private static int argb(Object holder, String getter) throws Exception {
        // The getter is found by its JVM name as given and returns the color as a long; the
        // unsigned shift by 32 and the int cast keep only the upper 32 bits, where the ARGB of an
        // sRGB color sits.
        long value = (long) holder.getClass().getMethod(getter).invoke(holder);
        return (int) (value >>> 32);
    }

    @Test
    public void lightDataVariantGetsTheLightGreenPalette() throws Exception {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        ComposeView view = new ComposeView(activity);
        activity.setContentView(view);
        // One-element arrays let the composable lambdas store results that the test reads after
        // composition.
        AppColors[] appColors = new AppColors[1];
        Colors[] materialColors = new Colors[1];
        view.setContent((composer, changed) -> {
            // inner is the composer inside the theme, so colors read with it are the ones the
            // theme provides.
            AppThemeKtKt.KustomTheme(Theme.LIGHT_NEW, AppVariant.Companion.getDataVariant(), (inner, innerChanged) -> {
                appColors[0] = AppTheme.INSTANCE.getColors(inner, 0);
                materialColors[0] = MaterialTheme.INSTANCE.getColors(inner, 0);
                return Unit.INSTANCE;
            }, composer, 0, 0);
            return Unit.INSTANCE;
        });
        // Composition is scheduled on the main looper; idling it runs the content and fills both
        // arrays.
        ShadowLooper.idleMainLooper();

        assertEquals(0xFF0F6345, argb(appColors[0], "getPrimary-0d7_KjU"));
        assertEquals(0xFFFFFFFF, argb(appColors[0], "getSurface-0d7_KjU"));
        assertEquals(0xFF000000, argb(appColors[0], "getTextPrimary-0d7_KjU"));
        // Material's colors must report light and share the app palette's primary value.
        assertTrue(materialColors[0].isLight());
        assertEquals(0xFF0F6345, argb(materialColors[0], "getPrimary-0d7_KjU"));
    }
}

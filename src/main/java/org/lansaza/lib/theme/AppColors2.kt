/*
 * Defines a fixed palette of Compose colors as read-only properties of one singleton object: dark
 * neutrals, light neutrals, translucent white and black overlays, then five-entry accent sets.
 * Each Long is read as 0xAARRGGBB, so the top byte sets opacity.
 */
package org.lansaza.lib.theme

import androidx.compose.ui.graphics.Color

/**
 * Silences compiler warnings for entries that nothing references.
 */
@Suppress("unused")
object AppColors2 {

    val Color1 = Color(0xFF16171D)
    val Color2 = Color(0xFF21222B)
    val Color3 = Color(0xFF282A33)
    val Color4 = Color(0xFF32343E)
    val Color5 = Color(0xFF3C3E48)
    val Color6 = Color(0xFF474854)
    /**
     * Holds the same value as Color5, just as Color15 does for Color8; each is its own property,
     * so changing one leaves the other as it was.
     */
    val Color7 = Color(0xFF3C3E48)
    val Color8 = Color(0xFFFFFFFF)
    val Color9 = Color(0xFFF8F8FA)
    val Color10 = Color(0xFFF0F1F5)
    val Color11 = Color(0xFFE6E7ED)
    val Color12 = Color(0xFFDCDEE5)
    val Color13 = Color(0xFFD5D6DE)
    val Color14 = Color(0xFFCBCDD6)
    val Color15 = Color(0xFFFFFFFF)
    /**
     * From here on only the alpha byte falls, e.g. 0xB2 is 178 of 255, about 70% opacity.
     */
    val Color16 = Color(0xB2FFFFFF)
    val Color17 = Color(0x7FFFFFFF)
    val Color18 = Color(0x1EFFFFFF)
    val Color19 = Color(0x33FFFFFF)
    val Color20 = Color(0x14FFFFFF)
    val Color21 = Color(0x0DFFFFFF)
    val Color22 = Color(0x03FFFFFF)
    val Color23 = Color(0xFF000000)
    val Color24 = Color(0xE6000000)
    val Color25 = Color(0x8C000000)
    val Color26 = Color(0x7F000000)
    val Color27 = Color(0x4D000000)
    val Color28 = Color(0x33000000)
    val Color29 = Color(0x1F000000)
    val Color30 = Color(0x14000000)
    val Color31 = Color(0x0D000000)
    val Color32 = Color(0x03000000)
    /**
     * Each accent set gives three opaque shades, then its 0x4D (about 30%) and 0x1A (about 10%)
     * alpha forms.
     */
    val Color33 = Color(0xFF48A4FF)
    val Color34 = Color(0xFF0B70D5)
    val Color35 = Color(0xFF89C4FF)
    val Color36 = Color(0x4D46A2FF)
    val Color37 = Color(0x1A46A2FF)
    val Color38 = Color(0xFFED4852)
    val Color39 = Color(0xFFE51623)
    val Color40 = Color(0xFFF3898F)
    val Color41 = Color(0x4DED4852)
    val Color42 = Color(0x1AED4852)
    val Color43 = Color(0xFFEE8026)
    val Color44 = Color(0xFFD06610)
    val Color45 = Color(0xFFF19850)
    val Color46 = Color(0x4DEE8026)
    val Color47 = Color(0x1AEE8026)
    val Color48 = Color(0xFF72BF72)
    val Color49 = Color(0xFF0F6345)
    val Color50 = Color(0xFF7CCD7C)
    val Color51 = Color(0x4D5FAD5F)
    val Color52 = Color(0x1A5FAD5F)
    val Color53 = Color(0xFFF87D7D)
    val Color54 = Color(0xFFFC5D53)
    val Color55 = Color(0xFF51BB55)
}

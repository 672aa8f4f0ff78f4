/*
 * Supplies a custom icon font to Android-Iconics. The Icon enum lists the glyphs, and each icon's
 * name begins with the "kst" mapping prefix. The name-to-character map is built lazily from the
 * enum, and getTypeface loads the font asset once, then reuses the cached Typeface.
 */
package org.lansaza.lib.icons

import android.content.Context
import android.graphics.Typeface
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.ITypeface
import java.util.LinkedList

/**
 * A font to be used in combination with the Android-Iconics library
 */
object KTypeface : ITypeface {

    /**
     * Loaded from the assets folder under "iconics/", as built in getTypeface.
     */
    private const val fontFileName = "kustom-font-v1.0.0.ttf"

    /**
     * Stays null until the first successful asset load.
     */
    private var cachedTypeface: Typeface? = null

    /* All available icons */
    enum class Icon constructor(internal var character: Char) : IIcon {
        /**
         * The only glyph, drawn from character 'K' of the font.
         */
        kst_logo('K');

        override fun getCharacter(): Char {
            return character
        }

        override fun getFormattedName(): String {
            // For kst_logo this yields "{kst_logo}".
            return "{$name}"
        }

        override fun getName(): String {
            return name
        }

        override fun getTypeface(): ITypeface {
            return KTypeface
        }
    }

    /* The current character mapping */
    private val characterMap by lazy {
        // Maps each enum name to its glyph character; it is built on the first call to
        // getIconCount or getCharacters.
        HashMap<String, Char>().apply {
            Icon.values().forEach {
                put(it.name, it.character)
            }
        }
    }

    /** {@inheritDoc} */
    override fun getMappingPrefix(): String {
        return "kst"
    }

    /** {@inheritDoc} */
    override fun getFontName(): String {
        return "Sample Icons"
    }

    /** {@inheritDoc} */
    override fun getVersion(): String {
        return "1.0.0"
    }

    /** {@inheritDoc} */
    override fun getIconCount(): Int {
        // Equals the number of enum constants, currently 1.
        return characterMap.size
    }

    /** {@inheritDoc} */
    override fun getIcons(): MutableCollection<String> {
        // A fresh list is built on each call, in enum declaration order.
        return LinkedList<String>().apply {
            Icon.values().forEach {
                add(it.name)
            }
        }
    }

    /** {@inheritDoc} */
    override fun getCharacters(): HashMap<String, Char> {
        return characterMap
    }

    /** {@inheritDoc} */
    override fun getAuthor(): String {
        return "Sample Labs"
    }

    /** {@inheritDoc} */
    override fun getUrl(): String {
        return "https://sample.example/"
    }

    /** {@inheritDoc} */
    override fun getDescription(): String {
        return "Sample Icon Fonts"
    }

    /** {@inheritDoc} */
    override fun getLicense(): String {
        return "Sample License"
    }

    /** {@inheritDoc} */
    override fun getLicenseUrl(): String {
        return "https://sample.example/license"
    }

    /** {@inheritDoc} */
    override fun getIcon(key: String): IIcon {
        // Icon.valueOf throws IllegalArgumentException for a key that matches no enum constant.
        return Icon.valueOf(key)
    }

    /** {@inheritDoc} */
    override fun getTypeface(context: Context): Typeface {
        // A failed load returns Typeface.DEFAULT without caching it, so the next call tries the
        // asset again.
        if (cachedTypeface == null) {
            try {
                cachedTypeface = Typeface.createFromAsset(context.assets, "iconics/" + fontFileName)
            } catch (e: Exception) {
                return Typeface.DEFAULT
            }
        }
        return cachedTypeface!!
    }

}

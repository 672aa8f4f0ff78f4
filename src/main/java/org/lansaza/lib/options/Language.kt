/*
 * Maps each selectable language to a java.util.Locale and builds the name shown for it. AUTO reads
 * the default locale on every access, while every other constant stores a Locale created once with
 * the enum. label derives the text from the constant's own name, except for the two Portuguese
 * entries, which return fixed strings. The context argument is never read, so labels do not change
 * with the app's language.
 */
package org.lansaza.lib.options

import android.annotation.SuppressLint
import android.content.Context
import org.lansaza.lib.extensions.capitalizeWords
import org.lansaza.lib.utils.Labeled
import java.util.Locale

/**
 * The languages that can be selected, each with its own locale.
 */
enum class Language : Labeled {

    /**
     * AUTO overrides with a getter rather than a stored value, so a later change of the default
     * locale is seen on the next read.
     */
    AUTO {
        @get:SuppressLint("ConstantLocale")
        override val locale: Locale
            get() = Locale.getDefault()
    },
    ENGLISH {
        override val locale: Locale = Locale.US
    },
    ARMENIAN {
        override val locale: Locale = Locale("hy", "AM")
    },
    BULGARIAN {
        override val locale: Locale = Locale("bg", "BG")
    },
    CATALAN {
        override val locale: Locale = Locale("ca", "ES-CT")
    },
    CHINESE {
        override val locale: Locale = Locale.SIMPLIFIED_CHINESE
    },
    CHINESE_TRADITIONAL {
        override val locale: Locale = Locale.TRADITIONAL_CHINESE
    },
    CZECH {
        override val locale: Locale = Locale("cs", "CZ")
    },
    DUTCH {
        override val locale: Locale = Locale("nl", "NL")
    },
    FRENCH {
        override val locale: Locale = Locale.FRANCE
    },
    GERMAN {
        override val locale: Locale = Locale.GERMANY
    },
    HEBREW {
        override val locale: Locale = Locale("he", "IL")
    },
    HINDI {
        override val locale: Locale = Locale("hi", "IN")
    },
    HUNGARIAN {
        override val locale: Locale = Locale("hu", "HU")
    },
    INDONESIAN {
        // "in" is the older ISO code for Indonesian, which java.util.Locale still uses.
        override val locale: Locale = Locale("in", "ID")
    },
    ITALIAN {
        override val locale: Locale = Locale.ITALY
    },
    JAPANESE {
        override val locale: Locale = Locale.JAPAN
    },
    KOREAN {
        override val locale: Locale = Locale("ko", "KR")
    },
    LATVIAN {
        override val locale: Locale = Locale("lv", "LV")
    },
    LITHUANIAN {
        override val locale: Locale = Locale("lt", "LT")
    },
    NORWEGIAN {
        override val locale: Locale = Locale("no", "NO")
    },
    PERSIAN {
        override val locale: Locale = Locale("fa", "IR")
    },
    POLISH {
        override val locale: Locale = Locale("pl", "PL")
    },
    PORTOGUESE {
        override val locale: Locale = Locale("pt", "PT")
    },
    PORTOGUESE_BRAZIL {
        override val locale: Locale = Locale("pt", "BR")
    },
    ROMANIAN {
        override val locale: Locale = Locale("ro", "RO")
    },
    RUSSIAN {
        override val locale: Locale = Locale("ru", "RU")
    },
    SLOVAK {
        override val locale: Locale = Locale("sk", "SK")
    },
    SPANISH {
        override val locale: Locale = Locale("es", "ES")
    },
    SWEDISH {
        override val locale: Locale = Locale("sv", "SE")
    },
    TURKISH {
        override val locale: Locale = Locale("tr", "TR")
    },
    UKRAINIAN {
        override val locale: Locale = Locale("uk", "UA")
    },
    VIETNAMESE {
        override val locale: Locale = Locale("vi", "VN")
    };

    /**
     * Every constant must supply this, either as a stored value or, like AUTO, as a getter.
     */
    abstract val locale: Locale

    @SuppressLint("DefaultLocale")
    override fun label(context: Context): String {
        // buildString with a single append just returns that one string.
        return buildString {
            append(
                when (this@Language) {
                    // These two constants skip the name-derived text, so their label does not come
                    // from the spelling of the constant names.
                    PORTOGUESE -> "Portuguese \uD83C\uDDF5\uD83C\uDDF9"
                    // All other constants take the name, lowercase it and replace underscores with
                    // spaces before calling capitalizeWords, e.g. CHINESE_TRADITIONAL becomes
                    // "chinese traditional".
                    PORTOGUESE_BRAZIL -> "Portuguese (Brazil) \uD83C\uDDE7\uD83C\uDDF7"
                    else -> capitalizeWords(
                        this@Language.toString().lowercase().replace("_", " ")
                    )
                }
            )
        }
    }
}

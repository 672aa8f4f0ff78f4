/*
 * Classifies text by writing system and pulls numbers out of it. detectTextType walks the string
 * one code point at a time. It maps each letter's Unicode script through UnicodeTextType.of and
 * counts letters per type. It then returns the type with the most letters, after first folding Han
 * counts into Japanese when kana are present. numericValue is independent of the rest and reads
 * the first decimal number it finds.
 */
package org.lansaza.lib.extensions

/**
 * The writing system a text is mostly written in, as told by [detectTextType] (shown by
 * $tc(type, ...)$).
 */
enum class UnicodeTextType {
    LATIN,
    CYRILLIC,
    GREEK,
    ARMENIAN,
    GEORGIAN,
    HEBREW,
    ARABIC,
    DEVANAGARI,
    BENGALI,
    TAMIL,
    THAI,
    CHINESE,
    JAPANESE,
    KOREAN,
    NUMBER,
    /**
     * Letters of any script that of does not list all count together as OTHER, so a text mostly in
     * such scripts is OTHER.
     */
    OTHER,
    NONE;

    companion object {
        /** The type of the letters of [script]; OTHER for a script without a type of its own. */
        fun of(script: Character.UnicodeScript): UnicodeTextType = when (script) {
            Character.UnicodeScript.LATIN -> LATIN
            Character.UnicodeScript.CYRILLIC -> CYRILLIC
            Character.UnicodeScript.GREEK -> GREEK
            Character.UnicodeScript.ARMENIAN -> ARMENIAN
            Character.UnicodeScript.GEORGIAN -> GEORGIAN
            Character.UnicodeScript.HEBREW -> HEBREW
            Character.UnicodeScript.ARABIC -> ARABIC
            Character.UnicodeScript.DEVANAGARI -> DEVANAGARI
            Character.UnicodeScript.BENGALI -> BENGALI
            Character.UnicodeScript.TAMIL -> TAMIL
            Character.UnicodeScript.THAI -> THAI
            Character.UnicodeScript.HAN -> CHINESE
            // Hiragana and katakana share one count. Han letters stay CHINESE unless
            // detectTextType later merges them into this count.
            Character.UnicodeScript.HIRAGANA, Character.UnicodeScript.KATAKANA -> JAPANESE
            Character.UnicodeScript.HANGUL -> KOREAN
            else -> OTHER
        }
    }
}

/**
 * The writing system most letters of this text belong to ("Это лучшее" gives CYRILLIC); a text
 * with Chinese characters and any kana is JAPANESE. A text without letters gives NUMBER when it
 * has digits, NONE otherwise.
 */
fun String.detectTextType(): UnicodeTextType {
    val counts = HashMap<UnicodeTextType, Int>()
    var hasDigits = false
    var i = 0
    while (i < length) {
        // codePointAt together with charCount steps over a surrogate pair as one character, so a
        // letter outside the BMP, such as many Han ideographs, counts once.
        val cp = codePointAt(i)
        if (Character.isLetter(cp)) {
            val type = UnicodeTextType.of(Character.UnicodeScript.of(cp))
            counts[type] = (counts[type] ?: 0) + 1
        } else if (Character.isDigit(cp)) {
            hasDigits = true
        }
        i += Character.charCount(cp)
    }
    if (counts.isEmpty()) {
        return if (hasDigits) UnicodeTextType.NUMBER else UnicodeTextType.NONE
    }
    if (counts.containsKey(UnicodeTextType.JAPANESE)) {
        // Kanji are Han characters: any kana beside them makes the text Japanese
        val cjk = (counts.remove(UnicodeTextType.CHINESE) ?: 0) + counts[UnicodeTextType.JAPANESE]!!
        // For example, 3 Han letters and 1 kana remove CHINESE and set JAPANESE to 4, which then
        // outweighs, say, 2 Latin letters.
        counts[UnicodeTextType.JAPANESE] = cjk
    }
    // counts is never empty here, so maxBy cannot throw. On a tie, the first maximum in the
    // HashMap's iteration order wins, not the first type met in the text.
    return counts.maxBy { it.value }.key
}

/**
 * The first number written in this text ("afoo2" gives 2.0, "-1.5 kg" gives -1.5), or null when it
 * has none.
 */
fun String.numericValue(): Double? =
    Regex("-?\\d+(\\.\\d+)?").find(this)?.value?.toDoubleOrNull()

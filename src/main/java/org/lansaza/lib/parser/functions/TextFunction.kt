/*
 * Implements the "tc" text function, which turns one text into another value according to a mode
 * keyword. evaluate reads the mode and then the text from the argument iterator, and picks a
 * branch by comparing the mode with the companion constants, ignoring case. Each branch then reads
 * its own further arguments from the same iterator, in a fixed order. Case changes and ordinals
 * take their locale or language from the ParserState, while nfmt reads LocaleSettings through the
 * app context. Running out of arguments and any other exception both surface as FunctionException;
 * the init block registers the declared arguments and the help examples.
 */
package org.lansaza.lib.parser.functions

import android.text.Html
import cf.R
import com.jayway.jsonpath.JsonPath
import java.net.URLEncoder
import java.util.EnumSet
import java.util.Locale
import org.apache.commons.lang3.StringUtils
import org.lansaza.config.LocaleSettings
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.ContentBroker
import org.lansaza.lib.extensions.UnicodeTextType
import org.lansaza.lib.extensions.detectTextType
import org.lansaza.lib.extensions.numericValue
import org.lansaza.lib.extensions.readJsonPath
import org.lansaza.lib.parser.ParserState
import org.lansaza.lib.utils.StringUtils as StringCaseUtils
import org.lansaza.time.text.LocalizedTextFormatter
import org.lansaza.time.text.RomanNumerals

class TextFunction : DocumentedFunction(
    "tc",
    R.string.function_text_title,
    R.string.function_text_desc,
    2,
    4
) {

    /**
     * The mode and text are always read first, so every branch sees the iterator positioned after
     * them; a branch that calls next() past the end raises NoSuchElementException, which the outer
     * catch reports as a wrong argument count.
     */
    override fun evaluate(arguments: Iterator<Any>, state: ParserState): Any {
        try {
            val mode = parseACIIArgument(arguments)
            val string = nextDisplayString(arguments)
            // Starts as the input text, so a branch that assigns nothing (lpad or rpad with an
            // empty pad string) returns the text unchanged.
            var result: Any = string
            if (mode.equals(REG_MODE, ignoreCase = true)) {
                val pattern = arguments.next().toString()
                val replacement = arguments.next().toString()
                // The regex replacement is delegated to the CONTENT broker taken from the state's
                // broker provider, as in the example ("Foobar one", "o+", X).
                val cb = state.brokerProvider.getBroker(BrokerType.CONTENT) as ContentBroker
                result = cb.replaceRegex(string, pattern, replacement)
            } else if (mode.equals(SPLIT_MODE, ignoreCase = true)) {
                val sep = arguments.next().toString()
                val item = if (arguments.hasNext()) nextInt(arguments) else 0
                // commons-lang split treats every character of sep as a separator and drops empty
                // tokens, so "SuperXOneXZed" with "X" gives [Super, One, Zed] and item 1 yields
                // "One"; the index defaults to 0, and an index past the end yields "".
                val split = StringUtils.split(string, sep)
                result = if (split == null || item >= split.size) "" else split[item]
            } else if (mode.equals(LOW_MODE, ignoreCase = true)) {
                result = string.lowercase(state.localeConfig.locale)
            } else if (mode.equals(UP_MODE, ignoreCase = true)) {
                result = string.uppercase(state.localeConfig.locale)
            } else if (mode.equals(CAP_MODE, ignoreCase = true)) {
                result = StringCaseUtils.capitalizeWords(string)
            } else if (mode.equals(HTML_MODE, ignoreCase = true)) {
                result = Html.fromHtml(string).toString()
            } else if (mode.equals(COUNT_MODE, ignoreCase = true)) {
                // The substring to count is the next argument, so "To be or not to be" with "be"
                // gives 2.
                result = StringUtils.countMatches(string, parseACIIArgument(arguments))
            } else if (mode.equals(URL_MODE, ignoreCase = true)) {
                // The charset name defaults to "utf-8" when no third argument is given.
                val encode = if (arguments.hasNext()) parseACIIArgument(arguments) else "utf-8"
                result = URLEncoder.encode(string, encode)
            } else if (mode.equals(FMT_MODE, ignoreCase = true)) {
                // Every remaining argument becomes a format argument, so ("Padded number '%05d'…",
                // 3, foo) fills %05d with 3 and %5s with foo.
                val args = ArrayList<Any>()
                while (arguments.hasNext()) {
                    args.add(arguments.next())
                }
                result = String.format(string, *args.toTypedArray<Any>())
            } else if (mode.equals(CUT_MODE, ignoreCase = true) || mode.equals(ELL_MODE, ignoreCase = true)) {
                // With a length, the cut is substring(start, start + length), so "sOme tExT", 2, 5
                // gives "me tE". With only one number, a negative value keeps the tail ("xT" for
                // -2) and a positive one keeps the head ("sOme" for 4).
                val start = nextInt(arguments)
                var sub: String? = if (arguments.hasNext()) {
                    StringUtils.substring(string, start, start + nextInt(arguments))
                } else {
                    if (start < 0) {
                        StringUtils.substring(string, start)
                    } else {
                        StringUtils.substring(string, 0, start)
                    }
                }
                // The ellipsis is appended only when text was actually removed and something is
                // left, so ell on "sOme tExT" with 4 gives "sOme...".
                if (mode.equals(ELL_MODE, ignoreCase = true) && string.length > sub!!.length && sub.length > 0) {
                    sub = "$sub..."
                }
                result = sub!!
            } else if (mode.equals(UTF_MODE, ignoreCase = true)) {
                // The text is read as hexadecimal, so "201" decodes to 0x201 = 513, and the first
                // UTF-16 unit of that code point is returned as a one-character string.
                val code = Integer.decode("0x$string")!!
                result = "" + Character.toChars(code.toInt())[0]
            } else if (mode.equals(ORD_MODE, ignoreCase = true)) {
                result = LocalizedTextFormatter.ordinalSuffix2(state.localeConfig.languageCode, string.toInt())
            } else if (mode.equals(N2W_MODE, ignoreCase = true)) {
                result = LocalizedTextFormatter.numbersToText(state.localeConfig.languageCode, string)
            } else if (mode.equals(JSON_MODE, ignoreCase = true)) {
                // Checked explicitly so that a missing JSON path gives the same argument-count
                // message as the other modes.
                if (!arguments.hasNext()) {
                    throw FunctionException("Invalid number of arguments")
                }
                val path = arguments.next().toString()
                val document = JsonPath.parse(string)
                result = readJsonPath(document, path)
            } else if (mode.equals(ROMAN_MODE, ignoreCase = true)) {
                result = RomanNumerals.replaceDigitsWithRoman(string)
            } else if (mode.equals(LEN_MODE, ignoreCase = true)) {
                result = string.length
            } else if (mode.equals(LPAD_MODE, ignoreCase = true) || mode.equals(RPAD_MODE, ignoreCase = true)) {
                // The first extra argument is the target width and the second is the pad string,
                // so lpad on "5" with 10 and "0" gives "0000000005", and rpad gives "5000000000".
                val max = nextInt(arguments)
                val padStr = arguments.next().toString()
                if (padStr.isNotEmpty()) {
                    result = if (mode.equals(LPAD_MODE, ignoreCase = true)) {
                        StringUtils.leftPad(string, max, padStr)
                    } else {
                        StringUtils.rightPad(string, max, padStr)
                    }
                }
            } else if (mode.equals(NFMT_MODE, ignoreCase = true)) {
                val context = state.appContext
                val locale = LocaleSettings.getInstance(context).locale
                result = LocalizedTextFormatter.formatNumbers(locale, string)
            } else if (mode.equals(LINES_MODE, ignoreCase = true)) {
                // Trims control characters and spaces, not only whitespace
                result = string.trim { it <= ' ' }.split("\n").size
            } else if (mode.equals(TYPE_MODE, ignoreCase = true)) {
                // detectTextType runs on the trimmed text, and the enum value's name is returned
                // as a string.
                result = string.trim { it <= ' ' }.detectTextType().toString()
            } else if (mode.equals(NSORT_MODE, ignoreCase = true) || mode.equals(ASORT_MODE, ignoreCase = true)) {
                val isNSort = mode.equals(NSORT_MODE, ignoreCase = true)
                // The separator defaults to a single space, and the order keyword is lowercased
                // and defaults to ascending.
                val separator = if (arguments.hasNext()) nextDisplayString(arguments) ?: " " else " "
                val order = if (arguments.hasNext()) parseACIIArgument(arguments).lowercase(Locale.ROOT) else ASC_ORDER
                // Unlike split mode, this is Kotlin's literal split, so adjacent separators
                // produce empty items, which also take part in the sort.
                val stringList = string.split(separator!!)
                val sorted: List<String>
                if (isNSort) {
                    // Sort items by the number found in each of them
                    sorted = stringList
                        .map { Pair(it.numericValue(), it) }
                        .sortedBy { p -> p.first }
                        .map { p ->
                            p.second
                        }
                } else {
                    // Plain lexicographic ordering, so "cherry:apple:banana" becomes apple,
                    // banana, cherry, and desc reverses it to cherry:banana:apple.
                    sorted = stringList.sorted()
                }
                // Any order value other than desc or rand falls through to ascending, and rand
                // shuffles the already sorted list, so the result has no fixed order.
                result = if (order.equals(DESC_ORDER, ignoreCase = true)) {
                    sorted.reversed().joinToString(separator)
                } else if (order.equals(RAND_ORDER, ignoreCase = true)) {
                    sorted.shuffled().joinToString(separator)
                } else {
                    sorted.joinToString(separator)
                }
            } else {
                // An unknown mode is reported with the mode text; like every other exception
                // raised in the try, it then passes through the generic catch below.
                throw FunctionException("Invalid conversion mode: $mode")
            }
            return result
        } catch (e: NoSuchElementException) {
            throw FunctionException("Invalid number of arguments")
        } catch (e: Exception) {
            // Any other failure (bad number, bad charset, bad JSON, bad format string) is
            // rewrapped with only its message, so the original exception type is not passed on.
            throw FunctionException(e.message)
        }
    }

    override fun getIconRes(): Int {
        return R.drawable.ic_function_tc
    }

    companion object {
        /**
         * Mode keywords that evaluate compares against ignoring case, plus the asc, desc and rand
         * order words used by asort and nsort.
         */
        private val LINES_MODE = "lines"
        private val TYPE_MODE = "type"
        private val COUNT_MODE = "count"
        private val URL_MODE = "url"
        private val ASORT_MODE = "asort"
        private val NSORT_MODE = "nsort"
        private val JSON_MODE = "json"
        private val ASC_ORDER = "asc"
        private val DESC_ORDER = "desc"
        private val RAND_ORDER = "rand"
        private val LOW_MODE = "low"
        private val UP_MODE = "up"
        private val CAP_MODE = "cap"
        private val CUT_MODE = "cut"
        private val ELL_MODE = "ell"
        private val REG_MODE = "reg"
        private val UTF_MODE = "utf"
        private val LEN_MODE = "len"
        private val ORD_MODE = "ord"
        private val N2W_MODE = "n2w"
        private val LPAD_MODE = "lpad"
        private val RPAD_MODE = "rpad"
        private val HTML_MODE = "html"
        private val FMT_MODE = "fmt"
        private val NFMT_MODE = "nfmt"
        private val SPLIT_MODE = "split"
        private val ROMAN_MODE = "roman"
    }

    init {
        // Only the mode and text are declared as arguments; the extra values each mode needs are
        // read by position inside evaluate.
        addArgument(ArgType.OPTION, "mode", R.string.function_text_arg_mode, false)
        addArgument(ArgType.TEXT, "text", R.string.function_text_arg_text, false)

        addFunctionExample("low, \"sOme tExT\"", R.string.function_text_example_low)
        addFunctionExample("up, \"sOme tExT\"", R.string.function_text_example_up)
        addFunctionExample("cap, \"sOme tExT\"", R.string.function_text_example_cap)
        addFunctionExample("cut, \"sOme tExT\", 4", R.string.function_text_example_cut1)
        addFunctionExample("ell, \"sOme tExT\", 4", R.string.function_text_example_ell)
        addFunctionExample("cut, \"sOme tExT\", 2, 5", R.string.function_text_example_cut2)
        addFunctionExample("cut, \"sOme tExT\", -2", R.string.function_text_example_cut3)
        addFunctionExample(
            "count, \"To be or not to be\", be",
            R.string.function_text_example_count
        )
        addFunctionExample("utf, \"201\"", R.string.function_text_example_utf)
        addFunctionExample("len, \"sOme tExT\"", R.string.function_text_example_len)
        addFunctionExample("n2w, 42", R.string.function_text_example_n2w)
        addFunctionExample("ord, 1", R.string.function_text_example_ord)
        addFunctionExample("roman, \"Year 476?\"", R.string.function_text_example_roman)
        // Under the padding branch, the first value "5" is the text, 10 is the width and 0 is the
        // pad string.
        addFunctionExample("lpad, 5, 10, 0", R.string.function_text_example_lpad)
        addFunctionExample("rpad, 5, 10, 0", R.string.function_text_example_rpad)
        addRawExample(
            "\$tc(split, \"SuperXOneXZed\", \"X\", 1)$",
            R.string.function_text_example_split
        )
        addRawExample(
            "\$tc(reg, \"Foobar one\", \"o+\", X)$",
            R.string.function_text_example_reg
        )
        addFunctionExample(
            "html, \"<b>Four</b> is %gt; than 3\"",
            R.string.function_text_example_html
        )
        addFunctionExample(
            "url, \"an URL parameter with 'strange!' symbols\"",
            R.string.function_text_example_url
        )
        addFunctionExample(
            "fmt, \"Padded number '%05d' or text '%5s'\", 3, foo",
            R.string.function_text_example_fmt
        )
        addFunctionExample("nfmt, \"Total is 30000.12\"", R.string.function_text_example_nfmt)
        addFunctionExample("lines, \"This is\ntwo lines\"", R.string.function_text_example_lines)
        addFunctionExample("json, \"{'a':1,'b':2}\", \".a\"", R.string.function_text_example_json)
        addEnumExample(
            "\$tc(type, \"Это лучшее приложение в мире!\")$",
            R.string.function_text_example_type,
            EnumSet.allOf(
                UnicodeTextType::class.java
            )
        )
        addFunctionExample("asort, \"zebra apple banana\"", R.string.function_text_example_asort)
        addRawExample(
            "\$tc(asort, \"cherry:apple:banana\", \":\", \"desc\")$",
            R.string.function_text_example_asort_desc
        )
        addFunctionExample("nsort, \"3,1,2\", \",\"", R.string.function_text_example_nsort)
        // nsort orders items by the number found in each one, so zebra1, afoo2 and blabla3 come
        // out in that order; sortedBy is stable, so items with equal numbers keep their input
        // order.
        addRawExample(
            "\$tc(nsort, \"afoo2:blabla3:zebra1\", \":\")$",
            R.string.function_text_example_nsort_extract
        )
    }
}

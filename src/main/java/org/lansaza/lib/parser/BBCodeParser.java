/*
 * Turns BBCode-style markup such as "[b]..[/b]" or "[c=#FF0000]..[/c]" into Android styled text,
 * and also rewrites such markup into a normalized form while applying text filters to the plain
 * parts. A static registry maps each lowercase tag name to a BBCodeTag that styles a span and
 * describes itself for an editor with an icon, a name resource and an example. Both parseText and
 * toSpannable find the first opening tag and its matching close. They recurse into the enclosed
 * text and into the rest of the string, then join the pieces. Tags that take a value first read it
 * as a literal, then fall back to resolving a global variable of that name in the render context.
 */
package org.lansaza.lib.parser;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.FontManager;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.utils.MathUtils;
import org.lansaza.lib.utils.UnitHelper;

import resources.R;

public class BBCodeParser {

    /**
     * Group 1 is the tag name, which may not contain '/', ']' or '='. Group 3 is the optional
     * value after '='. For example "[c=#FF0000]" gives "c" and "#FF0000". A closing tag such as
     * "[/c]" never matches, because the name cannot start with '/'.
     */
    private static final Pattern tagPattern = Pattern.compile("\\[([^/\\]=]+)(=([^\\]]+))?\\]");
    /**
     * Keyed by lowercase tag name and filled once in the static block, so parseText and
     * toSpannable look entries up with the lowercased name.
     */
    private static final HashMap<String, BBCodeTag> tags = new HashMap<>();

    static {
        // In each entry, format(content, value) puts content in the '=' slot and value between the
        // tags. The value-less tags use only value, which is why their examples pass null as
        // content.
        tags.put("b", new BBCodeTag() {

            @Override
            public String format(String content, String value) {
                return String.format("[b]%s[/b]", value);
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_bold;
            }

            @Override
            public String getExample() {
                return format(null, "text");
            }

            @Override
            public int getNameRes() {
                return R.string.bbcode_bold;
            }

            @Override
            public boolean isSimpleTag() {
                return true;
            }

            @Override
            void applyTo(KContext ctx, SpannableStringBuilder str, String value) {
                // The span covers the whole builder because the builder holds only the text
                // enclosed by this tag. The caller then appends it, and SpannableStringBuilder
                // keeps the span on the appended text.
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        });
        tags.put("i", new BBCodeTag() {

            @Override
            public String format(String content, String value) {
                return String.format("[i]%s[/i]", value);
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_italic;
            }

            @Override
            public String getExample() {
                return format(null, "text");
            }

            @Override
            public int getNameRes() {
                return R.string.bbcode_italic;
            }

            @Override
            public boolean isSimpleTag() {
                return true;
            }

            @Override
            void applyTo(KContext ctx, SpannableStringBuilder str, String value) {
                str.setSpan(new StyleSpan(Typeface.ITALIC), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        });
        tags.put("u", new BBCodeTag() {

            @Override
            public String format(String content, String value) {
                return String.format("[u]%s[/u]", value);
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_underline;
            }

            @Override
            public String getExample() {
                return format(null, "text");
            }

            @Override
            public int getNameRes() {
                return R.string.bbcode_underline;
            }

            @Override
            public boolean isSimpleTag() {
                return true;
            }

            @Override
            void applyTo(KContext ctx, SpannableStringBuilder str, String value) {
                str.setSpan(new UnderlineSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        });
        tags.put("c", new BBCodeTag() {

            @Override
            public String format(String content, String value) {
                return String.format("[c=%s]%s[/c]", content, value);
            }

            @Override
            public GlobalType getValueType() {
                return GlobalType.COLOR;
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_paint;
            }

            @Override
            public String getExample() {
                return format("#FF0000", "text");
            }

            @Override
            public int getNameRes() {
                return R.string.bbcode_color;
            }

            // contentStr is the tag value as lowercased and trimmed by toSpannable, or an empty
            // string when the tag had no '='.
            @Override
            void applyTo(KContext ctx, SpannableStringBuilder str, String contentStr) {
                // UnitHelper.parseColor reports a bad literal with IllegalArgumentException, and
                // only that exception sends control to the global lookup. Any other exception
                // propagates to the caller.
                try {
                    int colorVal;
                    colorVal = UnitHelper.parseColor(contentStr);
                    str.setSpan(new ForegroundColorSpan(colorVal), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IllegalArgumentException ignored) {
                    // Not a color literal, try resolving it as a global variable
                    GlobalsContext globals = ctx.getGlobals();
                    // An empty value or a missing globals context ends here with no span. The
                    // global must also exist and resolve to a non-null value.
                    if (!TextUtils.isEmpty(contentStr) && globals != null) {
                        GlobalVar var = globals.findVar(contentStr);
                        if (var != null) {
                            Object varVal = var.resolveValue(ctx);
                            if (varVal != null) {
                                // If the global's text is not a color either, the text is left
                                // unstyled and the render does not fail.
                                try {
                                    int colorVal;
                                    colorVal = UnitHelper.parseColor(varVal.toString());
                                    str.setSpan(new ForegroundColorSpan(colorVal), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } catch (IllegalArgumentException ignored2) {
                                }
                            }
                        }
                    }
                }
            }
        });
        tags.put("bg", new BBCodeTag() {

            @Override
            public String format(String content, String value) {
                return String.format("[bg=%s]%s[/bg]", content, value);
            }

            @Override
            public GlobalType getValueType() {
                return GlobalType.COLOR;
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_color_fill;
            }

            @Override
            public String getExample() {
                return format("#FFFF00", "text");
            }

            @Override
            public int getNameRes() {
                return R.string.bbcode_bg;
            }

            @Override
            void applyTo(KContext ctx, SpannableStringBuilder str, String contentStr) {
                // Same lookup order as the color tag, but this paints the background: a literal
                // color first, then a global whose resolved text parses as a color, otherwise no
                // span.
                try {
                    int colorVal;
                    colorVal = UnitHelper.parseColor(contentStr);
                    str.setSpan(new BackgroundColorSpan(colorVal), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IllegalArgumentException ignored) {
                    GlobalsContext globals = ctx.getGlobals();
                    if (!TextUtils.isEmpty(contentStr) && globals != null) {
                        GlobalVar var = globals.findVar(contentStr);
                        if (var != null) {
                            Object varVal = var.resolveValue(ctx);
                            if (varVal != null) {
                                try {
                                    int colorVal;
                                    colorVal = UnitHelper.parseColor(varVal.toString());
                                    str.setSpan(new BackgroundColorSpan(colorVal), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } catch (IllegalArgumentException ignored2) {
                                }
                            }
                        }
                    }
                }
            }
        });
        tags.put("f", new BBCodeTag() {

            @Override
            public String format(String content, String value) {
                return String.format("[f=%s]%s[/f]", content, value);
            }

            @Override
            public GlobalType getValueType() {
                return GlobalType.FONT;
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_font;
            }

            @Override
            public String getExample() {
                return format("myfont", "text");
            }

            @Override
            public int getNameRes() {
                return R.string.bbcode_font;
            }

            @Override
            void applyTo(KContext ctx, SpannableStringBuilder str, String value) {
                // The render context's visualizer host serves as the FontManager that turns a
                // KFile into a Typeface.
                FontManager fontManager = ctx.getVisualizerHost();
                // A value in KFile form is loaded directly as a font file. This branch does not
                // return, so the global lookup below still runs and may set a second typeface span
                // over the same text.
                if (KFile.isKfileString(value)) {
                    Typeface face = fontManager.getTypeface(new KFile.Builder(value).build());
                    str.setSpan(new CustomTypefaceSpan(face), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                GlobalsContext globals = ctx.getGlobals();
                if (!TextUtils.isEmpty(value) && globals != null) {
                    GlobalVar var = globals.findVar(value);
                    // Unlike the color and size tags, the global must be declared with the FONT
                    // type, and its resolved value must itself be a KFile string.
                    if (var != null && var.getType() == GlobalType.FONT) {
                        Object varVal = var.resolveValue(ctx);
                        String fileStr = varVal != null ? varVal.toString() : "";
                        if (KFile.isKfileString(fileStr)) {
                            KFile file = new KFile.Builder(fileStr).build();
                            Typeface face = fontManager.getTypeface(file);
                            str.setSpan(new CustomTypefaceSpan(face), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        });
        tags.put("s", new BBCodeTag() {

            @Override
            public String format(String content, String value) {
                return String.format("[s=%s]%s[/s]", content, value);
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_size;
            }

            @Override
            public String getExample() {
                return format("1.2", "text");
            }

            @Override
            public int getNameRes() {
                return R.string.bbcode_size;
            }

            @Override
            public boolean isSimpleTag() {
                return true;
            }

            @Override
            void applyTo(KContext ctx, SpannableStringBuilder str, String value) {
                float size;
                // parseFloatOr is given 0 as fallback. So "[s=1.5]" yields a RelativeSizeSpan of
                // 1.5, while "[s=big]", "[s=0]" or "[s=-2]" all fall through to a global lookup
                // under that name.
                size = MathUtils.parseFloatOr(value, 0);
                if (size > 0) {
                    str.setSpan(new RelativeSizeSpan(size), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    GlobalsContext globals = ctx.getGlobals();
                    if (!TextUtils.isEmpty(value) && globals != null) {
                        GlobalVar var = globals.findVar(value);
                        if (var != null) {
                            Object varVal = var.resolveValue(ctx);
                            if (varVal != null) {
                                size = MathUtils.parseFloatOr(varVal.toString(), 0);
                                // A global whose value gives zero, a negative number or
                                // non-numeric text sets no span.
                                if (size > 0) {
                                    str.setSpan(new RelativeSizeSpan(size), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                }
            }
        });
        tags.put("x", new BBCodeTag() {

            @Override
            public String format(String content, String value) {
                return String.format("[x=%s]%s[/x]", content, value);
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_horizontal_align_center;
            }

            @Override
            public String getExample() {
                return format("0.5", "text");
            }

            @Override
            public int getNameRes() {
                return R.string.bbcode_xscale;
            }

            @Override
            void applyTo(KContext ctx, SpannableStringBuilder str, String value) {
                float size;
                // Same parsing as the size tag, but the factor scales glyph width only: "[x=0.5]"
                // squeezes the text to half width. Non-positive or unparsable values are taken as
                // a global name.
                size = MathUtils.parseFloatOr(value, 0);
                if (size > 0) {
                    str.setSpan(new ScaleXSpan(size), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    GlobalsContext globals = ctx.getGlobals();
                    if (!TextUtils.isEmpty(value) && globals != null) {
                        GlobalVar var = globals.findVar(value);
                        if (var != null) {
                            Object varVal = var.resolveValue(ctx);
                            if (varVal != null) {
                                size = MathUtils.parseFloatOr(varVal.toString(), 0);
                                if (size > 0) {
                                    str.setSpan(new ScaleXSpan(size), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                }
            }
        });
        tags.put("bl", new BBCodeTag() {

            // Positive radius blurs normally, negative radius uses a solid blur
            private void applyBlur(SpannableStringBuilder str, float radius) {
                // A zero radius adds no span. This also covers a global whose value parses to 0.
                if (radius != 0) {
                    BlurMaskFilter.Blur style;
                    if (radius > 0)
                        style = BlurMaskFilter.Blur.NORMAL;
                    else
                        style = BlurMaskFilter.Blur.SOLID;
                    // The sign only selects the style and the magnitude becomes the radius. So -3
                    // gives a SOLID blur of radius 3, and 5 gives a NORMAL blur of radius 5.
                    if (radius < 0)
                        radius = -radius;
                    str.setSpan(new MaskFilterSpan(new BlurMaskFilter(radius, style)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            @Override
            public String format(String content, String value) {
                return String.format("[bl=%s]%s[/bl]", content, value);
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_blur;
            }

            @Override
            public String getExample() {
                return format("5", "text");
            }

            @Override
            public int getNameRes() {
                return R.string.bbcode_blur;
            }

            @Override
            public boolean isSimpleTag() {
                return false;
            }

            @Override
            void applyTo(KContext ctx, SpannableStringBuilder str, String value) {
                float size;
                size = MathUtils.parseFloatOr(value, 0);
                // Unlike size and scale, negative literals are used directly because they select
                // the solid style. Only 0, including an unparsable value, goes to the global
                // lookup.
                if (size != 0) {
                    applyBlur(str, size);
                } else {
                    GlobalsContext globals = ctx.getGlobals();
                    if (!TextUtils.isEmpty(value) && globals != null) {
                        GlobalVar var = globals.findVar(value);
                        if (var != null) {
                            Object varVal = var.resolveValue(ctx);
                            if (varVal != null) {
                                size = MathUtils.parseFloatOr(varVal.toString(), 0);
                                // The global's value is passed even when it parses to 0; in that
                                // case applyBlur adds nothing.
                                applyBlur(str, size);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Normalizes markup instead of styling it. A known, closed tag is re-emitted with a lowercase
     * name and a lowercased, trimmed value around its recursively processed content. A tag whose
     * content comes out empty is dropped. Everything else, including the text of unknown or
     * unclosed tags, passes through TextFilter.apply. For example "[B=X ]hi[/B]" gives "[b=x]",
     * then the filtered "hi", then "[/b]". A null input yields an empty string.
     */
    public static String parseText(@Nullable String str, EnumSet<TextFilter> filters, Locale locale) {
        StringBuilder sb = new StringBuilder();
        if (str == null) {
            return sb.toString();
        }
        // Each call handles only the first opening tag. The text before it is filtered here, and
        // everything after it goes through recursive calls, so recursion depth grows with the
        // number of tags.
        Matcher m = tagPattern.matcher(str);
        if (m.find()) {
            String tag = "";
            if (m.group(1) != null) {
                tag = m.group(1).trim();
            }
            sb.append(TextFilter.apply(filters, str.substring(0, m.start()), locale));

            String endTag = "[/" + tag + "]";
            // The closing tag is searched from the end of the opening tag with the name's original
            // case, so "[B]..[/b]" is left as literal text, and the first matching close pairs
            // with this open. Nested same-name tags therefore close early.
            int endPos = str.indexOf(endTag, m.end());
            String tagLower = tag.toLowerCase();
            // An unknown name or a missing close keeps just the opening tag as literal, filtered
            // text, and scanning resumes right after it. Its content and any later close tag are
            // then handled as ordinary text.
            if (endPos < 0 || !tags.containsKey(tagLower)) {
                int posEnd = m.end();
                if (posEnd > str.length()) {
                    posEnd = str.length();
                }
                sb.append(TextFilter.apply(filters, str.substring(m.start(), posEnd), locale));
                sb.append(parseText(str.substring(posEnd), filters, locale));
            } else {
                int posStart = m.end();
                if (posStart > endPos) {
                    posStart = endPos;

                }
                if (posStart > str.length()) {
                    posStart = str.length() - 1;
                }
                // The inner text is processed before the tag is emitted, so nested tags of other
                // names, as in "[b][i]x[/i][/b]", are normalized and filtered first.
                String text = parseText(str.substring(posStart, endPos), filters, locale);
                // Emptiness is judged on the processed content, so a tag whose content comes out
                // empty disappears along with its tag text.
                if (!StringUtils.isEmpty(text)) {
                    sb.append("[");
                    sb.append(tagLower);
                    if (m.group(3) != null) {
                        String value = m.group(3).toLowerCase().trim();
                        sb.append("=");
                        sb.append(value);
                    }
                    sb.append("]");
                    sb.append(text);
                    sb.append("[/").append(tagLower).append("]");
                }
                // Resumes after the close tag; when the close tag ends the string, nothing more is
                // appended.
                posStart = endPos + endTag.length();
                if (posStart < str.length()) {
                    sb.append(parseText(str.substring(posStart), filters, locale));
                }
            }
        } else {
            sb.append(TextFilter.apply(filters, str, locale));
        }
        return sb.toString();
    }

    /**
     * Returns the values view of the static map, in HashMap order rather than registration order.
     * Removing an element through this view would also remove it from the registry.
     */
    public static Collection<BBCodeTag> getTags() {
        return tags.values();
    }

    /**
     * Builds the styled counterpart of parseText's output with the same scan and pairing rules.
     * Each known, closed tag styles its recursively built content through applyTo, and only that
     * content is appended, so the tag text itself disappears. Unknown or unclosed tags stay as
     * literal text. There is no null check here, so str must not be null.
     */
    public static SpannableStringBuilder toSpannable(KContext ctx, String str) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        Matcher m = tagPattern.matcher(str);
        if (m.find()) {
            String tag = "";
            if (m.group(1) != null) {
                tag = m.group(1).trim();
            }
            // Text before the first tag is copied as is; toSpannable applies no TextFilter.
            sb.append(str.substring(0, m.start()));

            String endTag = "[/" + tag + "]";
            int endPos = str.indexOf(endTag, m.end());
            String tagLower = tag.toLowerCase();
            if (endPos < 0 || !tags.containsKey(tagLower)) {
                int posEnd = m.end();
                if (posEnd > str.length()) {
                    posEnd = str.length();
                }
                sb.append(str.substring(m.start(), posEnd));
                sb.append(toSpannable(ctx, str.substring(posEnd)));
            } else {
                int posStart = m.end();
                if (posStart > endPos) {
                    posStart = endPos;

                }
                if (posStart > str.length()) {
                    posStart = str.length() - 1;
                }
                // Inner spans are set first, and the outer tag's span is then added over the same
                // range, so both styles apply. For example "[b][c=#FF0000]x[/c][/b]" renders bold
                // and red.
                SpannableStringBuilder text = toSpannable(ctx, str.substring(posStart, endPos));
                String value = "";
                if (!StringUtils.isEmpty(text)) {
                    if (m.group(3) != null) {
                        // The value reaches applyTo lowercased and trimmed, so global names and
                        // KFile strings are looked up in lowercase. Without '=', applyTo gets an
                        // empty string.
                        value = m.group(3).toLowerCase().trim();
                    }
                    // get returns non-null here because the branch condition above already checked
                    // containsKey for the same key.
                    tags.get(tagLower).applyTo(ctx, text, value);
                    sb.append(text);
                }
                // Text after the close tag is built separately, so this tag's span never extends
                // over it.
                posStart = endPos + endTag.length();
                if (posStart < str.length()) {
                    sb.append(toSpannable(ctx, str.substring(posStart)));
                }
            }
        } else {
            sb.append(str);
        }
        return sb;
    }

    /**
     * Makes a TypefaceSpan carry an actual Typeface object instead of a family name. The empty
     * family passed to super is not what applies the font, because both overridden hooks set the
     * typeface directly.
     */
    private static class CustomTypefaceSpan extends TypefaceSpan {

        private final Typeface typeface;

        public CustomTypefaceSpan(Typeface typeface) {
            super("");
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyTypeface(ds, typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypeface(paint, typeface);
        }

        /**
         * Keeps any bold or italic the surrounding text already had when the new typeface lacks
         * that style. For example, an old style of BOLD_ITALIC (3) over a NORMAL font gives fake =
         * 3 & ~0 = 3, which turns on fake bold and a -0.25 skew. A bold font under bold text gives
         * fake = 0.
         */
        private static void applyTypeface(Paint paint, Typeface tf) {
            int oldStyle;
            Typeface old = paint.getTypeface();
            // A paint without a typeface counts as normal style (0), so nothing is faked.
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // Fake the styles that the new typeface does not provide itself
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }
            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(tf);
        }

    }

    /**
     * Describes one tag both for rendering, through applyTo, and for the editor, through its icon,
     * name resource, example and value type.
     */
    public static abstract class BBCodeTag {
        /**
         * The constructor is private, so only classes nested in BBCodeParser, such as the
         * anonymous registry entries, can extend it.
         */
        private BBCodeTag() {
        }

        /**
         * As the registered implementations show, contentStr is the value after '=' and value is
         * the enclosed text.
         */
        public abstract String format(String contentStr, String value);
        /**
         * Null by default; the color tags report COLOR and the font tag reports FONT as the type
         * of global their value may name.
         */
        public GlobalType getValueType() {
            return null;
        }

        public abstract IIcon getIcon();
        public abstract String getExample();

        public abstract int getNameRes();
        /**
         * False by default; b, i, u and s override it to return true, and bl returns false
         * explicitly.
         */
        public boolean isSimpleTag() {
            return false;
        }

        /**
         * Called by toSpannable with str holding the already built inner content, and value
         * lowercased and trimmed, or empty.
         */
        abstract void applyTo(KContext ctx, SpannableStringBuilder str, String value);
    }

}

/*
 * Checks that BBCode tags become Android spans with the tag text removed. It also checks that
 * parseText applies text filters only to the text between tags, and writes the recognised tags in
 * lowercase.
 */
package org.lansaza.lib.parser;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.EnumSet;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.RenderContext;
import org.lansaza.lib.options.TextFilter;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BBCodeParserTest {

    @Test
    public void boldAndColorTagsBecomeSpans() {
        RenderContext ctx = new RenderContext.RenderContextBuilder(RuntimeEnvironment.getApplication())
                .withPresetJson(null).build();
        // [b]x[/b] makes x bold over offsets 0 to 1, and [c=#FF0000]y[/c] makes y red over 1 to 2.
        // Span ends are exclusive.
        SpannableStringBuilder text = BBCodeParser.toSpannable(ctx, "[b]x[/b][c=#FF0000]y[/c]");
        assertEquals("xy", text.toString());
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(0, text.getSpanStart(bold[0]));
        assertEquals(1, text.getSpanEnd(bold[0]));
        ForegroundColorSpan[] color = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, color.length);
        assertEquals(Color.RED, color[0].getForegroundColor());
        assertEquals(1, text.getSpanStart(color[0]));
        assertEquals(2, text.getSpanEnd(color[0]));
    }

    @Test
    public void filtersChangeTheTextButNotTheTags() {
        // N2W turns 2 into two and UP capitalises the text, while the tag [B] is written back as
        // [b].
        assertEquals("[b]HAS TWO[/b] CATS", BBCodeParser.parseText("[B]has 2[/B] cats",
                EnumSet.of(TextFilter.N2W, TextFilter.UP), Locale.US));
        // a closing tag before its opening one stays text, and nothing is written twice
        assertEquals("A[/B]C[b]X[/b]", BBCodeParser.parseText("a[/b]c[b]x[/b]",
                EnumSet.of(TextFilter.UP), Locale.US));
    }
}

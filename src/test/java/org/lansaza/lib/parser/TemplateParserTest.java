package org.lansaza.lib.parser;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.RenderContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateParserTest {

    @Test
    public void dateFormulaGivesTheCurrentTime() {
        RenderContext ctx = new RenderContext.RenderContextBuilder(RuntimeEnvironment.getApplication())
                .withPresetJson(null).build();
        String expected = DateTime.now().toString("hh:mm");
        String text = new TemplateParser(ctx).setText("$df(hh:mm)$").evaluate();
        assertEquals(expected, text);
    }

    @Test
    public void textAndMathsFunctions() {
        RenderContext ctx = new RenderContext.RenderContextBuilder(RuntimeEnvironment.getApplication())
                .withPresetJson(null).build();
        assertEquals("HELLO", new TemplateParser(ctx).setText("$tc(up, hello)$").evaluate());
        assertEquals("3", new TemplateParser(ctx).setText("$mu(round, 2.5)$").evaluate());
    }
}

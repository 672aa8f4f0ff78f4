/*
 * Evaluates template text with TemplateParser against a RenderContext built from optional preset
 * JSON, and checks function results, global and local variables, operators, error text and the
 * token list the editor reads. Text between $ signs is a formula, and plain text around it is
 * copied through. eval() builds a new parser for each call, so only the context carries state from
 * one evaluation to the next. The battery test resets BrokerManager's static instance by
 * reflection and feeds sticky broadcasts, so it starts from a manager built for its own
 * Application.
 */
package org.lansaza.lib.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import java.lang.reflect.Field;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.KContext;
import org.lansaza.lib.RenderContext;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.parser.functions.DocumentedFunction;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateParserTest {

    /**
     * Tests pass null when they need no preset; the variable test passes JSON that seeds globals.
     */
    private static RenderContext context(String presetJson) {
        return new RenderContext.RenderContextBuilder(RuntimeEnvironment.getApplication())
                .withPresetJson(presetJson).build();
    }

    /**
     * The KContext parameter lets a test evaluate against either the whole render context or its
     * root module.
     */
    private static String eval(KContext ctx, String text) {
        return new TemplateParser(ctx).setText(text).evaluate();
    }

    @Test
    public void dateFormulaGivesTheCurrentTime() {
        RenderContext ctx = context(null);
        // In Joda's pattern, hh is the 12-hour clock hour, and both sides use the same format
        // string.
        String expected = DateTime.now().toString("hh:mm");
        String text = new TemplateParser(ctx).setText("$df(hh:mm)$").evaluate();
        assertEquals(expected, text);
    }

    @Test
    public void aDateValueIsWrittenWithItsSeconds() {
        RenderContext ctx = context(null);
        // dp reads the text with the given Joda pattern; the result is written as year, month,
        // day, hour, minute and second, each followed by a unit letter.
        assertEquals("2010y07M05d16h03m25s", eval(ctx, "$dp(\"05-07-2010 16:03:25\", \"dd-MM-yyyy HH:mm:ss\")$"));
    }

    @Test
    public void textAndMathsFunctions() {
        RenderContext ctx = context(null);
        assertEquals("HELLO", new TemplateParser(ctx).setText("$tc(up, hello)$").evaluate());
        // round on 2.5 gives 3, so a half rounds up here.
        assertEquals("3", new TemplateParser(ctx).setText("$mu(round, 2.5)$").evaluate());
    }

    private static void sendBattery(Context app, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Idling the main looper delivers the sticky broadcast to registered receivers before any
        // formula reads the level.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryLevelFollowsTheStickyIntent() throws Exception {
        // The broker manager lives as long as the process; each Robolectric test has a new
        // Application, so the test starts from a manager built on its own.
        Field instance = BrokerManager.class.getDeclaredField("instance");
        // The field is private, so access must be opened first; getDeclaredField throws if the
        // name stops matching the declaration.
        instance.setAccessible(true);
        // Setting the static field to null lets the next use build a fresh manager on this test's
        // Application.
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        sendBattery(app, 80);
        RenderContext ctx = context(null);
        // With level 80 against the threshold 50, if takes its first branch.
        assertEquals("high", eval(ctx, "$if(bi(level)>50, high, low)$"));
        sendBattery(app, 20);
        // The same ctx is reused, so "low" after the second broadcast shows that the level is read
        // again rather than kept from the first evaluation.
        assertEquals("low", eval(ctx, "$if(bi(level)>50, high, low)$"));
    }

    @Test
    public void globalAndLocalVariables() {
        // name is a plain text global; f gets its value from its global_formula, which upper-cases
        // b.
        RenderContext ctx = context("{\"preset_root\":{\"globals_list\":{"
                + "\"name\":{\"type\":\"TEXT\",\"value\":\"Ann\",\"index\":0},"
                + "\"f\":{\"type\":\"TEXT\",\"toggles\":10,\"global_formula\":\"$tc(up, b)$\",\"index\":1}}}}");
        // gv reads globals, so these formulas run against the root module that the context returns
        // for a null key.
        KContext root = (KContext) ctx.getRenderModule(null);
        assertEquals("Ann", eval(root, "$gv(name)$"));
        // a formula global read twice in one text gives its value both times
        assertEquals("B-B", eval(root, "$gv(f)$-$gv(f)$"));
        // With two arguments lv stores a local and prints nothing; with one it reads it back. The
        // local lives in ctx, so the later read in the same text sees 7.
        assertEquals("x=7", eval(ctx, "$lv(x, 7)$x=$lv(x)$"));
        // A quoted name works as well, and #x reads the local inside an expression, so "x" + #x
        // joins the two into x7.
        assertEquals("x7", eval(ctx, "$lv(\"x\", 7)$$\"x\" + #x$"));
    }

    @Test
    public void unknownFunctionAndBrokenSyntaxGiveErrorText() {
        RenderContext ctx = context(null);
        // A failed expression prints nothing; the parser keeps its error text for the editor.
        TemplateParser unknown = new TemplateParser(ctx).setText("a$nofunc(1)$");
        // Plain text before the failing formula is still printed, and the same parser's tokens
        // hold the error from that parse.
        assertEquals("a", unknown.evaluate());
        assertEquals("[err: unknown]", unknown.getParsedTokens().getErrors().toString());
        TemplateParser broken = new TemplateParser(ctx).setText("$tc(up, $");
        // An unclosed parenthesis makes the whole formula print nothing and records a mismatch
        // error.
        assertEquals("", broken.evaluate());
        assertEquals("[err: parentheses mismatched]", broken.getParsedTokens().getErrors().toString());
    }

    @Test
    public void parsedTokensMarkFunctionsStringsAndErrors() {
        RenderContext ctx = context(null);
        ParsedExpression parsed = new TemplateParser(ctx).setText("a $tc(up, \"b\")$ $nofunc(1)$").getParsedTokens();
        // Tokens compare by type and text; the quoted argument keeps its quotes as a LITERAL.
        assertTrue(parsed.getTokens().contains(new ParsedToken(ParsedTokenType.FUNCTION, "tc")));
        assertTrue(parsed.getTokens().contains(new ParsedToken(ParsedTokenType.LITERAL, "\"b\"")));
        assertEquals(1, parsed.getErrors().size());
        // Text before the first $ is the PLAIN token at index 0.
        assertEquals(ParsedTokenType.PLAIN, parsed.getTokens().get(0).getType());
    }

    @Test
    public void everyFunctionIsDocumented() {
        Context app = RuntimeEnvironment.getApplication();
        // Each documented function needs a title, a description, at least one example with a
        // description, and a label for each argument; each failure message names the function.
        for (DocumentedFunction f : ExpressionEvaluator.getDocumentedFunctions()) {
            assertFalse(f.getName(), f.getTitle(app).isEmpty());
            assertFalse(f.getName(), f.getDescription(app).isEmpty());
            assertTrue(f.getName(), f.getExamples().length > 0);
            for (DocumentedFunction.Example e : f.getExamples()) {
                assertFalse(f.getName(), e.getFullDescription(app).isEmpty());
            }
            for (DocumentedFunction.FunctionArg a : f.getArguments()) {
                assertFalse(f.getName(), a.getLabel(app).isEmpty());
            }
        }
    }

    @Test
    public void numbersAndTimesAsWords() {
        RenderContext ctx = context(null);
        assertEquals("forty two", eval(ctx, "$tc(n2w, 42)$"));
        // a sentence's closing period is text, not a number
        assertEquals("1,234 sold.", eval(ctx, "$tc(nfmt, \"1234 sold.\")$"));
        // W writes a time in words: 15h0m is the full hour, so o'clock; 15 on the 24-hour clock
        // reads as three.
        assertEquals("three o'clock", eval(ctx, "$df(W, 15h0m)$"));
        // Fifteen minutes past the hour reads as quarter past.
        assertEquals("quarter past three", eval(ctx, "$df(W, 15h15m)$"));
    }

    @Test
    public void theDayOfWeekNumberStartsAtZeroOnTheFirstDayOfTheWeek() {
        // The test locale's week starts on Sunday
        RenderContext ctx = context(null);
        // With e, a numeric argument is read as Unix seconds.
        assertEquals("0", eval(ctx, "$df(e, 1765713600)$")); // Sunday 14 December 2025, noon UTC
        assertEquals("6", eval(ctx, "$df(e, 1766232000)$")); // Saturday 20 December 2025
    }

    @Test
    public void operatorPrecedenceAndComparisons() {
        RenderContext ctx = context(null);
        // * binds tighter than +, so 2 + 12 = 14; ^ binds tighter than *, so 2 * 9 = 18; =
        // compares and writes 1 for true.
        assertEquals("14", eval(ctx, "$2 + 3 * 4$"));
        assertEquals("18", eval(ctx, "$2 * 3 ^ 2$"));
        assertEquals("1", eval(ctx, "$1 + 1 = 2$"));
        // Numbers compare as numbers, text ignoring case and blanks.
        assertEquals("yes", eval(ctx, "$if(10 > 9, yes, no)$"));
        assertEquals("yes", eval(ctx, "$if(\" Abc\" = abc, yes, no)$"));
    }

    @Test
    public void aFloatReadRightAfterSetTextGivesTheFormulasValue() {
        RenderContext ctx = context(null);
        ParserState state = new ParserState(ctx, null, null, null);
        // setText evaluated the formula with this state, so its result is the cached one
        TemplateParser parser = new TemplateParser(ctx).setText("$40 + 2.5$", state);
        // The result is the formula's 40 + 2.5 = 42.5, not the -1 passed in, checked with zero
        // tolerance.
        assertEquals(42.5f, parser.evaluateFloat(state, -1f), 0f);
    }
}

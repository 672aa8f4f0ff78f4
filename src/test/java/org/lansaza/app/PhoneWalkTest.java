/*
 * Drives the app by simulated finger taps, from the loader screen through its settings and sort
 * dialogs to the customize prompt. The prompt's started intent is resolved to an activity class,
 * and the test builds the editor from it. After each screen, checkControls walks the visible view
 * tree. It fails on any clickable or worded control that has no size or lies outside the root,
 * unless it sits inside a RecyclerView or HorizontalScrollView. tap checks that a touch at a
 * view's centre reaches its nearest clickable ancestor, then idles the main looper. Editor
 * singletons are dropped before each test, and the editor controller is closed after it.
 */
package org.lansaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.editor.EditorSingletons;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Walks from the launcher by touch on a phone of 360 by 740 dp: the loader, its settings sheet and
 * the sort sheet, then a space's prompt into the editor and the editor's module list. Every control
 * on each screen has a size and lies on the screen, and each touch reaches the control it is on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {

    /**
     * Stays null if the test fails before the editor is built, and closeEditor passes it on as it
     * is.
     */
    private ActivityController<? extends Activity> editorController;

    @Before
    public void dropEditorSingletons() throws Exception {
        EditorSingletons.drop();
    }

    @After
    public void closeEditor() throws Exception {
        EditorSingletons.close(editorController);
    }

    @Test
    public void everyControlOnTheWayInIsShownAndTakesItsTouch() throws Exception {
        Activity loader = Robolectric.buildActivity(LoaderListActivity.class).setup().get();
        idle();
        checkControls(loader.getWindow().getDecorView());

        tap(loader.getWindow().getDecorView(), loader.findViewById(R.id.loader_settings));
        View sheet = dialogRoot();
        checkControls(sheet);
        // The sort entry is found by its label, and dialogRoot after the tap returns the newest
        // dialog, which is the sort sheet.
        tap(sheet, LoaderListActivityTest.withText(sheet, loader.getString(R.string.action_sort)));
        View sort = dialogRoot();
        checkControls(sort);
        tap(sort, LoaderListActivityTest.withText(sort, loader.getString(R.string.sort_new)));
        // Picking a sort option must leave the latest dialog, the sort sheet, closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(loader.getWindow().getDecorView(), LoaderListActivityTest.withText(loader.getWindow().getDecorView(), loader.getString(R.string.action_setup_customize)));
        // Robolectric records the started intent instead of launching it, so the test takes the
        // intent and builds its target itself.
        Intent intent = shadowOf(loader).getNextStartedActivity();
        assertNotNull("the space's prompt opened no editor", intent);
        assertEquals("org.lansaza.PRESET_EDITOR", intent.getAction());
        // The editor class is found by resolving the intent through the package manager, and
        // asSubclass throws if that class is not an Activity.
        String name = loader.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        editorController = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        Activity editor = editorController.get();
        idle();
        checkControls(editor.getWindow().getDecorView());
        tap(editor.getWindow().getDecorView(), editor.findViewById(R.id.action_add));
        // The generic id list is looked up only under editor_container.
        RecyclerView modules = editor.findViewById(R.id.editor_container).findViewById(R.id.list);
        // Tapping add must leave at least one module row laid out.
        assertTrue(modules.getChildCount() > 0);
        checkControls(editor.getWindow().getDecorView());
    }

    private static void idle() throws InterruptedException {
        // the view models load on background threads and publish on the main one
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View dialogRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** Each shown control with an action or a word has a size, and lies in the window unless it scrolls there. */
    private static void checkControls(View root) {
        for (View view : shownViews(root, new ArrayList<>())) {
            // A TextView with empty text counts as unworded, just like a non-text view.
            boolean worded = view instanceof TextView && ((TextView) view).getText().length() > 0;
            if (!view.hasOnClickListeners() && !worded) continue;
            // A clickable TextView with empty text and no background is passed over, and one with
            // a background is still checked.
            if (view instanceof TextView && !worded && view.getBackground() == null) continue;
            String what = view + (worded ? " '" + ((TextView) view).getText() + "'" : "");
            if (view.getWidth() == 0 || view.getHeight() == 0) fail("0 px: " + what);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // Window coordinates are compared with the root's pixel size. For example, a view at x
            // 300 that is 80 px wide ends at 380 and fails in a 360 px root.
            if (!scrolls(view) && (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth()
                    || at[1] + view.getHeight() > root.getHeight())) {
                fail("off the screen: " + what);
            }
        }
    }

    private static List<View> shownViews(View view, List<View> into) {
        // A hidden or gone view prunes its whole subtree, so its children are never checked even
        // if they are VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) return into;
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownViews(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    private static boolean scrolls(View view) {
        // Climbs the ancestors until the parent is no longer a View, at the top of the hierarchy.
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof RecyclerView || parent instanceof HorizontalScrollView) return true;
        }
        return false;
    }

    /** Touches the middle of the view in its window, as a finger would, and checks that the view took the touch. */
    private static void tap(View root, View view) throws InterruptedException {
        assertNotNull("not on the screen", view);
        assertTrue("not shown: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For a view at (20, 100) that is 40 by 48 px, the touch lands at (40, 124).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue("off the screen: " + view, x < root.getWidth() && y < root.getHeight());
        View target = view;
        while (!target.isClickable()) target = (View) target.getParent();
        boolean[] pressed = {false};
        View taker = target;
        // The listener returns false so the view's own touch handling still runs, and the flag
        // records only the down event.
        taker.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) pressed[0] = true;
            return false;
        });
        long now = SystemClock.uptimeMillis();
        // Both events share one down time, the up comes 50 ms later, and both are dispatched from
        // the root in window coordinates.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The listener is cleared once both events have been dispatched.
        taker.setOnTouchListener(null);
        assertTrue("the touch did not reach " + view, pressed[0]);
        // Idling lets the effects of the click, such as a dialog or a started activity, settle
        // before the next step.
        idle();
    }
}

package org.lansaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Reads and clicks a Compose screen through its semantics, as accessibility services see it. */
final class ComposeNodes {

    /** The texts and content descriptions shown on [activity]'s Compose screen. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (SemanticsNode node : nodes(activity)) {
            SemanticsConfiguration config = node.getConfig();
            if (config.contains(SemanticsProperties.INSTANCE.getText())) {
                for (Object text : config.get(SemanticsProperties.INSTANCE.getText())) texts.add(text.toString());
            }
            if (config.contains(SemanticsProperties.INSTANCE.getContentDescription())) {
                texts.addAll(config.get(SemanticsProperties.INSTANCE.getContentDescription()));
            }
        }
        return texts;
    }

    /** Clicks the clickable node that shows [text]. */
    static void click(Activity activity, String text) {
        for (SemanticsNode node : nodes(activity)) {
            SemanticsConfiguration config = node.getConfig();
            if (config.contains(SemanticsActions.INSTANCE.getOnClick()) && config.contains(SemanticsProperties.INSTANCE.getText())
                    && config.get(SemanticsProperties.INSTANCE.getText()).toString().contains(text)) {
                config.get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
                return;
            }
        }
        throw new AssertionError("Nothing to click shows " + text + " in " + texts(activity));
    }

    /** Runs the main looper until [condition] holds, for at most ten seconds. */
    static void await(Supplier<Boolean> condition, Supplier<Object> shown) {
        // One frame a turn: an endless animation (a progress indicator) draws a frame each
        // millisecond otherwise, and a turn never ends
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.get()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Timed out; shown: " + shown.get());
    }

    private static List<SemanticsNode> nodes(Activity activity) {
        RootForTest root = find(activity.getWindow().getDecorView());
        return root == null ? new ArrayList<>() : SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true, true);
    }

    private static RootForTest find(View view) {
        if (view instanceof RootForTest) return (RootForTest) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RootForTest found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

package org.lansaza.lib.editor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.SpaceId;
import org.lansaza.config.provider.LocalConfigProvider;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.EditorInstance;
import org.lansaza.lib.editor.ModuleSettingsFragment;
import org.lansaza.lib.editor.preference.BasePreference;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * A module's settings pages in the editor: a text module's text page lists its settings, and
 * its size row changes the module.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModulePagesTest {

    private EditorActivity editor;

    /** Opens the editor on a preset with one text module and shows that module's text page. */
    private TextPrefFragment openTextPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SpaceId space = new SpaceId(BuildEnv.getDefaultVariant(), 1);
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(context, "config", space.getDisplayName())) {
            out.write(("{\"preset_info\":{\"title\":\"Text\"},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
                    + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"position_anchor\":\"CENTER\","
                    + "\"text_expression\":\"Hello\",\"text_size\":40,\"paint_color\":\"#FFFF0000\"}]}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = AppContext.getEditorIntent(context, space);
        editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        await(() -> editor.getTitle() != null && "Text".equals(editor.getTitle().toString()));
        editor.openFragment(ModuleSettingsFragment.class, text()).show();
        ShadowLooper.idleMainLooper();
        Fragment settings = editor.getSupportFragmentManager().findFragmentById(R.id.editor_container);
        ViewPager pager = settings.getView().findViewById(R.id.editor_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
            for (Fragment page : settings.getChildFragmentManager().getFragments()) {
                if (page instanceof TextPrefFragment && page.isResumed()) {
                    return (TextPrefFragment) page;
                }
            }
        }
        throw new AssertionError("no text page");
    }

    /** The editor's restore points of this test are not left for the next. */
    @org.junit.After
    public void clearRestorePoints() {
        for (java.io.File file : RuntimeEnvironment.getApplication().getDir("editor", 0).listFiles()) {
            file.delete();
        }
    }

    private RenderModule text() {
        return ((RootLayerModule) EditorInstance.getInstance(editor).getRenderModule(null)).getModules()[0];
    }

    @Test
    public void textPageListsItsSettingsAndChangesTheSize() throws Exception {
        TextPrefFragment page = openTextPage();
        List<String> keys = new ArrayList<>();
        for (BasePreference row : rows(page)) {
            keys.add(row.getKey());
        }
        assertTrue(keys.toString(), keys.containsAll(java.util.Arrays.asList("text_expression", "text_size", "text_align")));

        // The size row's + button makes the text bigger
        row(page, "text_size").findViewById(R.id.action_add).performClick();
        assertEquals(41f, text().getFloat("text_size"), 0f);
    }

    private static List<BasePreference> rows(BaseRListPrefFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, 10000);
        List<BasePreference> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((BasePreference) list.getChildAt(i));
        }
        return rows;
    }

    private static BasePreference row(BaseRListPrefFragment page, String key) {
        for (BasePreference row : rows(page)) {
            if (key.equals(row.getKey())) {
                return row;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}

/*
 * Starts each screen the way Android does, by resolving its action through the package manager,
 * then builds it with Robolectric and lets it settle. idle alternates short sleeps with main
 * looper drains, so work done off the main thread can post its results. list lays the RecyclerView
 * out at a fixed size so every row exists as a child, which lets the tests reach rows by position,
 * click them and check what the settings objects then hold. Each test starts from a fresh
 * application.
 */
package org.lansaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.AppSettings;
import org.lansaza.config.LocaleConfig;
import org.lansaza.config.WeatherConfig;
import org.lansaza.lib.options.MeasureUnit;
import org.lansaza.lib.options.WeatherSource;
import org.lansaza.lib.widget.IconListItem;
import org.lansaza.wallpaper.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's other screens, each started by its action as Android starts it: the settings (and their
 * weather provider page), the onboarding, the changelog and a bundled HTML page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the manifest declares for the intent. */
    private Activity start(Intent intent) throws Exception {
        // Limits resolution to this app, so only its manifest can answer the action.
        intent.setPackage(app.getPackageName());
        // resolveActivity gives null when nothing matches, which ends the test with an exception.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // The class is loaded by the name the manifest declares, so a wrong declaration fails
        // here.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() throws InterruptedException {
        // the view models load on background threads and publish on the main one
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        // A fixed 480 by 4000 pixel layout attaches every row, so getChildAt(i) is adapter
        // position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void settingsListTheirEntriesAndWriteAPickedValue() throws Exception {
        Activity activity = start(new Intent("org.lansaza.APP_SETTINGS"));
        RecyclerView list = list(activity);
        // Seven entries; the units row sits at position 1.
        assertEquals(7, list.getAdapter().getItemCount());
        IconListItem units = (IconListItem) list.getChildAt(1);
        assertEquals(app.getString(R.string.settings_unit), units.getTitle().toString());

        units.findViewById(R.id.list_item_content).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item position is the enum ordinal, so the dialog lists the units in enum order.
        dialog.getListView().performItemClick(null, MeasureUnit.IMPERIAL.ordinal(), 0);
        // The unit is written under its key as the enum constant's name.
        assertEquals("IMPERIAL", AppSettings.Companion.instance(app).getString(LocaleConfig.UNIT_KEY, ""));
    }

    @Test
    public void theWeatherProviderRowOpensItsPageWhereAPickedProviderIsWritten() throws Exception {
        Activity settings = start(new Intent("org.lansaza.APP_SETTINGS"));
        // Row 5 is the weather provider row; its click starts the provider page.
        list(settings).getChildAt(5).findViewById(R.id.list_item_content).performClick();
        // The started intent goes through start again, so the page is resolved by its manifest
        // declaration.
        Activity page = start(shadowOf(settings).getNextStartedActivity());
        // a row for each provider; the plugin's row shows only for a plugin provider
        assertEquals(WeatherSource.values().length, list(page).getAdapter().getItemCount());
        // Rows follow the enum order, so the ordinal is also the child index.
        IconListItem yrno = (IconListItem) list(page).getChildAt(WeatherSource.YRNO.ordinal());

        yrno.findViewById(R.id.list_item_content).performClick();
        // Lets the write and the list refresh finish before the setting and the checked row are
        // read.
        idle();
        assertEquals(WeatherSource.YRNO, WeatherConfig.Companion.getInstance(app).getSource());
        assertTrue(((IconListItem) list(page).getChildAt(WeatherSource.YRNO.ordinal())).isChecked());
    }

    @Test
    public void onboardingShowsItsSlidesAndTheLastOpensTheStoragePicker() throws Exception {
        Activity activity = start(new Intent("org.lansaza.APP_ONBOARDING"));
        assertEquals(app.getString(R.string.onboarding_welcome_title),
                ((TextView) activity.findViewById(R.id.slide_title)).getText().toString());
        // The button moves from the welcome slide to the storage slide.
        activity.findViewById(R.id.onboarding_button).performClick();
        assertEquals(app.getString(R.string.onboarding_storage_title),
                ((TextView) activity.findViewById(R.id.slide_title)).getText().toString());

        activity.findViewById(R.id.storage_pick_button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.lansaza.DIALOG_STORAGE_PICKER", picker.getAction());
        // Choosing later ends onboarding without a folder picked.
        activity.findViewById(R.id.storage_pick_later).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changelogListsItsEntries() throws Exception {
        RecyclerView list = list(start(new Intent("org.lansaza.APP_CHANGELOG")));
        // the title, the intro, then a release's title and its changes
        assertEquals(4, list.getAdapter().getItemCount());
        // Child 3 is the release's change list, following the title, intro and release title.
        TextView changes = list.getChildAt(3).findViewById(R.id.changelog_text);
        assertTrue(changes.getText().toString().contains("Tasker plug-in"));
    }

    @Test
    public void htmlPageShowsABundledAsset() throws Exception {
        Activity activity = start(new Intent("org.lansaza.APP_HTML_ACTIVITY")
                .putExtra("kustom.extra.ASSET_FILE_NAME", "licenses.html")
                .putExtra("kustom.extra.ACTIVITY_TITLE", "Licences"));
        // The title comes from the extra, not from the page.
        assertEquals("Licences", activity.getTitle().toString());
        assertTrue(((TextView) activity.findViewById(R.id.text)).getText().toString().contains("Open source licences"));
    }
}

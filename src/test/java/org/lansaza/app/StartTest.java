/*
 * Checks that the application object is App, that a launcher intent for the app's package resolves
 * to LoaderListActivity, and that this activity builds through its whole start and shows its list.
 */
package org.lansaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheLoaderAfterTheApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // setPackage limits the lookup to the app's own launcher entry.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("org.lansaza.wallpaper");
        ResolveInfo launcher = pm.resolveActivity(main, 0);
        assertEquals(LoaderListActivity.class.getName(), launcher.activityInfo.name);

        // setup runs create, start and resume, the way a launch would.
        ActivityController<LoaderListActivity> controller =
                Robolectric.buildActivity(LoaderListActivity.class).setup();
        Activity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.loader_list));
        // isShown only holds once the decor view is attached to a visible window.
        assertTrue(activity.getWindow().getDecorView().isShown());
    }
}

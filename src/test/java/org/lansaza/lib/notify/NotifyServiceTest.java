/*
 * Saves a preset that holds one switch global and one red text module, then starts the
 * notification service from the intent the app queued. The test polls until notification 1 carries
 * a rendered image. A click on the notification's touch area opens the click activity, which runs
 * the tap action. The test then waits for a new image that differs from the first and still has
 * red pixels. Finally it reads the space's info row and preview thumbnail through the content
 * resolver. The content, tap and await helpers read the posted notification through the shadow
 * NotificationManager. await advances the main looper and also sleeps for real time between
 * checks.
 */
package org.lansaza.lib.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.SpaceContentUris;
import org.lansaza.config.SpaceId;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.KContext;
import org.lansaza.lib.RenderContext;
import org.lansaza.lib.render.Preset;
import org.lansaza.wallpaper.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * A preset saved to the notification space, shown by the notification service that the app
 * starts; a tap on it runs the preset's touch action, which sets a global that its text shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotifyServiceTest {

    /**
     * The text shows OFF while sw is 0 and ON once the tap switches it. The paint color #FFFF0000
     * equals Color.RED, so hasColor can find the drawn text in either state.
     */
    private static final String PRESET = "{\"preset_info\":{\"version\":13,\"title\":\"Note\"},\"preset_root\":{"
            + "\"internal_type\":\"RootLayerModule\",\"globals_list\":{\"sw\":{\"type\":\"SWITCH\",\"value\":0}},"
            + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"text_expression\":\"$if(gv(sw)=1, ON, OFF)$\","
            + "\"text_size\":30,\"paint_color\":\"#FFFF0000\","
            + "\"internal_events\":[{\"type\":\"SINGLE_TAP\",\"action\":\"SWITCH_GLOBAL\",\"switch\":\"sw\"}]}]}}";

    @Test
    public void showsTheNotificationPresetAndRunsItsTouchAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KContext.ScreenState screen = new KContext.ScreenState();
        screen.setVariantIdValue(1);
        RenderContext ctx = new RenderContext.RenderContextBuilder(app).withRenderInfo(screen).withPresetJson(PRESET).build();
        // save stores the preset in the place the info provider reads from later, which is why its
        // title Note comes back in the info row.
        new Preset(ctx, PRESET).save();

        // The app started the service at its start
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PresetNotifyService.class.getName(), start.getComponent().getClassName());
        ServiceController<PresetNotifyService> service =
                Robolectric.buildService(PresetNotifyService.class, start).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A copy: the notification redraws the same bitmap
        Bitmap off = await(() -> content(app, manager)).copy(Bitmap.Config.ARGB_8888, false);
        // The foreground notification id must be 1, the same id that content and tap read.
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        assertTrue("the text is drawn", hasColor(off, Color.RED));

        // A tap reaches the click activity, whose touch action switches the global
        tap(app, manager);
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(NotifyClickActivity.class.getName(), click.getComponent().getClassName());
        Robolectric.buildActivity(NotifyClickActivity.class, click).create();
        // The image must differ from the copied OFF image, which means the redraw has happened,
        // and it must still contain red, so the text was drawn and the image is not blank.
        await(() -> {
            Bitmap on = content(app, manager);
            return on != null && !on.sameAs(off) && hasColor(on, Color.RED) ? on : null;
        });

        // The space info provider gives the space's info row and its preset's thumbnail
        SpaceId space = new SpaceId(PresetVariant.getNotificationVariant(), 1);
        try (Cursor info = app.getContentResolver().query(
                Uri.parse(SpaceContentUris.INSTANCE.buildContentUri(app, space, "info")), null, null, null, null)) {
            // moveToFirst is false when the provider returns no row, so an unknown space fails
            // here.
            assertTrue(info.moveToFirst());
            assertEquals(1, info.getInt(info.getColumnIndex("configured")));
            assertEquals("Note", info.getString(info.getColumnIndex("title")));
        }
        try (ParcelFileDescriptor png = app.getContentResolver()
                .openFileDescriptor(SpaceContentUris.buildPreviewUri(app, space), "r")) {
            // The PNG is decoded straight from the descriptor, before try-with-resources closes
            // it.
            Bitmap thumbnail = BitmapFactory.decodeFileDescriptor(png.getFileDescriptor());
            assertTrue(hasColor(thumbnail, Color.RED));
        }
    }

    /** The image in the content view of the posted notification, or null while none is posted. */
    private static Bitmap content(Application app, NotificationManager manager) {
        // getNotification returns null until id 1 is posted. That null, and a missing content
        // view, make await keep polling.
        Notification notification = shadowOf(manager).getNotification(1);
        if (notification == null || notification.contentView == null) return null;
        // contentView is a RemoteViews. apply inflates it into real views, with a throwaway
        // FrameLayout as the parent.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        // The casts require R.id.content to be an ImageView that holds a BitmapDrawable, or they
        // throw.
        return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.content)).getDrawable()).getBitmap();
    }

    private static void tap(Application app, NotificationManager manager) {
        Notification notification = shadowOf(manager).getNotification(1);
        View view = notification.contentView.apply(app, new FrameLayout(app));
        // The text's touch area, laid over the image
        View area = ((ViewGroup) view.findViewById(R.id.touch_container)).getChildAt(0);
        // performClick returns true only when a click listener was attached and ran, so a missing
        // touch area or listener fails here.
        assertTrue(area.findViewById(R.id.touch_area).performClick());
    }

    /**
     * Every pixel is scanned, column by column, and the scan stops at the first exact ARGB match.
     * Partly covered edge pixels do not count, only fully red ones.
     */
    private static boolean hasColor(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    /** Runs the main looper and the notification queue until [value] gives non-null, for at most thirty seconds. */
    private static <T> T await(Supplier<T> value) {
        // Each round advances the looper clock by 100 ms and sleeps 100 ms of real time. With 300
        // rounds, that is the thirty seconds the comment above gives.
        for (int i = 0; i < 300; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T result = value.get();
            if (result != null) return result;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed and ending the wait
                // early.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Timed out");
    }
}

/*
 * Drives the app's wallpaper service through the binder calls the system makes: resolve the
 * declared service, attach through IWallpaperService with a Connection that captures the engine
 * binder, then hand the engine an ImageReader's surface and make it visible. Each frame the engine
 * posts arrives as an Image, is copied into lastFrame, and the tests poll that frame for the
 * preset's colors. Presets are loaded and saved into wallpaper space 0 through PresetManager,
 * either before the engine starts or while it runs. All waiting idles the main looper in 50 ms
 * steps, because binder callbacks, drawing and the image listener run there. tearDown destroys the
 * engine and the service and clears the direct touch setting, so nothing carries over to the next
 * test.
 */
package org.lansaza.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.Image;
import android.media.ImageReader;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.ParcelFileDescriptor;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.LiveWallpaperSettings;
import org.lansaza.config.SpaceId;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.KContext;
import org.lansaza.lib.presetmanager.PresetManager;
import org.lansaza.lib.presetmanager.state.PresetManagerStateType;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;

import requests.PresetLoadRequest;
import requests.PresetSaveRequest;
import requests.PresetSource;

/**
 * The live wallpaper as the system runs it: the service the manifest declares is bound and
 * attached, its engine is given a surface and made visible, and it draws the wallpaper space's
 * preset.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WpGLServiceTest.PlainWallpaperManager.class)
public class WpGLServiceTest {

    /**
     * Robolectric's own shadow of WallpaperManager names a class that SDK 35 lacks, so the
     * manager, which the system's engine wrapper asks for, runs unshadowed.
     */
    @Implements(WallpaperManager.class)
    public static class PlainWallpaperManager {
    }

    /**
     * Surface size in pixels, used alike for attach, the ImageReader and the surface change.
     */
    private static final int WIDTH = 400;
    private static final int HEIGHT = 800;

    /** A red text that switches a global when tapped, a green shape, and a text that fades with the page. */
    private static final String PRESET = "{\"preset_info\":{\"version\":13,\"title\":\"Clock\"},\"preset_root\":{"
            + "\"internal_type\":\"RootLayerModule\",\"globals_list\":{\"sw\":{\"type\":\"SWITCH\",\"value\":0}},"
            + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"position_anchor\":\"TOPLEFT\","
            + "\"text_expression\":\"hello\",\"text_size\":60,\"paint_color\":\"#FFFF0000\","
            + "\"internal_events\":[{\"type\":\"SINGLE_TAP\",\"action\":\"SWITCH_GLOBAL\",\"switch\":\"sw\"}]},"
            + "{\"internal_type\":\"ShapeModule\",\"position_anchor\":\"CENTER\",\"paint_color\":\"#FF00FF00\"},"
            + "{\"internal_type\":\"TextModule\",\"position_anchor\":\"BOTTOM\",\"text_expression\":\"page\","
            + "\"internal_animations\":[{\"type\":\"SCROLL\",\"action\":\"FADE\",\"rule\":\"CENTER\",\"center\":\"CENTER\"}]}]}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final SpaceId space = new SpaceId(PresetVariant.getWallpaperVariant(), 0);
    /**
     * RGBA_8888 frames with up to 4 images held at once; this is the surface the engine draws
     * into.
     */
    private final ImageReader surface = ImageReader.newInstance(WIDTH, HEIGHT, PixelFormat.RGBA_8888, 4);
    private WallpaperService service;
    private IWallpaperEngine engineBinder;
    private WallpaperService.Engine engine;
    /**
     * volatile because the image listener writes it while the polling reads it.
     */
    private volatile Bitmap lastFrame;

    @After
    public void tearDown() throws Exception {
        // Null when no engine was attached; destroying it and idling lets its teardown run before
        // the service's onDestroy.
        if (engineBinder != null) {
            engineBinder.destroy();
            idle();
        }
        if (service != null) {
            service.onDestroy();
        }
        // Clears the direct touch setting that one test sets, so later tests start without it.
        LiveWallpaperSettings.Companion.getInstance(context).setString(LiveWallpaperSettings.DIRECT_TOUCH_KEY, null);
    }

    @Test
    public void drawsTheSpacePresetAndTheNextOneSaved() throws Exception {
        // Saved before the engine starts, so its first frames draw this preset.
        savePreset(PRESET);
        startVisible(false);
        assertTrue("no frame with the red text and green shape",
                awaitFrame(frame -> has(frame, Color.RED) && has(frame, Color.GREEN)));

        // The shape turns from green to blue and is saved again; the running engine must draw it
        // without a restart.
        savePreset(PRESET.replace("#FF00FF00", "#FF0000FF"));
        assertTrue("the saved preset was not drawn", awaitFrame(frame -> has(frame, Color.BLUE)));
    }

    @Test
    public void pageOffsetMovesTheScrollAnimation() throws Exception {
        savePreset(PRESET);
        startVisible(false);
        // Waits for all three modules, so index 2 is the fading text.
        await(() -> root().getModules().length == 3);
        RenderModule page = root().getModules()[2];
        // xOffset 0.5 with a step of 0.25 is the middle of five pages (0, 0.25, 0.5, 0.75, 1),
        // where the centered fade leaves the text fully opaque.
        engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        await(() -> Math.abs(page.getView().getAlpha() - 1f) < 0.01f);

        // 0.375 is half a step from the middle page, and the fade there gives alpha 0.5.
        engine.onOffsetsChanged(0.375f, 0f, 0.25f, 0f, 0, 0);
        assertTrue("alpha " + page.getView().getAlpha(), await(() -> Math.abs(page.getView().getAlpha() - 0.5f) < 0.01f));
    }

    @Test
    public void tapRunsThePresetTouchAction() throws Exception {
        savePreset(PRESET);
        startVisible(false);
        await(() -> root().getModules().length == 3);
        // A red frame shows the preset is drawn before the tap arrives.
        assertTrue(awaitFrame(frame -> has(frame, Color.RED)));
        // The switch's value before the tap, as text, so any change shows in the comparison.
        String before = String.valueOf(root().getGlobalValue("sw"));

        // COMMAND_TAP at (20, 20) lands on the top-left red text, whose SINGLE_TAP event switches
        // "sw".
        engineBinder.dispatchWallpaperCommand(WallpaperManager.COMMAND_TAP, 20, 20, 0, null);
        assertTrue("the switch stayed " + before,
                await(() -> !before.equals(String.valueOf(root().getGlobalValue("sw")))));
    }

    @Test
    public void directTouchRunsThePresetTouchAction() throws Exception {
        // Set before startVisible, so the setting is in place when the engine is created.
        LiveWallpaperSettings.Companion.getInstance(context).setString(LiveWallpaperSettings.DIRECT_TOUCH_KEY, "true");
        savePreset(PRESET);
        startVisible(false);
        assertTrue(awaitFrame(frame -> has(frame, Color.RED)));
        String before = String.valueOf(root().getGlobalValue("sw"));

        long now = SystemClock.uptimeMillis();
        // A down and then, 50 ms later in event time, an up at the same point: one tap on the red
        // text.
        engineBinder.dispatchPointer(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // A condition that never holds just idles the looper 4 times, about 200 ms, between down
        // and up.
        await(() -> false, 4);
        engineBinder.dispatchPointer(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        assertTrue("the switch stayed " + before,
                await(() -> !before.equals(String.valueOf(root().getGlobalValue("sw")))));
    }

    @Test
    public void previewDrawsTheSpacePreset() throws Exception {
        savePreset(PRESET);
        // The same space's preset must also be drawn when the engine is attached as a preview.
        startVisible(true);
        assertTrue("no preview frame with the red text and green shape",
                awaitFrame(frame -> has(frame, Color.RED) && has(frame, Color.GREEN)));
    }

    @Test
    public void drawsTheEmptyPresetWhenNoneIsSaved() throws Exception {
        // Nothing is saved to the space: the engine still posts a frame, and its root holds no
        // modules.
        startVisible(false);
        assertTrue("no frame", awaitFrame(frame -> true));
        assertNotNull(root());
        assertEquals(0, root().getModules().length);
    }

    /** Saves the preset JSON to the wallpaper space through the preset manager. */
    private void savePreset(String json) throws InterruptedException {
        // The manager for this tag takes load and save requests as a queue.
        PresetManager manager = PresetManager.getInstance(context,
                new PresetManager.Companion.PresetManagerTag("wallpaper-test", false));
        manager.enqueue(new PresetLoadRequest(space, new PresetSource.Text(json)));
        // The save is queued only after the load has changed the preset, then the wait is for
        // READY.
        awaitState(manager, PresetManagerStateType.PRESET_CHANGED);
        manager.enqueue(new PresetSaveRequest(space));
        awaitState(manager, PresetManagerStateType.READY);
    }

    /** Binds and attaches the declared service as the system does, then gives the engine a surface and shows it. */
    @SuppressWarnings("unchecked")
    private void startVisible(boolean preview) throws Exception {
        // Resolving the wallpaper interface in this package finds the manifest's service, which
        // must require BIND_WALLPAPER.
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        assertEquals(Manifest.permission.BIND_WALLPAPER, info.serviceInfo.permission);
        // The class comes from the resolved name, so the test follows whatever the manifest
        // declares.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        service = (WallpaperService) Robolectric.buildService(type, intent).create().get();
        IWallpaperService binder = IWallpaperService.Stub.asInterface(service.onBind(intent));
        // The Connection receives the engine through attachEngine; a plain Binder is the window
        // token, and the empty Rect and null fill the remaining arguments.
        binder.attach(new Connection(), new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview,
                WIDTH, HEIGHT, new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
        // Idling delivers attachEngine, which sets engineBinder.
        idle();
        assertNotNull("no engine attached", engineBinder);
        // The Engine sits in the binder wrapper's private mEngine field, read by reflection.
        Field field = engineBinder.getClass().getDeclaredField("mEngine");
        field.setAccessible(true);
        engine = (WallpaperService.Engine) field.get(engineBinder);

        surface.setOnImageAvailableListener(reader -> {
            Image image = reader.acquireNextImage();
            // acquireNextImage gives null when no image is waiting, and then there is nothing to
            // copy.
            if (image == null) {
                return;
            }
            try {
                Image.Plane plane = image.getPlanes()[0];
                // Width is row stride over pixel stride, so padded rows copy without skew: a row
                // stride of 1664 bytes at 4 bytes per pixel gives a bitmap 416 wide, padding
                // columns included.
                Bitmap frame = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), HEIGHT,
                        Bitmap.Config.ARGB_8888);
                frame.copyPixelsFromBuffer(plane.getBuffer());
                lastFrame = frame;
            } finally {
                // Closing returns the buffer to the reader; with at most 4 images held, unclosed
                // images would stop new frames.
                image.close();
            }
        }, new Handler(Looper.getMainLooper()));
        // The holder's surface is pointed at the ImageReader's surface, then the engine learns it
        // was created and sized, and only then is it shown.
        SurfaceHolder holder = engine.getSurfaceHolder();
        ((BaseSurfaceHolder) holder).mSurface.transferFrom(surface.getSurface());
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        // Making it visible starts drawing, and the idle runs the first frames.
        engineBinder.setVisibility(true);
        idle();
    }

    private RootLayerModule root() {
        // The engine serves as the KContext, and its render module for a null argument is the
        // preset's root.
        return (RootLayerModule) ((KContext) engine).getRenderModule(null);
    }

    /** Waits for a frame posted to the surface that passes the test. */
    private boolean awaitFrame(Predicate<Bitmap> test) throws InterruptedException {
        return await(() -> lastFrame != null && test.test(lastFrame));
    }

    private static boolean has(Bitmap frame, int color) {
        // Every second row and column, a quarter of the pixels, are checked; filled areas are
        // still found.
        for (int y = 0; y < frame.getHeight(); y += 2) {
            for (int x = 0; x < frame.getWidth(); x += 2) {
                if (frame.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper and waits, up to 10 seconds, for the condition to hold. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 200);
    }

    /**
     * Returns true as soon as the condition holds after an idle, or false after polls rounds of an
     * idle plus a 50 ms sleep.
     */
    private static boolean await(BooleanSupplier condition, int polls) throws InterruptedException {
        for (int i = 0; i < polls; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static void idle() {
        // Advances the looper clock 50 ms and runs what falls due, so delayed frame callbacks and
        // timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void awaitState(PresetManager manager, PresetManagerStateType type) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 s); if the type never comes, the assertion
        // shows the state's message.
        for (int i = 0; i < 200 && manager.getState().getValue().getType() != type; i++) {
            Thread.sleep(50);
        }
        assertEquals(manager.getState().getValue().getMessage(), type, manager.getState().getValue().getType());
    }

    /** The system's side of the connection: it keeps the engine it is handed. */
    private class Connection extends IWallpaperConnection.Stub {
        /**
         * Called during attach; the stored binder is what startVisible checks after idling.
         */
        @Override
        public void attachEngine(IWallpaperEngine engine, int displayId) {
            engineBinder = engine;
        }

        @Override
        public void engineShown(IWallpaperEngine engine) {
        }

        @Override
        public ParcelFileDescriptor setWallpaper(String name) {
            // Null: no wallpaper file is handed to the engine.
            return null;
        }

        @Override
        public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {
        }

        @Override
        public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {
        }
    }
}

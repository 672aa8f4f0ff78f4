/*
 * Starts from a context with no preset and checks that notification and music formulas print
 * nothing before the listener connects. It then checks that the manifest declares the listener
 * under the listener action with the bind permission, connects it, posts a notification and adds a
 * playing media controller. Both show up in formulas. Last, a preset tap whose action is music
 * NEXT is run, and the key press must arrive as media-button broadcasts addressed to the player's
 * package. The steps have to run in this order, because each one relies on the listener state that
 * the earlier steps set up.
 */
package org.lansaza.lib.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.RenderContext;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.parser.TemplateParser;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.render.RenderModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Notifications and the playing track, kept by the notification listener once the user grants it
 * access, read by the "ni" and "mi" formulas through their brokers.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * A new parser is made for each text. evaluate returns the text with every formula replaced by
     * its result.
     */
    private static String eval(RenderContext ctx, String text) {
        return new TemplateParser(ctx).setText(text).evaluate();
    }

    @Test
    public void postedNotificationAndPlayingTrackShowInFormulas() {
        Application app = RuntimeEnvironment.getApplication();
        RenderContext ctx = new RenderContext.RenderContextBuilder(app).withPresetJson(null).build();

        // Without notification access the listener is not connected: no notifications, no track
        assertEquals("0", eval(ctx, "$ni(count)$"));
        // The brackets only shape the failure message. Both formulas together must print nothing,
        // so the result is exactly "[]".
        assertEquals("[]", "[" + eval(ctx, "$ni(0, title)$$mi(title)$") + "]");

        // Android binds the declared listener by its action once access is granted
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0);
        // The query must find the listener as its first match. If the list is empty, this get
        // throws before any assertion runs.
        assertEquals(NotificationService.class.getName(), found.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, found.get(0).serviceInfo.permission);
        NotificationService listener = Robolectric.setupService(NotificationService.class);
        // onListenerConnected is called directly, in place of the system connecting the listener
        // after access is granted.
        listener.onListenerConnected();

        // Another app posts a notification
        Notification notification = new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Anna").setContentText("See you at six").build();
        // addActiveNotification only fills the shadow's active list. The listener reacts to the
        // onNotificationPosted call that follows, so both calls are needed.
        shadowOf(listener).addActiveNotification("com.example.chat", 1, notification);
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        // The count is 1, and index 0 is the notification just posted, with its title and its text
        // joined by a colon.
        assertEquals("1 Anna: See you at six", eval(ctx, "$ni(count)$ $ni(0, title)$: $ni(0, text)$"));

        // A player's media session plays a track
        MediaSession session = new MediaSession(app, "player");
        MediaController controller = new MediaController(app, session.getSessionToken());
        shadowOf(controller).setPackageName("com.example.player");
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Blue Train")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "John Coltrane").build());
        // The controller is added to the session manager taken from the listener's own context, so
        // the sessions listed there include this player.
        shadowOf((MediaSessionManager) listener.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        // The broker re-reads the session at most every half second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Blue Train by John Coltrane", eval(ctx, "$mi(title)$ by $mi(artist)$"));

        // A tap whose action is the music key "next" sends it to the player
        RenderModule root = new Preset(ctx, "{\"preset_info\":{\"version\":13},\"preset_root\":{\"viewgroup_items\":[{"
                + "\"internal_type\":\"TextModule\",\"internal_events\":[{\"type\":\"SINGLE_TAP\",\"action\":\"MUSIC\","
                + "\"music_action\":\"NEXT\"}]}]}}").getRootModule();
        // The root is cast to RootLayerModule to reach its children. Child 0 is the only
        // TextModule in the JSON.
        RenderModule text = ((org.lansaza.lib.render.RootLayerModule) root).getModules()[0];
        // Touch event 0 is the single SINGLE_TAP event declared for the text, the one with the
        // MUSIC NEXT action.
        text.getTouchEvents().get(0).execute3(new UpdateFlags(), null, true);
        // Idling runs anything the action posted to the main thread before the broadcasts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's session answers no key, so the code's fallback broadcasts the press to the player
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(0).getAction());
        // The package is set on the intent, so only the player that owns the session receives the
        // press.
        assertEquals("com.example.player", sent.get(0).getPackage());
        // The press is sent as two broadcasts. Index 0 carries the key-down event and index 1 the
        // key-up, both for the NEXT key.
        KeyEvent down = sent.get(0).getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.class);
        KeyEvent up = sent.get(1).getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.class);
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, down.getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, up.getAction());
    }
}

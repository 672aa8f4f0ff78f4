/*
 * Exercises the auth backend and sign-in provider that AuthBackendModule and SignInProviderModule
 * supply, with FirebaseAuth's current user set directly through signInForTest, and then the
 * editor's unlock action for a locked komponent. For the second test a preset holding a locked
 * KomponentModule is written into space 0 of the default variant through LocalConfigProvider. The
 * editor is opened on that space, and the test waits for the preset's title before taking the
 * komponent from the render tree. Unlock is tried first by another account and then by the account
 * matching internal_author_email, and the settings pager's page titles show whether the
 * komponent's own pages are exposed.
 */
package org.lansaza.feature.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.SpaceId;
import org.lansaza.config.provider.LocalConfigProvider;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.EditorInstance;
import org.lansaza.lib.editor.EditorSingletons;
import org.lansaza.lib.editor.ModuleSettingsFragment;
import org.lansaza.lib.editor.settings.LayerPrefFragment;
import org.lansaza.lib.render.KomponentModule;
import org.lansaza.lib.render.RootLayerModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Sign-in: nobody is signed in and a sign-in result without an account fails, until the test
 * signs a user in; signing out leaves nobody signed in again. A locked komponent opens for its
 * signed-in author alone.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own, as the other tests that open the editor have: after the komponent's pages
// of this test's app, the location, geocode and weather tests found no location
@Config(instrumentedPackages = "org.lansaza.feature.auth.none")
public class SignInTest {

    /**
     * Held so tearDown can hand the opened editor to EditorSingletons.close; it stays null in the
     * first test, which opens no editor.
     */
    private ActivityController<EditorActivity> controller;

    @After
    public void tearDown() throws Exception {
        // Signing out after each test keeps a user signed in here from being the current user in
        // the next one.
        FirebaseAuth.getInstance().signOut();
        EditorSingletons.close(controller);
    }

    @Test
    public void nobodyIsSignedInUntilTheTestSignsAUserIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AuthBackend backend = AuthBackendModule.INSTANCE.provideAuthBackend();
        SignInProvider provider = SignInProviderModule.INSTANCE.provideSignInProvider(activity, backend);
        // With nobody signed in to FirebaseAuth, a new backend reports no current user.
        assertNull(backend.getCurrentUser());

        AtomicReference<Object> signIn = new AtomicReference<>();
        // A null sign-in result carries no account; the Kotlin callback must return Unit.INSTANCE,
        // and the value it receives is kept for the check below.
        provider.handleSignInResult(null, result -> {
            signIn.set(result);
            return Unit.INSTANCE;
        });
        // The failed result's string form starts with "Failure(", and the failure signs nobody in.
        assertTrue(signIn.get().toString().startsWith("Failure("));
        assertNull(backend.getCurrentUser());

        // signInForTest sets FirebaseAuth's current user directly, and the backend reports it as
        // an AuthUser with the same id, name and email, compared with equals.
        FirebaseAuth.getInstance().signInForTest(new FirebaseUser("u1", "Ann", "ann@example.org"));
        assertEquals(new AuthUser("u1", "Ann", "ann@example.org"), backend.getCurrentUser());

        // The callback's result is ignored; the user is already gone when signOut returns, as the
        // check right after it shows.
        provider.signOut(result -> Unit.INSTANCE);
        assertNull(backend.getCurrentUser());
    }

    @Test
    public void aLockedKomponentOpensForItsSignedInAuthorAlone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Space 0 of the default variant, whose display name is both where the preset is written
        // and what the editor intent opens.
        SpaceId space = new SpaceId(BuildEnv.getDefaultVariant(), 0);
        // Writes the preset JSON straight into the provider's "config" stream for the space: a
        // root layer with one locked KomponentModule whose author email is the one signed in later
        // to unlock it.
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(context, "config", space.getDisplayName())) {
            out.write(("{\"preset_info\":{\"title\":\"Locked\"},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
                    + "\"viewgroup_items\":[{\"internal_type\":\"KomponentModule\",\"internal_locked\":\"true\","
                    + "\"internal_readonly\":\"AAAA\",\"internal_author_email\":\"ann@example.org\"}]}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        EditorSingletons.drop();
        controller = Robolectric.buildActivity(EditorActivity.class, AppContext.getEditorIntent(context, space)).setup();
        EditorActivity editor = controller.get();
        // Idles the main looper and sleeps until the activity title becomes the preset's title
        // "Locked", for at most 400 rounds of 25 ms, which is about ten seconds.
        for (int i = 0; i < 400 && !"Locked".equals(String.valueOf(editor.getTitle())); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // The root of the render tree is the RootLayerModule, and its first module is the
        // komponent from viewgroup_items.
        KomponentModule komponent = (KomponentModule) ((RootLayerModule) EditorInstance.getInstance(editor)
                .getRenderModule(null)).getModules()[0];
        // Shows the komponent's settings fragment in the editor container, where pageTitles finds
        // the pager.
        editor.openFragment(ModuleSettingsFragment.class, komponent).show();
        ShadowLooper.idleMainLooper();

        // Another user is refused
        FirebaseAuth.getInstance().signInForTest(new FirebaseUser("u2", "Bob", "bob@example.org"));
        // Another account is signed in, so clicking unlock should be refused.
        shadowOf(editor).clickMenuItem(R.id.action_unlock);
        ShadowLooper.idleMainLooper();
        // The refusal text is read from the message view of the latest dialog.
        TextView message = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.dialog_unlock_not_allowed), message.getText().toString());
        assertFalse(komponent.isUnlocked());
        // While the komponent is locked, the pager leaves out its "Flows" page; the list of titles
        // serves as the failure message.
        assertFalse(pageTitles(editor).toString(), pageTitles(editor).contains("Flows"));

        // Its author opens it: its pages show again, with its items and flows
        FirebaseAuth.getInstance().signInForTest(new FirebaseUser("u1", "Ann", "ann@example.org"));
        // With the stored author's account signed in, the same click unlocks the komponent.
        shadowOf(editor).clickMenuItem(R.id.action_unlock);
        ShadowLooper.idleMainLooper();
        assertTrue(komponent.isUnlocked());
        // After unlocking, "Items" and "Flows" are both among the page titles.
        assertTrue(pageTitles(editor).toString(), pageTitles(editor).containsAll(List.of("Items", "Flows")));
        Fragment settings = editor.getSupportFragmentManager().findFragmentById(R.id.editor_container);
        // At least one LayerPrefFragment child must be resumed, so the pages that appeared are
        // live and not only listed.
        assertTrue(settings.getChildFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof LayerPrefFragment && page.isResumed()));
    }

    /** The titles of the pages of the module that the editor shows. */
    private static List<String> pageTitles(EditorActivity editor) {
        // The fragment and the pager are looked up again on each call, so the titles are read
        // fresh after each change.
        Fragment settings = editor.getSupportFragmentManager().findFragmentById(R.id.editor_container);
        ViewPager pager = settings.getView().findViewById(R.id.editor_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }
}

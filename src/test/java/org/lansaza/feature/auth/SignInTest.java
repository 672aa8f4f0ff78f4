package org.lansaza.feature.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-in: nobody is signed in and a sign-in result without an account fails, until the test
 * signs a user in; signing out leaves nobody signed in again.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void nobodyIsSignedInUntilTheTestSignsAUserIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AuthBackend backend = AuthBackendModule.INSTANCE.provideAuthBackend();
        SignInProvider provider = SignInProviderModule.INSTANCE.provideSignInProvider(activity, backend);
        assertNull(backend.getCurrentUser());

        AtomicReference<Object> signIn = new AtomicReference<>();
        provider.handleSignInResult(null, result -> {
            signIn.set(result);
            return Unit.INSTANCE;
        });
        assertTrue(signIn.get().toString().startsWith("Failure("));
        assertNull(backend.getCurrentUser());

        FirebaseAuth.getInstance().signInForTest(new FirebaseUser("u1", "Ann", "ann@example.org"));
        assertEquals(new AuthUser("u1", "Ann", "ann@example.org"), backend.getCurrentUser());

        provider.signOut(result -> Unit.INSTANCE);
        assertNull(backend.getCurrentUser());
    }
}

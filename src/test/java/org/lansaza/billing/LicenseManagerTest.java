/*
 * Drives LicenseManager through connectPrimary and startPurchaseFlow against the owned-purchase
 * list the test hands to IapClient, and checks two things after each step: the state a registered
 * listener last received and DebugConfig's licence flag. Each connectPrimary reads the owned list
 * again, so changing that list between calls moves the user from unpaid to licensed and back. Work
 * the manager posts to the main looper reaches the listener only once that looper is idled, which
 * is why every step idles it before asserting.
 */
package org.lansaza.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.huawei.hms.iap.IapClient;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.billing.validators.LicenseValidatorError;
import org.lansaza.config.DebugConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The licence: the store's stand-in owns nothing, so the user is unpaid and a purchase can't be
 * made; only a purchase that the test gives the store makes the user PRO.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    /**
     * LicenseManager and DebugConfig are both looked up through this application object, in the
     * test and in tearDown alike.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Empties the owned list and clears the PRO flag after each test, so a purchase owned here
     * does not make the next test start as PRO.
     */
    @After
    public void tearDown() {
        IapClient.setOwnedPurchases(Collections.emptyList());
        DebugConfig.Companion.getInstance(app).setPro(false);
    }

    @Test
    public void unpaidUntilTheStoreOwnsThePurchase() {
        // A created, started and resumed activity, which connectPrimary and startPurchaseFlow are
        // given.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LicenseManager manager = LicenseManager.Companion.getInstance(app);
        Listener listener = new Listener();
        manager.addListener(listener);

        manager.connectPrimary(activity);
        // The listener's state is read only after the main looper has run what the connection
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LicenseState.NOT_LICENSED, listener.state);
        // the PRO gate (the Tasker plug-in's preset load, the export of a locked preset) reads this
        assertFalse(DebugConfig.Companion.getInstance(app).isLicenseCheckEnabled());

        // a purchase started unpaid fails at the store, and the user stays unpaid
        manager.startPurchaseFlow(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The failed purchase is reported to the user as a toast, and the licence state does not
        // change.
        assertEquals("In-app purchases are not available", ShadowToast.getTextOfLatestToast());
        assertEquals(LicenseState.NOT_LICENSED, listener.state);
        assertFalse(DebugConfig.Companion.getInstance(app).isLicenseCheckEnabled());

        // another product, or one not purchased, grants nothing
        IapClient.setOwnedPurchases(Collections.singletonList("{\"productId\":\"other\",\"purchaseState\":0}"));
        // Reconnecting reads the owned list again; a purchase of a product id other than "pro"
        // leaves the state NOT_LICENSED.
        manager.connectPrimary(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LicenseState.NOT_LICENSED, listener.state);

        // Now the owned list holds product "pro", and reconnecting switches the listener to
        // LICENSED.
        IapClient.setOwnedPurchases(Collections.singletonList("{\"productId\":\"pro\",\"purchaseState\":0}"));
        manager.connectPrimary(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LicenseState.LICENSED, listener.state);
        // purchase is ORed over every callback, so this shows only that some callback reported a
        // purchase, not that the last one did.
        assertTrue(listener.purchase);
        assertTrue(DebugConfig.Companion.getInstance(app).isLicenseCheckEnabled());
        // collectSkus reports the owned product: the single id "pro".
        assertEquals(Collections.singletonList("pro"), manager.collectSkus());

        // Emptying the owned list and reconnecting takes the licence away again: the state returns
        // to NOT_LICENSED and the PRO flag clears, so the grant is not kept once the store stops
        // reporting it.
        IapClient.setOwnedPurchases(Collections.emptyList());
        manager.connectPrimary(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LicenseState.NOT_LICENSED, listener.state);
        assertFalse(DebugConfig.Companion.getInstance(app).isLicenseCheckEnabled());
        // Unregistered so this listener gets no callbacks from later uses of the same manager.
        manager.removeListener(listener);
    }

    /**
     * Records the last licence state and whether any callback reported a purchase; error and SKU
     * callbacks are ignored because the test reads only those two fields.
     */
    private static class Listener implements LicenseListener {
        LicenseState state;
        boolean purchase;

        @Override
        public void onLicenseError(@NonNull LicenseValidatorError error, @NonNull String message, PendingIntent pendingIntent) {
        }

        @Override
        public void onSkusChanged() {
        }

        @Override
        public void onLicenseStateChanged(@NonNull LicenseState state, boolean isPurchase) {
            this.state = state;
            // |= keeps purchase true once it is set, so the later revocation callback does not
            // clear it.
            purchase |= isPurchase;
        }
    }
}

/*
 * Robolectric tests that launch the splash screen against the stub server and check where it
 * leads. They cover which screen starts next, whether an install key lands in APP_PREF, the update
 * dialog shown when the server reports a higher version, and routing by stored USER_PREF fields.
 * Each test first sets server state (version, failing paths), preferences or connectivity, then
 * launches and reads the next started intent or activity.
 */
package com.braravan.app.aptet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, through SplashScreen.
 */
public class StartTest extends ScreenTest {

    /**
     * Tests seed and inspect stored values by preference-file name through this, in private mode.
     */
    private static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void freshInstallGetsAnInstallKeyAndReachesMobileEntryPage() {
        assertEquals(MobileEntryPage.class, next(launch()).getClass());
        // "NA" is only the default for a missing INS_KEY, so a different value means a key was
        // stored.
        assertNotEquals("NA", prefs("APP_PREF").getString("INS_KEY", "NA"));
    }

    @Test
    public void newerServerVersionAsksToUpdate() {
        // One above the installed version code makes the reported versioncode newer: installed 7,
        // server answers 8.
        server.setVersion(appVersion() + 1);
        Activity splash = launch();
        await(Duration.ZERO, () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.headerMessage)).getText().toString().startsWith("A new version"));

        // The positive button must open the store listing for this package id and finish the
        // splash.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = nextIntent(splash);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.braravan.app.aptet", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void closingTheUpdateDialogGoesOn() {
        server.setVersion(appVersion() + 1);
        Activity splash = launch();
        await(Duration.ZERO, () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Dismissing with the negative button must fall through to the normal route.
        assertEquals(MobileEntryPage.class, next(splash).getClass());
    }

    @Test
    public void serverErrorsOnTheVersionOrTheInstallKeyStillLeadOn() {
        server.setFailing("getNewVersion");
        assertEquals(MobileEntryPage.class, next(launch()).getClass());
        // Clearing APP_PREF drops the key from the first launch, so the second launch has no key
        // and meets the failing getInsKey.
        prefs("APP_PREF").edit().clear().commit();
        server.setFailing("getInsKey");
        assertEquals(MobileEntryPage.class, next(launch()).getClass());
    }

    @Test
    public void storedStateRoutesToItsScreenWithTheUserFilled() {
        // Example: role 5, phone verified, info not completed, not logged in leads to
        // PersonalInfo. A stored LoggedIn of 0 leads to MobileEntryPage for roles 5 and 2.
        Object[][] routes = {
                // roleId, phoneVerified, isInfoCompleted, LoggedIn, screen
                {5, 1, 0, 0, PersonalInfo.class},
                {5, 1, 1, 1, HomePage.class},
                {5, 1, 1, 0, MobileEntryPage.class},
                {2, 1, 1, 1, ExecutiveHome.class},
                {2, 1, 1, 0, MobileEntryPage.class},
        };
        for (Object[] route : routes) {
            // A key stored before launch must survive it unchanged, as checked after the launch.
            prefs("APP_PREF").edit().putString("INS_KEY", "key-of-this-install").commit();
            prefs("USER_PREF").edit().putInt("roleId", (int) route[0]).putInt("phoneVerified", (int) route[1])
                    .putInt("isInfoCompleted", (int) route[2]).putInt("LoggedIn", (int) route[3])
                    .putInt("userID", 1234).putString("nameOfUser", "Asha").commit();
            Intent intent = nextIntent(launch());
            assertEquals(((Class<?>) route[4]).getName(), intent.getComponent().getClassName());
            assertEquals("key-of-this-install", prefs("APP_PREF").getString("INS_KEY", "NA"));
            // The user fields are expected in the application object only when the route passes
            // the mobile entry page.
            if (route[4] != MobileEntryPage.class) {
                Aptet app = (Aptet) context();
                assertEquals(Integer.valueOf(1234), app.getCurrentUser().getUserID());
                assertEquals("Asha", app.getCurrentUser().getNameOfUser());
            }
        }
    }

    @Test
    public void withoutNetworkShowsTheSnackbarAndStays() {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = launch();
        await(Duration.ofSeconds(1), () -> true);
        TextView snackbar = splash.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(splash.getString(R.string.no_connectivity), snackbar.getText().toString());
        // Five seconds on, nothing has started and no key was stored, so the splash stays put
        // without fetching one.
        await(Duration.ofSeconds(5), () -> true);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("NA", prefs("APP_PREF").getString("INS_KEY", "NA"));
    }
}

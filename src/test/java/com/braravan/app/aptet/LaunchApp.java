package com.braravan.app.aptet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the stand-ins for the server and the SMS gateway on this machine, then the
 * app from its launcher activity under Robolectric, and prints each screen and dialog that it
 * reaches. Run by the README's start command (mvn test -Dtest=LaunchApp); -Daptet.serverVersion=N
 * makes the server offer version N.
 */
public class LaunchApp extends ScreenTest {

    @Test
    public void startApp() {
        server.setVersion(Integer.getInteger("aptet.serverVersion", appVersion()));
        System.out.println("API server stand-in: " + server.url() + ", SMS gateway stand-in: " + gateway.url());
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        Dialog shown = null;
        for (int quiet = 0; quiet < 100; quiet++) {
            await(Duration.ofMillis(100), () -> true);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = start(next);
                System.out.println("Screen: " + screen.getClass().getSimpleName());
                quiet = 0;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("Dialog: " + messageOf(dialog));
            }
        }
    }
}

package com.braravan.app.aptet;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app from its launcher activity under Robolectric and prints each screen
 * that it reaches. Run by the README's start command (mvn test -Dtest=LaunchApp).
 */
public class LaunchApp extends ScreenTest {

    @Test
    public void startApp() {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (int quiet = 0; quiet < 100; quiet++) {
            await(Duration.ofMillis(100), () -> true);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = start(next);
                System.out.println("Screen: " + screen.getClass().getSimpleName());
                quiet = 0;
            }
        }
    }
}

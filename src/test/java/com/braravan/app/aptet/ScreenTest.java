package com.braravan.app.aptet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.braravan.app.aptet.api.ApiLinks;
import com.braravan.app.aptet.stubs.ApiServer;
import com.braravan.app.aptet.stubs.SmsGateway;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens as the app joins them, against the stand-ins for its server and the SMS
 * gateway: a screen is started from the Intent that the previous one sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /** started once: the screens keep their Retrofit, and so the server's address, for good */
    static ApiServer server;
    static SmsGateway gateway;

    @Before
    public void startStandIns() throws IOException {
        if (server == null) {
            server = new ApiServer(0, appVersion());
            gateway = new SmsGateway(0);
            ApiLinks.base_url = server.url();
            ApiLinks.sms_url = gateway.url();
        }
        server.setVersion(appVersion());
    }

    static int appVersion() {
        return ((Aptet) context()).getCurrentVersion();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The manifest's launcher activity, started as the launcher starts it.
     */
    static Activity launch() {
        return start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the main looper run, for the given time of the app's clock, then until the condition
     * holds (network answers come on the main looper).
     */
    static void await(Duration appTime, BooleanSupplier condition) {
        shadowOf(Looper.getMainLooper()).idleFor(appTime);
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        boolean there;
        while (!(there = condition.getAsBoolean()) && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("the app did not get there", there);
    }

    /**
     * The screen that the given one starts next, once it has started it.
     */
    static Activity next(Activity from) {
        return start(nextIntent(from));
    }

    /**
     * The Intent that the given screen starts next, once it has sent it.
     */
    static Intent nextIntent(Activity from) {
        Intent[] started = new Intent[1];
        await(Duration.ZERO, () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }
}

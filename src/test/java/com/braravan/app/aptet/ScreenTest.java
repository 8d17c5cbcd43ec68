package com.braravan.app.aptet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braravan.app.aptet.api.ApiLinks;
import com.braravan.app.aptet.stubs.ApiServer;
import com.braravan.app.aptet.stubs.SmsGateway;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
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
        server.setFailing();
        server.setSlow();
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

    static SharedPreferences userPrefs() {
        return context().getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
    }

    static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    static CharSequence error(Activity screen, int layout) {
        return ((TextInputLayout) screen.findViewById(layout)).getError();
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static void click(Activity screen, int view) {
        screen.findViewById(view).performClick();
    }

    /**
     * The message of the dialog shown last, once one shows.
     */
    static String dialogMessage() {
        await(Duration.ZERO, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return messageOf(ShadowDialog.getLatestDialog());
    }

    /**
     * The message of a FancyAlertDialog or a HeaderDialog.
     */
    static String messageOf(Dialog dialog) {
        TextView message = dialog.findViewById(R.id.fancyMessage);
        return (message != null ? message : (TextView) dialog.findViewById(R.id.headerMessage)).getText().toString();
    }

    /**
     * Presses the button of the FancyAlertDialog shown last.
     */
    static void pressDialogButton() {
        ShadowDialog.getLatestDialog().findViewById(R.id.fancyPositive).performClick();
    }

    private static int mobiles;

    /**
     * A mobile number that no test has used yet in this run.
     */
    static String newMobile() {
        return String.format("98%08d", ++mobiles);
    }

    /**
     * A fresh install registered with this number and the default reference code: the OTP page.
     */
    static Activity registered(String mobile) {
        Activity entry = next(launch());
        type(entry, R.id.txtMobile, mobile);
        type(entry, R.id.txtReferenceCode, "APTET100");
        click(entry, R.id.btnGo);
        return next(entry);
    }

    /**
     * The last text the gateway took for the number that the OTP page shows.
     */
    static String lastText(Activity otpPage) {
        String number = otpPage.getIntent().getStringExtra(OTPEntryPage.INTENT_COUNTRY_CODE)
                + otpPage.getIntent().getStringExtra(OTPEntryPage.INTENT_PHONENUMBER);
        await(Duration.ZERO, () -> !gateway.messages(number).isEmpty());
        List<String> texts = gateway.messages(number);
        return texts.get(texts.size() - 1);
    }

    /**
     * The last OTP texted to the number that the OTP page shows.
     */
    static String texted(Activity otpPage) {
        String text = lastText(otpPage);
        return text.substring(text.length() - 4);
    }

    static void submitOtp(Activity otpPage, String pin) {
        type(otpPage, R.id.inputCode, pin);
        // the layout's submit button, the one after the code field
        ((ViewGroup) otpPage.findViewById(R.id.inputContainer)).getChildAt(1).performClick();
    }

    /**
     * A learner registered and verified with this number: the personal details page.
     */
    static Activity verified(String mobile) {
        Activity otpPage = registered(mobile);
        submitOtp(otpPage, texted(otpPage));
        return next(otpPage);
    }

    /**
     * Picks a state on a details form once states and districts have come, and waits for the
     * district list to show that state's districts.
     */
    static void selectState(Activity form, int state, int districtsOfState) {
        Spinner states = form.findViewById(R.id.spnState);
        Spinner districts = form.findViewById(R.id.spnDistrict);
        await(Duration.ZERO, () -> states.getAdapter() != null && !((Aptet) context()).getDistrictList().isEmpty());
        states.setSelection(state);
        await(Duration.ZERO, () -> districts.getAdapter() != null && districts.getAdapter().getCount() == districtsOfState);
    }

    /**
     * Saves an empty details form (PersonalInfo or ProfileEdit) and fills it field by field: each
     * check sets its error in turn. The e-mail address is valid at the end.
     */
    static void assertFieldsCheckedInOrder(Activity form) {
        click(form, R.id.btnGo);
        assertEquals("Enter Your Name", error(form, R.id.inplayoutone));
        type(form, R.id.txtName, "Asha");
        click(form, R.id.btnGo);
        assertEquals("Place is not mentioned", error(form, R.id.inplayoutthree));
        type(form, R.id.txtPlace, "Anna Nagar");
        click(form, R.id.btnGo);
        assertEquals("EMail is not mentioned", error(form, R.id.inplayoutmail));
        type(form, R.id.txtMail, "asha@");
        click(form, R.id.btnGo);
        assertEquals("EMail ID is not valid", error(form, R.id.inplayoutmail));
        type(form, R.id.txtMail, "asha@mail.example");
    }

    /**
     * Fills the personal details page (Asha, born 5 January 1990, of Anna Nagar in Chennai, Tamil
     * Nadu) and saves it.
     */
    static void fillDetails(Activity info) {
        selectState(info, 1, 2);
        typeDetails(info);
        click(info, R.id.btnGo);
    }

    /**
     * Types Asha's name, place, e-mail and date of birth into a details form (PersonalInfo or
     * ProfileEdit).
     */
    static void typeDetails(Activity info) {
        type(info, R.id.txtName, "Asha");
        type(info, R.id.txtPlace, "Anna Nagar");
        type(info, R.id.txtMail, "asha@mail.example");
        click(info, R.id.txtDob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView dob = info.findViewById(R.id.txtDob);
        await(Duration.ZERO, () -> dob.getText().length() > 0);
    }

    /**
     * A learner registered, verified and with personal details: the home page.
     */
    static Activity atHome(String mobile) {
        Activity info = verified(mobile);
        fillDetails(info);
        dialogMessage();
        pressDialogButton();
        return next(info);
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

/*
 * Robolectric tests that drive the account screens through ScreenTest helpers such as launch,
 * next, type, click and the dialog readers. They run against a fake server whose named endpoints
 * can be made to fail or lag, and an SMS gateway that records what it texts. Each test walks one
 * path through registration, OTP entry, learner or executive login, or personal details. It then
 * checks what the screen shows, what was written to USER_PREF and what the Aptet object holds.
 * Endpoints made to fail keep failing until setFailing() is called with no names.
 */
package com.braravan.app.aptet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braravan.app.aptet.api.Responses.Data.District;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering, asking for a reference code, the OTP, both logins and personal details.
 */
public class AccountTest extends ScreenTest {

    @Test
    public void registeringWithAReferenceCodeLeadsToTheOtpPage() {
        String mobile = newMobile();
        Activity otpPage = registered(mobile);
        assertEquals(OTPEntryPage.class, otpPage.getClass());
        // Registration keeps the mobile in two places, USER_PREF and the application's current
        // user, and both are checked.
        assertEquals(mobile, userPrefs().getString("mobile", "NA"));
        assertEquals(mobile, ((Aptet) context()).getCurrentUser().getMobile());
    }

    @Test
    public void registeringChecksTheFieldsAndShowsTheServersRefusal() {
        // The entry page is the screen reached from the launch screen.
        Activity entry = next(launch());
        // The checks run in order: empty mobile, then a mobile that is not ten digits, such as
        // "12345", then a missing reference code. Each click reports the first check that fails,
        // on that field's layout.
        click(entry, R.id.btnGo);
        assertEquals(entry.getString(R.string.mobile_empty_message), error(entry, R.id.layout_mobile));
        type(entry, R.id.txtMobile, "12345");
        click(entry, R.id.btnGo);
        assertEquals(entry.getString(R.string.mobile_inaccurate), error(entry, R.id.layout_mobile));
        type(entry, R.id.txtMobile, newMobile());
        click(entry, R.id.btnGo);
        assertEquals(entry.getString(R.string.ref_code_req), error(entry, R.id.layout_refcode));

        // An unknown reference code passes the local checks but is refused by the server.
        type(entry, R.id.txtReferenceCode, "NO-SUCH-CODE");
        click(entry, R.id.btnGo);
        assertTrue(dialogMessage().startsWith("Registration Failed"));
        pressDialogButton();

        // A number that is already registered is refused a second time, even with the valid code
        // APTET100.
        String used = newMobile();
        registered(used);
        type(entry, R.id.txtMobile, used);
        type(entry, R.id.txtReferenceCode, "APTET100");
        click(entry, R.id.btnGo);
        assertTrue(dialogMessage().startsWith("Registration Failed"));
        pressDialogButton();

        // With newUser failing, the generic error dialog appears and the progress row is hidden
        // again.
        server.setFailing("newUser");
        type(entry, R.id.txtMobile, newMobile());
        click(entry, R.id.btnGo);
        assertEquals("Unknown Error Occured", dialogMessage());
        assertEquals(View.GONE, entry.findViewById(R.id.lnPrg).getVisibility());
    }

    @Test
    public void askingForAReferenceCodeTextsIt() {
        Activity entry = next(launch());
        String mobile = newMobile();
        type(entry, R.id.txtMobile, mobile);
        click(entry, R.id.btnrequest);
        assertEquals("Request Sent. You will receive referal code shortly", dialogMessage());
        // The gateway holds the default reference code, texted to the typed number in this exact
        // wording.
        assertEquals("Use the referal code to login : APTET100", gateway.messages(mobile).get(0));
    }

    @Test
    public void theTextedOtpVerifiesThePhone() {
        Activity otpPage = registered(newMobile());
        String shown = ((TextView) otpPage.findViewById(R.id.numberText)).getText().toString();
        // The number shown is "+", then the country code, then the mobile, both taken from the
        // page's intent extras.
        assertEquals("+" + otpPage.getIntent().getStringExtra("code") + otpPage.getIntent().getStringExtra("mobile"), shown);
        // texted returns the code the gateway sent to this page's number, so this is the correct
        // OTP.
        submitOtp(otpPage, texted(otpPage));
        assertEquals(View.VISIBLE, otpPage.findViewById(R.id.checkmarkImage).getVisibility());
        assertEquals(PersonalInfo.class, next(otpPage).getClass());
        // phoneVerified becomes 1 only after the server accepts the verification.
        assertEquals(1, userPrefs().getInt("phoneVerified", 0));
    }

    @Test
    public void aVerifiedPhoneThatTheServerDoesNotTakeCanBeSubmittedAgain() {
        Activity otpPage = registered(newMobile());
        // With the verification endpoint failing, the page leaves the verified message, shows the
        // input again and leaves phoneVerified at 0. The same OTP can then succeed once the server
        // recovers.
        server.setFailing("updatePhoneVerification");
        submitOtp(otpPage, texted(otpPage));
        TextView message = otpPage.findViewById(R.id.textView);
        await(Duration.ZERO, () -> !message.getText().toString().equals(otpPage.getString(R.string.verified)));
        assertEquals(View.VISIBLE, otpPage.findViewById(R.id.inputContainer).getVisibility());
        assertEquals(0, userPrefs().getInt("phoneVerified", 0));

        server.setFailing();
        submitOtp(otpPage, texted(otpPage));
        assertEquals(PersonalInfo.class, next(otpPage).getClass());
    }

    @Test
    public void aWrongOtpFailsAndKeepsTheInputAndResendSendsANewOne() {
        Activity otpPage = registered(newMobile());
        // Picks a code that cannot be the real one: if the real code is 1000, 1001 is sent;
        // otherwise 1000.
        submitOtp(otpPage, texted(otpPage).equals("1000") ? "1001" : "1000");
        assertEquals(otpPage.getString(R.string.failed), ((TextView) otpPage.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, otpPage.findViewById(R.id.inputContainer).getVisibility());
        // After a failure the wrong four-digit code stays in the input instead of being cleared.
        assertTrue(((EditText) otpPage.findViewById(R.id.inputCode)).getText().length() == 4);

        // The resend control must become clickable within 61 seconds of waiting.
        await(Duration.ofSeconds(61), () -> otpPage.findViewById(R.id.resend_timer).isClickable());
        submitOtp(otpPage, texted(otpPage).equals("1000") ? "1001" : "1000");
        // A further wrong code does not make resend unclickable again.
        assertTrue(otpPage.findViewById(R.id.resend_timer).isClickable());
        click(otpPage, R.id.resend_timer);
        String number = otpPage.getIntent().getStringExtra("code") + otpPage.getIntent().getStringExtra("mobile");
        // After a resend, the number with its country code has received two texts, and texted now
        // returns the newer code.
        await(Duration.ZERO, () -> gateway.messages(number).size() == 2);
        submitOtp(otpPage, texted(otpPage));
        assertEquals(PersonalInfo.class, next(otpPage).getClass());
    }

    /**
     * Opens the learner login page from the entry page's user login button.
     */
    private static Activity userLogin() {
        Activity entry = next(launch());
        click(entry, R.id.btnuserlogin);
        return next(entry);
    }

    @Test
    public void aLearnerLogsInAgainOnTheSameInstall() {
        String mobile = newMobile();
        registered(mobile);
        Activity login = userLogin();
        type(login, R.id.txtMobile, mobile);
        click(login, R.id.btnGo);
        assertEquals(OTPEntryPage.class, next(login).getClass());
        // LoggedIn is already 1 when the login moves on to the OTP page.
        assertEquals(1, userPrefs().getInt("LoggedIn", 0));
    }

    @Test
    public void learnerLoginRefusesAnotherInstallAndUnknownNumbersAndSendsExecutivesHome() {
        String mobile = newMobile();
        registered(mobile);
        Activity login = userLogin();
        // Replacing INS_KEY in APP_PREF makes this install differ from the one the number
        // registered on, and the login is refused with "No such detail exists".
        context().getSharedPreferences("APP_PREF", Context.MODE_PRIVATE).edit().putString("INS_KEY", "another-install").commit();
        type(login, R.id.txtMobile, mobile);
        click(login, R.id.btnGo);
        assertEquals("No such detail exists", dialogMessage());
        pressDialogButton();

        type(login, R.id.txtMobile, newMobile());
        click(login, R.id.btnGo);
        // A number that was never registered gets the "No Such User Exists" message.
        assertTrue(dialogMessage().startsWith("No Such User Exists"));
        pressDialogButton();

        // With checkUserData failing, the server-not-responding message appears and the progress
        // row is hidden again.
        server.setFailing("checkUserData");
        click(login, R.id.btnGo);
        assertEquals("Server is not responding. Try Again Later", dialogMessage());
        assertEquals(View.GONE, login.findViewById(R.id.lnPrg).getVisibility());
        pressDialogButton();

        server.setFailing();
        // 9000000009 is an executive on the fake server. Even through the learner login, it leads
        // to ExecutiveHome, sets the Aptet executive and stores roleId 2.
        type(login, R.id.txtMobile, "9000000009");
        click(login, R.id.btnGo);
        assertEquals(ExecutiveHome.class, next(login).getClass());
        assertEquals("9000000009", ((Aptet) context()).getExecutive().getMobile());
        assertEquals(2, userPrefs().getInt("roleId", 0));
        assertEquals(1, userPrefs().getInt("LoggedIn", 0));
    }

    @Test
    public void theSalesExecutiveLogsIn() {
        // The sales login is started directly, without going through the entry page.
        Activity login = start(new Intent(context(), SalesAgentsLogin.class));
        type(login, R.id.txtMobile, "9000000009");
        click(login, R.id.btnGo);
        assertEquals(ExecutiveHome.class, next(login).getClass());
        assertEquals("Anil Kumar", ((Aptet) context()).getExecutive().getNameOfUser());
        assertEquals(1, userPrefs().getInt("LoggedIn", 0));
    }

    @Test
    public void salesLoginRefusesAnUnknownNumberAndShowsServerErrors() {
        Activity login = start(new Intent(context(), SalesAgentsLogin.class));
        type(login, R.id.txtMobile, newMobile());
        click(login, R.id.btnGo);
        assertEquals("No Such User Exists", dialogMessage());
        // A refused executive login stays on the login page and starts no other activity.
        assertNull(shadowOf(login).getNextStartedActivity());
        pressDialogButton();

        // With checkExecutiveLogIn failing, the generic error appears and the progress row is
        // hidden again.
        server.setFailing("checkExecutiveLogIn");
        type(login, R.id.txtMobile, "9000000009");
        click(login, R.id.btnGo);
        assertEquals("Unknown Error Occured", dialogMessage());
        assertEquals(View.GONE, login.findViewById(R.id.lnPrg).getVisibility());
    }

    @Test
    public void personalDetailsAreSavedAndLeadHome() {
        Activity info = verified(newMobile());
        // fillDetails fills the form and submits it, as the success dialog checked below shows.
        fillDetails(info);
        Spinner districts = info.findViewById(R.id.spnDistrict);
        // After the details are filled, the district spinner holds two entries, Chennai and then
        // Madurai.
        assertEquals(2, districts.getAdapter().getCount());
        assertEquals("Chennai", ((District) districts.getAdapter().getItem(0)).getDistrictname());
        assertEquals("Madurai", ((District) districts.getAdapter().getItem(1)).getDistrictname());
        // The date of birth shows as day, upper-case month and year with a trailing space, and is
        // stored in USER_PREF in exactly that form.
        assertEquals("5/JAN/1990 ", ((TextView) info.findViewById(R.id.txtDob)).getText().toString());

        assertEquals("Details Updated Successfully.", dialogMessage());
        // The address is stored as area, district and state joined by commas without spaces, both
        // in USER_PREF and on the current user.
        assertEquals("Anna Nagar,Chennai,Tamil Nadu", userPrefs().getString("address", "NA"));
        assertEquals("Anna Nagar,Chennai,Tamil Nadu", ((Aptet) context()).getCurrentUser().getAddress());
        assertEquals("5/JAN/1990 ", userPrefs().getString("dob", "NA"));
        assertEquals(1, userPrefs().getInt("isInfoCompleted", 0));
        assertEquals(HomePage.class, next(info).getClass());
        assertEquals(1, userPrefs().getInt("LoggedIn", 0));
    }

    @Test
    public void districtsThatComeAfterTheStatesAreListed() {
        // Delaying fetchDistricts makes the districts arrive after the states; the spinner must
        // still fill, here to three entries.
        server.setSlow("fetchDistricts");
        Activity info = start(new Intent(context(), PersonalInfo.class));
        Spinner districts = info.findViewById(R.id.spnDistrict);
        await(Duration.ZERO, () -> districts.getAdapter() != null && districts.getAdapter().getCount() == 3);
    }

    @Test
    public void personalDetailsShowServerErrorsAndNeedADistrict() {
        // With fetchDistricts failing, a load error appears, and submitting without a district
        // asks for a state and district.
        server.setFailing("fetchDistricts");
        Activity info = verified(newMobile());
        assertEquals("Failed to load the districts. Try Again Later", dialogMessage());
        pressDialogButton();
        typeDetails(info);
        click(info, R.id.btnGo);
        assertEquals("Select your State and District", dialogMessage());
        pressDialogButton();

        // With updateUserData failing on a fresh PersonalInfo page, "Updation failed." shows and
        // the saving progress is hidden.
        server.setFailing("updateUserData");
        Activity again = start(new Intent(context(), PersonalInfo.class));
        fillDetails(again);
        assertEquals("Updation failed.", dialogMessage());
        assertEquals(View.GONE, again.findViewById(R.id.prgSaving).getVisibility());
    }

    @Test
    public void personalDetailsAreCheckedInOrder() {
        Activity info = start(new Intent(context(), PersonalInfo.class));
        assertFieldsCheckedInOrder(info);
        // Once every other field passes, a further click reveals the dt_error view and opens no
        // dialog, so this error is shown inline.
        click(info, R.id.btnGo);
        assertEquals(View.VISIBLE, info.findViewById(R.id.dt_error).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }
}

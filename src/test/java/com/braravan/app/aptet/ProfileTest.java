package com.braravan.app.aptet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.braravan.app.aptet.api.Responses.Data.User;
import com.braravan.app.aptet.api.service.AptetAPIService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The profile and its editor, about, share, logout and the sales executive's home.
 */
public class ProfileTest extends ScreenTest {

    /**
     * Whether some text on the screen reads so.
     */
    private static boolean shows(View view, String text) {
        // Depth-first: a TextView, or any subclass such as a Button, matches on exactly equal
        // text, and a ViewGroup matches if any child does; the first match ends the walk.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The user record that the server gives for a mobile number, asked through the app's API.
     */
    private static User serverUser(String mobile) throws IOException {
        AptetAPIService api = new Retrofit.Builder().baseUrl(server.url())
                .addConverterFactory(GsonConverterFactory.create()).build().create(AptetAPIService.class);
        // The second argument is passed empty and the first user in the body is taken, so a
        // response with no user fails the test with an exception.
        return api.verifyUserLogin(mobile, "").execute().body().getUser().get(0);
    }

    @Test
    public void theProfileShowsTheLearnerAndOpensTheEditor() {
        String mobile = newMobile();
        Activity home = atHome(mobile);
        click(home, R.id.btnProfile);
        Activity profile = next(home);
        assertEquals("Asha", text(profile, R.id.txtname));
        // The date reads day, three-letter month and year, and the expected text includes a
        // trailing space.
        assertEquals("5/JAN/1990 ", text(profile, R.id.txtdob));
        // The address joins place, district and state with commas and no spaces.
        assertEquals("Anna Nagar,Chennai,Tamil Nadu", text(profile, R.id.txtaddress));
        assertEquals(mobile, text(profile, R.id.txtmobile));
        assertEquals("asha@mail.example", text(profile, R.id.txtmail));
        click(profile, R.id.edProfile);
        assertEquals(ProfileEdit.class, next(profile).getClass());
    }

    @Test
    public void anEditedProfileReachesTheServerThePrefsAndTheUser() throws IOException {
        String mobile = newMobile();
        Activity home = atHome(mobile);
        click(home, R.id.btnProfile);
        Activity profile = next(home);
        click(profile, R.id.edProfile);
        Activity edit = next(profile);
        // The editor opens filled from the stored profile, with only the place part of the address
        // in the place field.
        assertEquals("Asha", text(edit, R.id.txtName));
        assertEquals("asha@mail.example", text(edit, R.id.txtMail));
        assertEquals("Anna Nagar", text(edit, R.id.txtPlace));

        // Picks the state at spinner index 2, which has 2 districts; the saved address is rebuilt
        // from the typed place and the selected district and state.
        selectState(edit, 2, 2);
        type(edit, R.id.txtName, "Asha Menon");
        type(edit, R.id.txtPlace, "Jayanagar");
        click(edit, R.id.btnGo);
        assertEquals("Details Updated Successfully.", dialogMessage());
        // The update lands in three places: the USER_PREF preferences, the app's current user and
        // the server.
        assertEquals("Asha Menon", userPrefs().getString("nameOfUser", "NA"));
        assertEquals("Jayanagar,Bengaluru Urban,Karnataka", userPrefs().getString("address", "NA"));
        assertEquals("Jayanagar,Bengaluru Urban,Karnataka", ((Aptet) context()).getCurrentUser().getAddress());
        assertEquals("Asha Menon", serverUser(mobile).getNameOfUser());
        // The editor stays open while the success dialog shows, and it finishes on its own within
        // 3 seconds of app time.
        assertFalse(edit.isFinishing());
        await(Duration.ofSeconds(3), edit::isFinishing);
    }

    @Test
    public void theProfileEditorChecksItsFields() {
        Activity edit = start(new Intent(context(), ProfileEdit.class));
        // Each save with a missing or bad field sets that field's error in turn, and the date is
        // still empty afterwards.
        assertFieldsCheckedInOrder(edit);
        click(edit, R.id.txtDob);   // the picker opened and left without a date
        ShadowDialog.getLatestDialog().cancel();
        click(edit, R.id.btnGo);
        // Cancelling the date picker leaves the date empty, so saving then shows the date error
        // view.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.dt_error).getVisibility());
    }

    @Test
    public void theEditorSaysWhenDistrictsFailAndListsThemWhenTheyComeLate() {
        // With the district request failing, the editor reports it. Saving full details without a
        // state and district is then refused with a dialog.
        server.setFailing("fetchDistricts");
        Activity edit = start(new Intent(context(), ProfileEdit.class));
        assertEquals("Failed to load the districts. Try Again Later", dialogMessage());
        pressDialogButton();
        typeDetails(edit);
        click(edit, R.id.btnGo);
        assertEquals("Select your State and District", dialogMessage());

        // setFailing with no names clears the failures, and setSlow delays the district answer;
        // the spinner still fills with its three entries once the answer arrives.
        server.setFailing();
        server.setSlow("fetchDistricts");
        Spinner districts = start(new Intent(context(), ProfileEdit.class)).findViewById(R.id.spnDistrict);
        await(Duration.ZERO, () -> districts.getAdapter() != null && districts.getAdapter().getCount() == 3);
    }

    private static void assertAboutPage(Activity home, int aboutButton) {
        click(home, aboutButton);
        Activity about = next(home);
        View page = about.findViewById(android.R.id.content);
        assertTrue(shows(page, "Application for preparing competative exams like PSC, UPSC,SSC,BANK etc"));
        assertTrue(shows(page, "Version 1.0017"));
        assertTrue(shows(page, "Build 18"));
        assertTrue(shows(page, "Connect with us"));
    }

    /**
     * The shared text carries the store link and a reference code, which is the learner's user id
     * or the executive's id 900.
     */
    private static void assertShares(Activity home, int shareButton, int referenceCode) {
        click(home, shareButton);
        Intent share = nextIntent(home);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Hey check out aptet  at: https://play.google.com/store/apps/details?id=com.braravan.app.aptet"
                + " . Use our reference code : " + referenceCode, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Logout clears LoggedIn in the preferences, not only on screen, so a fresh launch afterwards
     * also goes to mobile entry.
     */
    private static void assertLogsOut(Activity home, int logoutButton) {
        click(home, logoutButton);
        assertEquals(MobileEntryPage.class, next(home).getClass());
        assertTrue(home.isFinishing());
        assertEquals(0, userPrefs().getInt("LoggedIn", 1));
        assertEquals(MobileEntryPage.class, next(launch()).getClass());
    }

    @Test
    public void aboutOpensFromTheLearnersHome() {
        assertAboutPage(atHome(newMobile()), R.id.btnabout);
    }

    @Test
    public void shareSendsTheStoreLinkWithTheLearnersId() {
        Activity home = atHome(newMobile());
        assertShares(home, R.id.btnshare, ((Aptet) context()).getCurrentUser().getUserID());
    }

    @Test
    public void logoutFromTheLearnersHomeLeadsToMobileEntry() {
        assertLogsOut(atHome(newMobile()), R.id.btnlogout);
    }

    /**
     * An agent logs in with a mobile number alone, and the screen after the login is the
     * executive's home.
     */
    private static Activity executiveHome() {
        Activity login = start(new Intent(context(), SalesAgentsLogin.class));
        type(login, R.id.txtMobile, "9000000009");
        click(login, R.id.btnGo);
        return next(login);
    }

    @Test
    public void theExecutivesHomeHasProfileAboutShareAndLogout() {
        Activity home = executiveHome();
        click(home, R.id.btnProfile);
        Activity profile = next(home);
        assertEquals("Anil Kumar", text(profile, R.id.txtname));
        assertEquals("9000000009", text(profile, R.id.txtmobile));
        assertEquals("anil@examprep.example", text(profile, R.id.txtmail));
        // The executive's profile hides the edit button.
        assertEquals(View.GONE, profile.findViewById(R.id.edProfile).getVisibility());
        assertAboutPage(home, R.id.btnabout);
        assertShares(home, R.id.btnShare, 900);
        assertLogsOut(home, R.id.btnlogout);
    }

    @Test
    public void aStoredExecutiveLoginIsShownAfterAStart() {
        // commit writes the preferences before launch reads them. Role 2 with LoggedIn 1 sends the
        // launcher straight on to the executive home, and the stored userID becomes the share
        // reference code.
        userPrefs().edit().putInt("roleId", 2).putInt("LoggedIn", 1).putInt("userID", 900)
                .putString("nameOfUser", "Anil Kumar").commit();
        Activity home = next(launch());
        assertEquals(ExecutiveHome.class, home.getClass());
        click(home, R.id.btnProfile);
        assertEquals("Anil Kumar", text(next(home), R.id.txtname));
        assertShares(home, R.id.btnShare, 900);
    }
}

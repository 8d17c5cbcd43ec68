/*
 * Home screen for an executive that wires four buttons to the about page, a share sheet, the
 * executive profile and logout. The profile and about screens start without finishing this one, so
 * back returns here. Logout clears the login flag and then finishes the screen. The share text
 * embeds the executive's user id, read from the application object that login filled in.
 */
package com.braravan.app.aptet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class ExecutiveHome extends AppCompatActivity {
    Aptet aptetAppObj;
    Button aboutBtn;
    Button share;
    Button btnProfile;
    Button btnlogout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_executive_home);
        aptetAppObj  = (Aptet) this.getApplication();
        aboutBtn = (Button) findViewById(R.id.btnabout);
        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAboutPage();
            }
        });
        share = (Button)findViewById(R.id.btnShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareapp();
            }
        });
        btnProfile = (Button)findViewById(R.id.btnProfile);
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfile();
            }
        });
        btnlogout = (Button)findViewById(R.id.btnlogout);
        btnlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }
    private void logout(){
        // Only LoggedIn is reset to 0; the other USER_PREF values written at login stay stored
        // until the next login overwrites them.
        SharedPreferences regUserPref = getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor regUserEditor = regUserPref.edit();
        regUserEditor.putInt("LoggedIn",0); //1 is Logged in
        regUserEditor.commit();
        // finish removes this screen, so back from the mobile entry page does not return to the
        // signed-out home.
        Intent intent = new Intent(ExecutiveHome.this,MobileEntryPage.class);
        startActivity(intent);
        finish();
    }
    /**
     * Rebuilds the current user on the application object from USER_PREF, using 0 for missing ints
     * and NA for missing strings. getCurrentUser must return an existing object, because every
     * line calls a setter on it.
     */
    private void setUser()
    {
        SharedPreferences prefs = getSharedPreferences("USER_PREF",MODE_PRIVATE);
        aptetAppObj.getCurrentUser().setUserID(prefs.getInt("userID",0));
        aptetAppObj.getCurrentUser().setApiKey(prefs.getString("apiKey","NA"));
        aptetAppObj.getCurrentUser().setNameOfUser(prefs.getString("nameOfUser","NA"));
        aptetAppObj.getCurrentUser().setDob(prefs.getString("dob","NA"));
        aptetAppObj.getCurrentUser().setMobile(prefs.getString("mobile","NA"));
        aptetAppObj.getCurrentUser().setReferenceUser(prefs.getString("referenceUser","NA"));
        aptetAppObj.getCurrentUser().setPhoneVerification(prefs.getInt("phoneVerified",0));
        aptetAppObj.getCurrentUser().setEmail(prefs.getString("email","NA"));
        aptetAppObj.getCurrentUser().setAddress(prefs.getString("address","NA"));
        aptetAppObj.getCurrentUser().setRoleId(prefs.getInt("roleId",0));
        aptetAppObj.getCurrentUser().setSubscription(prefs.getInt("Subscribed",0));
        aptetAppObj.getCurrentUser().setIsDummy(prefs.getInt("isDummy",0));
        aptetAppObj.getCurrentUser().setIsInfoCompleted(prefs.getInt("isInfoCompleted",0));
    }
    private void showHomePage() {
        Intent intent = new Intent(this, HomePage.class);
        startActivity(intent);
    }

    private void showProfile() {
        Intent intent = new Intent(this, ExecutiveProfile.class);
        startActivity(intent);
    }

    private void showAboutPage() {
        Intent intent = new Intent(this,AboutPageScreen.class);
        startActivity(intent);
    }

    private void shareapp(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The reference code is the executive's numeric user id appended after the Play Store
        // link, so it depends on login having set the executive on the application object.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out aptet  at: https://play.google.com/store/apps/details?id=com.braravan.app.aptet . Use our reference code : "+ aptetAppObj.getExecutive().getUserID());
        // A text/plain ACTION_SEND lets the system offer any app that accepts shared text.
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
}

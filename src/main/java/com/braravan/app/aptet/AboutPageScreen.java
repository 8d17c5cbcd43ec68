/*
 * Shows a fixed about screen built with the AboutPage library: a description, the logo, version
 * and build rows, and a contact group with email, website and Play Store entries. Before building
 * it, onCreate forces the day theme through simulateDayNight. The action bar's up arrow is routed
 * to the same close path as the back key.
 */
package com.braravan.app.aptet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.view.View;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class AboutPageScreen extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 selects the DAY branch, so the default night mode is switched off unless the
        // configuration already reports day.
        simulateDayNight(/* DAY */ 0);
        Element versionElement = new Element();
        versionElement.setTitle("Version 1.0017");

        Element buildElement = new Element();
        buildElement.setTitle("Build 18");

        // The builder returns a plain View, so it becomes the content directly and no layout is
        // inflated.
        View aboutPage = new AboutPage(this)
                .setDescription("Application for preparing competative exams like PSC, UPSC,SSC,BANK etc")
                .isRTL(false)
                .setImage(R.drawable.app_logo)
                .addItem(versionElement)
                .addItem(buildElement)

                .addGroup("Connect with us")
                .addEmail("info@examprep.example")
                .addWebsite("http://examprep.example")
                .addPlayStore("com.braravan.app.aptet")
                .create();

        setContentView(aboutPage);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives with this id; returning true after handling
            // it skips the default handling.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void simulateDayNight(/* DayNightMode */ int dayNight) {
        final int DAY = 0;
        final int NIGHT = 1;
        final int FOLLOW_SYSTEM = 3;

        // Masking uiMode keeps only the night bits, so the comparisons below see just one of the
        // UI_MODE_NIGHT values.
        int currentNightMode = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        // The mode is only reset when it differs from the current one, so DAY on a
        // UI_MODE_NIGHT_NO configuration changes nothing. FOLLOW_SYSTEM is applied whatever the
        // current mode is, and any other value is ignored.
        if (dayNight == DAY && currentNightMode != Configuration.UI_MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (dayNight == NIGHT && currentNightMode != Configuration.UI_MODE_NIGHT_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (dayNight == FOLLOW_SYSTEM) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}

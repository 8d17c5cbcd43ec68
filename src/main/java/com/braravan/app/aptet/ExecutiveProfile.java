/*
 * Shows the sales executive held by the Aptet application object in the shared profile layout,
 * with the edit control hidden, and closes when the action bar's up arrow is pressed.
 */
package com.braravan.app.aptet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.braravan.app.aptet.api.Responses.Data.User;

/**
 * The signed-in sales executive's details, read only.
 */
public class ExecutiveProfile extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The executive comes from the application object, not from preferences or an intent
        // extra, so a login screen must have set it before this screen opens; otherwise the fields
        // show whatever the default User object held by Aptet contains.
        User executive = ((Aptet) getApplication()).getExecutive();
        ((TextView) findViewById(R.id.txtname)).setText(executive.getNameOfUser());
        ((TextView) findViewById(R.id.txtdob)).setText(executive.getDob());
        ((TextView) findViewById(R.id.txtaddress)).setText(executive.getAddress());
        ((TextView) findViewById(R.id.txtmobile)).setText(executive.getMobile());
        ((TextView) findViewById(R.id.txtmail)).setText(executive.getEmail());
        findViewById(R.id.edProfile).setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity instead of navigating to a declared parent, so the
        // user returns to whichever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

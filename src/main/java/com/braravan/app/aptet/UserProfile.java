/*
 * Shows the current user's name, date of birth, address, mobile and email from the application
 * object, and offers an edit button that opens ProfileEdit on top of this screen.
 */
package com.braravan.app.aptet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UserProfile extends AppCompatActivity {
    TextView txtname,txtdob,txtaddress,txtmobile,txtmail;
    Aptet aptetobj;
    Button edProfile;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Enables the up arrow, which onOptionsItemSelected routes to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtname = (TextView)findViewById(R.id.txtname);
        txtdob = (TextView) findViewById(R.id.txtdob);
        txtaddress = (TextView)findViewById(R.id.txtaddress);
        txtmobile = (TextView) findViewById(R.id.txtmobile);
        txtmail = (TextView)findViewById(R.id.txtmail);
        edProfile = (Button)findViewById(R.id.edProfile);
        aptetobj = (Aptet)getApplication();
        // The fields are filled only here, on creation. Changes saved in ProfileEdit therefore
        // show only once this activity is created again.
        txtname.setText(aptetobj.getCurrentUser().getNameOfUser());
        txtdob.setText(aptetobj.getCurrentUser().getDob());
        txtaddress.setText(aptetobj.getCurrentUser().getAddress());
        txtmobile.setText(aptetobj.getCurrentUser().getMobile());
        txtmail.setText(aptetobj.getCurrentUser().getEmail());
        edProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfileEdit();

            }
        });
    }

    private void showProfileEdit(){
            // This activity is not finished, so Back from ProfileEdit returns to it.
            startActivity(new Intent(UserProfile.this, ProfileEdit.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the up arrow. Handling it like Back closes this screen instead
            // of starting a parent activity.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

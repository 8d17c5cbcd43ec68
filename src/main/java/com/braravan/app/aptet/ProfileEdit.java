/*
 * Lets the current user edit name, date of birth, place and email and pick a state and district,
 * then sends the changes to the server. onCreate prefills the form from the current user held by
 * the application object and starts two asynchronous requests, one for states and one for all
 * districts. Both lists are stored on the application object, and the district spinner shows only
 * the districts whose state code matches the selected state's position plus one. The button
 * validates the fields in a fixed order and sends the update with the api key from the USER_PREF
 * preferences. On success the values are copied back to the current user and to those preferences,
 * and the screen closes three seconds later.
 */
package com.braravan.app.aptet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.braravan.app.aptet.adapter.DistrictAdapter;
import com.braravan.app.aptet.adapter.StatesAdapter;
import com.braravan.app.aptet.api.ApiLinks;
import com.braravan.app.aptet.api.Responses.Data.District;
import com.braravan.app.aptet.api.Responses.Data.State;
import com.braravan.app.aptet.api.Responses.DistrictsResponse;
import com.braravan.app.aptet.api.Responses.FetchStatesResponse;
import com.braravan.app.aptet.api.Responses.UserDataUpdateResponse;
import com.braravan.app.aptet.api.service.AptetAPIService;
import com.braravan.app.aptet.components.FancyAlert.Animation;
import com.braravan.app.aptet.components.FancyAlert.FancyAlertDialog;
import com.braravan.app.aptet.components.FancyAlert.Icon;
import com.braravan.app.aptet.components.cuboidcirclebutton.CuboidButton;
import com.braravan.app.aptet.utility.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ProfileEdit extends AppCompatActivity {
    TextView edDob;
    TextInputEditText edName;
    TextInputEditText edPlace;
    TextInputEditText edMail;
    TextInputLayout inplay1;
    TextInputLayout inplay2;
    TextInputLayout inplay3;
    TextInputLayout inplay4;
    Spinner spnDistrict;
    Spinner spnState;
    CuboidButton btnGo;
    /**
     * Static, so it is shared by every instance and by all three request methods; whichever
     * request runs first builds it with body-level logging and a Gson converter, and later calls
     * reuse it along with that first client.
     */
    private static Retrofit retrofit;
    AptetAPIService aptetApiService;
    ProgressBar prgProgress;
    Aptet aptetappObj;
    /**
     * Gates saving in callUpdateService; it becomes true once the form is prefilled and again
     * after a date is picked, and false when the picker dialog is created.
     */
    boolean dateSet = false;
    TextView txterror;
    /**
     * Id passed to showDialog; onCreateDialog builds the date picker only for this id.
     */
    static final int DATE_DIALOG_ID_FROM = 1;
    /**
     * Date the picker opens on, starting at today; the month is zero-based as Calendar and
     * DatePicker use it, so January is 0.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the action bar's up arrow is handled here, and it acts like the back button.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        aptetappObj= (Aptet) getApplication();
        edDob= (TextView) findViewById(R.id.txtDob);
        edName= (TextInputEditText) findViewById(R.id.txtName);
        edPlace= (TextInputEditText) findViewById(R.id.txtPlace);
        edMail= (TextInputEditText) findViewById(R.id.txtMail);
        txterror = (TextView) findViewById(R.id.dt_error);
        txterror.setVisibility(View.INVISIBLE);
        edDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // showDialog builds the picker through onCreateDialog on the first request for
                // this id and reuses that dialog afterwards.
                showDialog(DATE_DIALOG_ID_FROM);


            }
        });
        inplay1 = (TextInputLayout) findViewById(R.id.inplayoutone);
        inplay3= (TextInputLayout) findViewById(R.id.inplayoutthree);
        inplay4= (TextInputLayout) findViewById(R.id.inplayoutmail);
        prgProgress= (ProgressBar) findViewById(R.id.prgSaving);
        prgProgress.setVisibility(View.GONE);
        final Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        spnDistrict= (Spinner) findViewById(R.id.spnDistrict);
        spnState= (Spinner) findViewById(R.id.spnState);
        btnGo= (CuboidButton) findViewById(R.id.btnGo);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callUpdateService();
            }
        });
        // Both requests run asynchronously and may return in either order. The district spinner is
        // filled when a state is selected after the district list has arrived, or when the list
        // arrives after the states.
        fetchStates();
        fetchdistricts();
        // getCurrentUser is dereferenced directly, so a current user must already be set on the
        // application object.
        edName.setText(aptetappObj.getCurrentUser().getNameOfUser());

        edDob.setText(aptetappObj.getCurrentUser().getDob());
        // The stored address is "place,district,state": the form takes the place alone.
        String address = aptetappObj.getCurrentUser().getAddress();
        // For example "Town,District,State" becomes "Town"; a value with fewer than two commas
        // matches nothing and is shown whole.
        edPlace.setText(address == null ? null : address.replaceFirst(",[^,]*,[^,]*$", ""));
        edMail.setText(aptetappObj.getCurrentUser().getEmail());
        // The prefilled date of birth counts as set, so the form can be saved without opening the
        // picker.
        dateSet=true;
    }

    /**
     * Checks the inputs in order and stops at the first one that fails, showing the message on
     * that field's layout or in an alert. The update is sent only when every check passes and
     * Utils reports connectivity.
     */
    private void callUpdateService() {

        if (Utils.isEmpty(edName)){
            inplay1.setError("Enter Your Name");

        }
        else if (Utils.isEmpty(edPlace)){
            inplay3.setError("Place is not mentioned");

        }
        else if (Utils.isEmpty(edMail)){
            inplay4.setError("EMail is not mentioned");

        }
        else if (!Utils.isValidEmail(edMail.getText().toString())){
            inplay4.setError("EMail ID is not valid");
        }
        else if (!dateSet){
            txterror.setVisibility(View.VISIBLE);
        }
        else if (spnState.getSelectedItem()==null || spnDistrict.getSelectedItem()==null){
            showError("Select your State and District");
        }
        else if(Utils.checkConnectivity(ProfileEdit.this)) {
            // The progress bar stays visible until the reply or the failure callback hides it.
            prgProgress.setVisibility(View.VISIBLE);
            /**
             * Step 1: Build the client with the api link from ApiLinks
             */
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(logging);
            // The logging client built above is used only when this call is the one that creates
            // the shared Retrofit.
            if(retrofit==null){
                retrofit = new Retrofit.Builder()
                        .baseUrl(ApiLinks.base_url)
                        .client(httpClient.build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }
            /**
             * Step 2: From the shared preferences get the api key of the current user
             */
            SharedPreferences prefs = getSharedPreferences("USER_PREF", MODE_PRIVATE);
            // When no key has been stored, the literal "NA" is sent in its place.
            String apiKey = prefs.getString("apiKey", "NA");
            /**
             * Step 3: Create the request to pass the user details to the service provider and get the response
             */
            aptetApiService= retrofit.create(AptetAPIService.class);
            // State and district are not part of this request; they go only into the address
            // stored locally on success.
            Call<UserDataUpdateResponse> updateRequest= aptetApiService.updateDetails(apiKey,edName.getText().toString(),edDob.getText().toString(),edPlace.getText().toString(),edMail.getText().toString());
            updateRequest.enqueue(new Callback<UserDataUpdateResponse>() {
                @Override
                public void onResponse(Call<UserDataUpdateResponse> call, Response<UserDataUpdateResponse> response) {
                    if (response.isSuccessful()){
                        if (!response.body().getError())
                        {
                            // showMessage hides the progress bar itself, after it builds the
                            // success alert.
                            showMessage();
                        }
                        else{
                            showError("Updation failed.");
                            prgProgress.setVisibility(View.GONE);
                        }
                    }
                    else{
                        showError("Updation failed.");
                        prgProgress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<UserDataUpdateResponse> call, Throwable t) {
                    showError("Updation failed.");
                    prgProgress.setVisibility(View.GONE);
                }
            });
        }
        else{
            showError(getResources().getString(R.string.no_connectivity));
        }
    }

    /**
     * Builds a non-cancellable alert with a red background and the given message. It does not
     * touch the progress bar, so each failure path hides it separately.
     */
    private void showError(String message) {
        new FancyAlertDialog.Builder(this)
                .setTitle("Aptet")
                .setBackgroundColor(Color.parseColor("#FF0000"))  //Don't pass R.color.colorvalue
                .setMessage(message)
                .setPositiveBtnBackground(Color.parseColor("#ed3237"))  //Don't pass R.color.colorvalue
                .setPositiveBtnText("DISMISS")
                .setAnimation(Animation.POP)
                .isCancellable(false)
                .setIcon(R.drawable.ic_close_black_24dp, Icon.Visible)
                .build();
    }

    /**
     * Runs after a successful update. It builds the success alert, then copies the form into the
     * current user and into USER_PREF so other screens read the new values, and schedules the
     * activity to close.
     */
    private void showMessage() {
        new FancyAlertDialog.Builder(this)
                .setTitle("Aptet")
                .setBackgroundColor(Color.parseColor("#19a8ff"))  //Don't pass R.color.colorvalue
                .setMessage("Details Updated Successfully.")
                .setPositiveBtnBackground(Color.parseColor("#FF4081"))  //Don't pass R.color.colorvalue
                .setPositiveBtnText("DISMISS")
                .setAnimation(Animation.POP)
                .isCancellable(false)
                .setIcon(R.drawable.ic_info, Icon.Visible)

                .build();
        prgProgress.setVisibility(View.GONE);
        aptetappObj.getCurrentUser().setNameOfUser(edName.getText().toString());
        // The stored address joins the place, district name and state name with commas, for
        // example "Guntur Road,Krishna,Andhra Pradesh". callUpdateService has checked that both
        // spinners have a selected item.
        aptetappObj.getCurrentUser().setAddress(edPlace.getText().toString()+","+((District) spnDistrict.getSelectedItem()).getDistrictname()+","+((State) spnState.getSelectedItem()).getStatename());
        aptetappObj.getCurrentUser().setEmail(edMail.getText().toString());
        aptetappObj.getCurrentUser().setDob(edDob.getText().toString());

        SharedPreferences.Editor editor = getSharedPreferences("USER_PREF", MODE_PRIVATE).edit();
        editor.putString("nameOfUser", edName.getText().toString());
        // The date and email are read back from the user object that was just updated, so the
        // preferences hold the same values as the user object.
        editor.putString("dob", aptetappObj.getCurrentUser().getDob());
        editor.putString("email", aptetappObj.getCurrentUser().getEmail());
        editor.putString("address", aptetappObj.getCurrentUser().getAddress());

        // commit writes synchronously, so the values are on disk before the delayed finish runs.
        editor.commit();
        // The Handler binds to the looper of the current thread, which here is the main thread
        // where Retrofit on Android delivers its callbacks.
        Handler handler= new Handler();
        // Waits three seconds so the success alert stays on screen before the activity finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showHome();
            }
        },3000);
    }

    private void showHome() {
        finish();
    }

    /**
     * Loads every district once and caches the list in the application object. The spinner is
     * filled per state in fetchDistrictsByState. A failure is shown.
     */
    private void fetchdistricts() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(logging);
        if(retrofit==null){
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiLinks.base_url)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        // Each request method creates the service proxy again and stores it in the same field.
        aptetApiService= retrofit.create(AptetAPIService.class);
        Call<DistrictsResponse> request= aptetApiService.fetchDistricts();
        request.enqueue(new Callback<DistrictsResponse>() {
            @Override
            public void onResponse(Call<DistrictsResponse> call, Response<DistrictsResponse> response) {
                if (response.isSuccessful()) {
                    if(!response.body().getError()){
                        List<District> districtList= response.body().getDistricts();
                        processDistricts(districtList);
                        return;
                    }
                }
                // Reached both for an HTTP error status and for a reply whose error flag is set.
                showError("Failed to load the districts. Try Again Later");
            }

            @Override
            public void onFailure(Call<DistrictsResponse> call, Throwable t) {
                showError("Failed to load the districts. Try Again Later");
            }
        });
    }

    /**
     * Caches the full list and then fills the district spinner for the state that is selected now.
     * If the states have not arrived yet, the spinner reports position -1, so the filter looks for
     * state code 0.
     */
    private void processDistricts(List<District> body) {
        aptetappObj.setDistrictList(body);
        fetchDistrictsByState(spnState.getSelectedItemPosition());
    }

    /**
     * Fills the state spinner when the response arrives. A failure is shown and leaves the
     * spinner empty.
     */
    private void fetchStates() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(logging);
        if(retrofit==null){
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiLinks.base_url)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        aptetApiService= retrofit.create(AptetAPIService.class);
        Call<FetchStatesResponse> request= aptetApiService.fetchStates();
        request.enqueue(new Callback<FetchStatesResponse>() {
            @Override
            public void onResponse(Call<FetchStatesResponse> call, Response<FetchStatesResponse> response) {
                if(response.isSuccessful()){
                    if(!response.body().getError()){
                        List<State> stateList= response.body().getStates();
                        processStates(stateList);
                        return;
                    }
                }
                showError("Failed to load the states. Try Again Later");
            }

            @Override
            public void onFailure(Call<FetchStatesResponse> call, Throwable t) {
                showError("Failed to load the states. Try Again Later");
            }
        });
    }

    private void processStates(List<State> stateList) {
        // The adapter is built from the list read back from the application object, the same one
        // the district filter relies on.
        aptetappObj.setStatesList(stateList);
        StatesAdapter statesAdapter = new StatesAdapter(aptetappObj.getStatesList(),ProfileEdit.this);
        spnState.setAdapter(statesAdapter);
        spnState.setSelection(0);
        // The listener is attached after setSelection(0); from then on each chosen position
        // rebuilds the district spinner.
        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With no districts cached yet, a state selection leaves the district spinner to
                // processDistricts.
                if(aptetappObj.getDistrictList().size()>0){
                    fetchDistrictsByState(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Rebuilds the district spinner from the cached districts whose state code equals position +
     * 1, so the states must be listed in state-code order starting at 1. Position 0 selects code 1
     * and position 4 selects code 5. A position with no matching districts gives an empty spinner.
     */
    private void fetchDistrictsByState(int position) {
        List<District> currentList= new ArrayList<District>();
        for (int i=0;i<aptetappObj.getDistrictList().size();i++){
            if (aptetappObj.getDistrictList().get(i).getStatecode()==(position+1)){
                District district= aptetappObj.getDistrictList().get(i);
                currentList.add(district);
            }
        }
        // A new adapter resets the district selection every time the state changes.
        DistrictAdapter districtAdapter= new DistrictAdapter(currentList,this);
        spnDistrict.setAdapter(districtAdapter);

    }

    /**
     * Writes the picked date as day/MON/year with a trailing space. For example, 5 March 1990
     * arrives as mMonth 2 and gives "5/MAR/1990 ". The day is not zero-padded.
     */
    protected void updateDate() {
        String year,month,day;
        // Numeric fallback; every month from 0 to 11 is replaced by a three-letter name below.
        month=Integer.toString(mMonth+1);

        // Zero-padded only to match the comparisons below: mMonth 0 gives "01" and mMonth 11 gives
        // "12".
        final String iMonth = (mMonth + 1 < 10) ? "0" + (mMonth + 1) : Integer.toString(mMonth + 1);
        if(iMonth.equals("01")){
            month= "JAN";
        }
        if(iMonth.equals("02")){
            month="FEB";
        }
        if(iMonth.equals("03")){
            month="MAR";
        }
        if(iMonth.equals("04")){
            month="APR";
        }
        if(iMonth.equals("05")){
            month="MAY";
        }
        if(iMonth.equals("06")){
            month="JUN";
        }
        if(iMonth.equals("07")){
            month="JUL";
        }
        if(iMonth.equals("08")){
            month="AUG";
        }
        if(iMonth.equals("09")){
            month="SEP";
        }
        if(iMonth.equals("10")){
            month="OCT";
        }
        if(iMonth.equals("11")){
            month="NOV";
        }
        if(iMonth.equals("12")){
            month="DEC";
        }
        year=Integer.toString(mYear);
        day=Integer.toString(mDay);
        edDob.setText(new StringBuilder()
                .append(day).append("/").append(month).append("/").append(year)
                .append(" "));
        // Closes the picker once a date is set.
        dismissDialog(DATE_DIALOG_ID_FROM);
        // Marks the date as set and hides the date error that callUpdateService may have shown.
        dateSet=true;
        txterror.setVisibility(View.INVISIBLE);


    }
    /**
     * Called by showDialog the first time this id is requested. Creating the picker marks the date
     * unset until onDateSet runs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID_FROM:
                dateSet=false;
                return customDatePicker();
        }
        // Any other id gives no dialog.
        return null;
    }

    // Hides the day field of the date picker through reflection
    private DatePickerDialog customDatePicker() {
        // Opens at the stored date and reports the choice through mDateSetListener.
        DatePickerDialog dialog = new DatePickerDialog(this, mDateSetListener, mYear,mMonth, mDay);
        try {
            // Finds the dialog's declared mDatePicker field and, inside it, a day field under
            // either of two names. Names that are not found are passed over, and any reflection
            // error is caught with nothing done, so the full picker is returned.
            java.lang.reflect.Field[] datePickerDialogFields = dialog.getClass().getDeclaredFields();
            for (java.lang.reflect.Field datePickerDialogField : datePickerDialogFields) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(dialog);
                    // Scans the fields declared by the field's type, which is DatePicker, not by
                    // the runtime class of the picker object.
                    java.lang.reflect.Field datePickerFields[] = datePickerDialogField.getType().getDeclaredFields();
                    for (java.lang.reflect.Field datePickerField : datePickerFields) {
                        if ("mDayPicker".equals(datePickerField.getName()) || "mDaySpinner".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            Object dayPicker = datePickerField.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
        }
        return dialog;
    }


    /**
     * Maps 1 to 12 to three-letter month names; any other value gives an empty string.
     */
    private String getMonthString(int month) {
        String month_str = "";
        switch (month) {

            case 1:
                month_str = "JAN";
                break;
            case 2:
                month_str = "FEB";
                break;
            case 3:
                month_str = "MAR";
                break;
            case 4:
                month_str = "APR";
                break;
            case 5:
                month_str = "MAY";
                break;
            case 6:
                month_str = "JUN";
                break;
            case 7:
                month_str = "JUL";
                break;
            case 8:
                month_str = "AUG";
                break;
            case 9:
                month_str = "SEP";
                break;
            case 10:
                month_str = "OCT";
                break;
            case 11:
                month_str = "NOV";
                break;
            case 12:
                month_str = "DEC";
                break;
        }
        return month_str;

    }
    /**
     * Stores the chosen date, still with a zero-based month, and writes it to the field through
     * updateDate.
     */
    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDate();

        }
    };
}

/*
 * Collects a user's name, place, e-mail, date of birth, state and district, checks them, and sends
 * the name, date, place and e-mail to an update endpoint through Retrofit. On create it asks for
 * the states and the districts at the same time. States fill one spinner, and districts are stored
 * on the application object and filtered by the selected state's position into the other spinner.
 * A date picker with its day column hidden writes the date into a text view and sets a flag that
 * the submit check reads. On success the user object and the "USER_PREF" preferences are updated,
 * and five seconds later the home screen opens.
 */
package com.braravan.app.aptet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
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
import com.braravan.app.aptet.components.headerdialog.HeaderDialog;
import com.braravan.app.aptet.utility.Utils;

import java.lang.reflect.Field;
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

public class PersonalInfo extends AppCompatActivity {

    /**
     * Shows the chosen date as "day/MON/year " and is sent as the date of birth, so its text is
     * what the server receives.
     */
    TextView edDob;
    Aptet aptetappObj;
    /**
     * Becomes true in updateDate and false again in onCreateDialog; callUpdateService refuses to
     * submit while it is false.
     */
    boolean dateSet = false;
    /**
     * Dialog id shared by showDialog, onCreateDialog and dismissDialog for the date picker.
     */
    static final int DATE_DIALOG_ID_FROM = 1;
    TextInputLayout inplay4,inplay1, inplay2, inplay3;
    ProgressBar prgProgress;
    /**
     * Seeded with today's date in onCreate, overwritten by onDateSet, and read by customDatePicker
     * as the picker's starting date; mMonth is zero-based like Calendar.MONTH.
     */
    private int mYear, mMonth, mDay;
    /**
     * Static, so one instance is shared by every request method here and by later instances of
     * this activity in the same process; whichever request runs first builds it, and later calls
     * ignore the client they build.
     */
    private static Retrofit retrofit = null;
    /**
     * Reassigned from the shared Retrofit instance by each request method before its call.
     */
    AptetAPIService aptetApiService;
    TextInputEditText edName, edPlace, edMail;
    CuboidButton btnGo;
    TextView txterror;
    Spinner spnDistrict, spnState;


    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is the picker's zero-based month (0 = January). updateDate adds 1 before
            // converting it to a name.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDate();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        // The application object holds the current user and the state and district lists that this
        // screen reads and writes.
        aptetappObj = (Aptet) this.getApplication();
        edDob = (TextView) findViewById(R.id.txtDob);
        edName = (TextInputEditText) findViewById(R.id.txtName);
        edPlace = (TextInputEditText) findViewById(R.id.txtPlace);
        edMail = (TextInputEditText) findViewById(R.id.txtMail);
        txterror = (TextView) findViewById(R.id.dt_error);
        // Stays hidden until a submit is tried without a date; INVISIBLE keeps its space in the
        // layout.
        txterror.setVisibility(View.INVISIBLE);
        edDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the activity's managed dialog API, which builds the dialog in
                // onCreateDialog.
                showDialog(DATE_DIALOG_ID_FROM);
            }
        });

        inplay1 = (TextInputLayout)findViewById(R.id.inplayoutone);
        inplay3 = (TextInputLayout)findViewById(R.id.inplayoutthree);
        inplay4 = (TextInputLayout)findViewById(R.id.inplayoutmail);
        prgProgress = (ProgressBar) findViewById(R.id.prgSaving);
        // Shown only while an update request is in flight.
        prgProgress.setVisibility(View.GONE);
        // Today's date is where the picker starts until the user picks another.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        spnDistrict = (Spinner)findViewById(R.id.spnDistrict);
        spnState = (Spinner)findViewById(R.id.spnState);
        btnGo = (CuboidButton)findViewById(R.id.btnGo);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callUpdateService();
            }
        });
        // Both requests start together and may complete in either order. The district spinner is
        // filled by the state spinner's selection listener, or by the districts request when it
        // comes after the states.
        fetchStates();
        fetchdistricts();

    }

    /**
     * Checks name, place, e-mail presence and format, date, then both spinners, and stops at the
     * first failure. Field errors go on their TextInputLayout, the date error uses the inline
     * text, and spinner and connectivity errors use a dialog. Only then is the update request
     * sent.
     */
    private void callUpdateService() {
        if(Utils.isEmpty(edName)){
            inplay1.setError("Enter Your Name");
            return;
        }if(Utils.isEmpty(edPlace)){
            inplay3.setError("Place is not mentioned");
            return;
        }
        if(Utils.isEmpty(edMail)){
            inplay4.setError("EMail is not mentioned");
            return;
        }
        if(!Utils.isValidEmail(edMail.getText().toString())){
            inplay4.setError("EMail ID is not valid");
            return;
        }


       // A missing date shows the inline message instead of a dialog.
       if(!dateSet){
           txterror.setVisibility(View.VISIBLE);
           return;
       }
       // The address is stored with the chosen district and state.
       if(spnState.getSelectedItem()==null || spnDistrict.getSelectedItem()==null){
           showError("Select your State and District");
           return;
       }
       

        // Without connectivity no request is made and the progress bar is never shown.
        if(Utils.checkConnectivity(PersonalInfo.this)){
            prgProgress.setVisibility(View.VISIBLE);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BODY level logs whole request and response bodies, but this client is used only if
            // the shared Retrofit instance does not exist yet.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(logging);
            if (retrofit == null) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(ApiLinks.base_url)
                        .client(httpClient.build())
                        .addConverterFactory(GsonConverterFactory.create()).build();
            }
            SharedPreferences sp = getSharedPreferences("USER_PREF", MODE_PRIVATE);
            // Falls back to "NA" when no key has been saved under "apiKey"; the value is passed as
            // the first argument of the update call.
            String api_key = sp.getString("apiKey","NA");
            aptetApiService = retrofit.create(AptetAPIService.class);
            // Only name, date text, place and e-mail are sent; the chosen state and district are
            // used afterwards, in showMessage, to build the stored address. The date goes as
            // shown, e.g. "14/MAR/1990 " with its trailing space.
            aptetApiService.updateDetails(api_key,edName.getText().toString(),edDob.getText().toString(),
                    edPlace.getText().toString(),edMail.getText().toString()).enqueue(new Callback<UserDataUpdateResponse>() {
                @Override
                public void onResponse(Call<UserDataUpdateResponse> call, Response<UserDataUpdateResponse> response) {
                    if(response.isSuccessful()){
                        // A successful HTTP response still counts as a failure when the body's
                        // error flag is true; on success showMessage hides the progress bar
                        // itself.
                        if(!response.body().getError()){
                            showMessage();
                        }else{
                            showError("Updation failed.");
                            prgProgress.setVisibility(View.GONE);
                        }
                    }else{
                        showError("Updation failed.");
                        prgProgress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<UserDataUpdateResponse> call, Throwable t) {
                    // Network or conversion failures give the same message as a rejected update.
                    showError("Updation failed.");
                    prgProgress.setVisibility(View.GONE);
                }
            });
        }else{
            showError(getResources().getString(R.string.no_connectivity));
        }

    }
    /**
     * Shows a red alert that cannot be cancelled, with the given message and a dismiss button that
     * has no listener attached.
     */
    private void showError(String msg){
        new FancyAlertDialog.Builder(PersonalInfo.this)
                .setTitle("Aptet")
                .setBackgroundColor(Color.parseColor("#FF0000"))  //Don't pass R.color.colorvalue
                .setMessage(msg)
                .setPositiveBtnBackground(Color.parseColor("#ed3237"))  //Don't pass R.color.colorvalue
                .setPositiveBtnText("DISMISS")
                .setAnimation(Animation.POP)
                .isCancellable(false)
                .setIcon(R.drawable.ic_close_black_24dp, Icon.Visible)
                .build();
    }
    /**
     * Runs only after a successful update: it shows the success alert, copies the form into the
     * current user and the "USER_PREF" preferences, and moves to the home screen after a delay.
     */
    private void showMessage() {
        new FancyAlertDialog.Builder(PersonalInfo.this)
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
        // Stored as "place,district,state". callUpdateService has checked that both spinners have
        // an item selected, since each selection is cast to District or State.
        aptetappObj.getCurrentUser().setAddress(edPlace.getText().toString()+","+((District)spnDistrict.getSelectedItem()).getDistrictname()+","+((State)spnState.getSelectedItem()).getStatename());
        aptetappObj.getCurrentUser().setEmail(edMail.getText().toString());
        aptetappObj.getCurrentUser().setDob(edDob.getText().toString());
        // 1 marks the profile as completed, both on the user object and under "isInfoCompleted" in
        // preferences.
        aptetappObj.getCurrentUser().setIsInfoCompleted(1);
        SharedPreferences sp = getSharedPreferences("USER_PREF",MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        et.putString("nameOfUser",edName.getText().toString());
        et.putString("dob",aptetappObj.getCurrentUser().getDob());
        et.putString("email",aptetappObj.getCurrentUser().getEmail());
        et.putString("address",aptetappObj.getCurrentUser().getAddress());
        et.putInt("isInfoCompleted",aptetappObj.getCurrentUser().getIsInfoCompleted());
        // commit writes synchronously, so the values are on disk before the delayed move to the
        // home screen.
        et.commit();
        // The Handler is created on the thread that runs this callback, and Retrofit delivers
        // callbacks on Android's main thread, so showHome runs on the main thread 5000 ms later.
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                showHome();
            }
        },5000);
    }

    /**
     * Offers a subscription: "Subscribe" opens the subscription screen, and "Later" marks the user
     * logged in and opens the home screen.
     */
    private void showSubScriptionAlert() {
        new HeaderDialog(PersonalInfo.this).setColor(getResources().getColor(R.color.colorPrimary))
                .setElevation(false)
                .setIcon(getResources().getDrawable(R.drawable.ic_info))
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.subscribemsg))
                .justifyContent(true)
                .setTitleColor(getResources().getColor(R.color.white))
                .setIconColor(getResources().getColor(R.color.white))
                .setTitleGravity(Gravity.CENTER_HORIZONTAL)
                .setMessageGravity(Gravity.CENTER_HORIZONTAL)
                .setTitleMultiline(false)
                .setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showSubScription();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showHome();
                    }
                })
                .show();

    }

    private void showSubScription() {

        startActivity(new Intent(PersonalInfo.this,SubScriptionActivity.class));
        // Finishing removes this screen from the back stack, so Back does not return to the form.
        finish();
    }

    /**
     * Records LoggedIn as 1 before leaving, then opens the home page and finishes this activity.
     */
    private void showHome(){
        SharedPreferences sp = getSharedPreferences("USER_PREF",MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        et.putInt("LoggedIn",1);
        et.commit();
        startActivity(new Intent(PersonalInfo.this,HomePage.class));
        finish();
    }
    /**
     * Builds the shared Retrofit instance if needed and requests the full district list. It is
     * filtered locally by state, so one request serves every state choice.
     */
    private void fetchdistricts() {



        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(logging);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiLinks.base_url)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        aptetApiService = retrofit.create(AptetAPIService.class);
        aptetApiService.fetchDistricts().enqueue(new Callback<DistrictsResponse>() {
            @Override
            public void onResponse(Call<DistrictsResponse> call, Response<DistrictsResponse> response) {
                if(response.isSuccessful()){
                    // A successful response whose error flag is set falls through to the same
                    // message as a network failure.
                    if(!response.body().getError()){
                        List<District>districtList = response.body().getDistricts();
                        processDistricts(districtList);
                        return;
                    }
                }
                showError("Failed to load the districts. Try Again Later");
            }

            @Override
            public void onFailure(Call<DistrictsResponse> call, Throwable t) {
                showError("Failed to load the districts. Try Again Later");
            }
        });

    }

    /**
     * Stores the full list and lists the districts of the state already selected, if any; a
     * later state selection filters it again.
     */
    private void processDistricts(List<District> districtList) {
            aptetappObj.setDistrictList(districtList);
            // With no states loaded yet the position is -1 (no selection), so the filter looks for
            // statecode 0.
            fetchDistrictsByState(spnState.getSelectedItemPosition());
    }

    /**
     * Requests the state list the same way as fetchdistricts, and on success hands it to
     * processStates.
     */
    private void fetchStates() {



        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(logging);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiLinks.base_url)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        aptetApiService = retrofit.create(AptetAPIService.class);
        aptetApiService.fetchStates().enqueue(new Callback<FetchStatesResponse>() {
            @Override
            public void onResponse(Call<FetchStatesResponse> call, Response<FetchStatesResponse> response) {
                if(response.isSuccessful()){
                    // A successful response with the error flag set falls through to the same
                    // failure message.
                    if(!response.body().getError()){
                        List<State>states = response.body().getStates();
                        processStates(states);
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

    /**
     * Stores the states on the application object, builds the spinner adapter from that stored
     * list, and installs the selection listener. Setting the adapter makes the spinner select its
     * first row and fire onItemSelected once laid out.
     */
    private void processStates(List<State> states) {
        aptetappObj.setStatesList(states);
        StatesAdapter sa = new StatesAdapter(aptetappObj.getStatesList(),PersonalInfo.this);
        spnState.setAdapter(sa);
        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Districts are filtered only after the district list has arrived. A state
                    // selection made while that list is still empty leaves the district spinner to
                    // processDistricts.
                    if(aptetappObj.getDistrictList().size()>0) {
                        fetchDistrictsByState(i);
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Keeps districts whose statecode equals position + 1, so state order in the spinner must
     * match statecodes starting at 1. For example, position 2 keeps statecode 3. A new adapter
     * replaces the old one, which resets the district selection.
     */
    private void fetchDistrictsByState(int i) {
        List<District>districtList = new ArrayList<>();
        for(int j = 0; j <aptetappObj.getDistrictList().size();j++){
            if(aptetappObj.getDistrictList().get(j).getStatecode()==(i+1)){
                districtList.add(aptetappObj.getDistrictList().get(j));
            }
        }
        DistrictAdapter da = new DistrictAdapter(districtList,PersonalInfo.this);
        spnDistrict.setAdapter(da);
    }


    /**
     * Formats the picked date as "day/MON/year ", e.g. mYear 1990, mMonth 2, mDay 14 gives month 3
     * and "14/MAR/1990 ". The day is not padded, so 5 stays "5".
     */
    protected void updateDate() {
        String month_name = "";
        int month = mMonth + 1;
        String month_str = "";
        if (month < 10) {
            month_str = "0" + month;
        } else {
            month_str = Integer.toString(month);
        }
        String year_str = Integer.toString(mYear);
        String day_str = Integer.toString(mDay);

        month_name = getMonthString(month);
        edDob.setText(day_str + "/" + month_name + "/" + year_str + " ");
        // Closes the picker once a date is set.
        dismissDialog(DATE_DIALOG_ID_FROM);
         // Setting the flag and hiding the inline error lets the next submit get past the date
         // check.
         dateSet = true;
        txterror.setVisibility(View.INVISIBLE);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the date id builds a dialog; any other id returns null.
        switch (id) {
            case DATE_DIALOG_ID_FROM:
                // The date counts as unset while the picker is being built for this id.
                dateSet = false;
                return customDatePicker();

        }
        return null;
    }
    // Hides the day column of the date picker via reflection
    private DatePickerDialog customDatePicker() {
        // The dialog starts at the current mYear, mMonth and mDay, and its callback is
        // mDateSetListener.
        DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
        try {
            // Reads the dialog's private "mDatePicker" field, then searches the picker's declared
            // fields for either "mDayPicker" or "mDaySpinner" and hides that view.
            for (Field mDatePickerField : dpd.getClass().getDeclaredFields()) {
                if (mDatePickerField.getName().equals("mDatePicker")) {
                    mDatePickerField.setAccessible(true);
                    DatePicker dpw = (DatePicker) mDatePickerField.get(dpd);
                    // Only fields declared on the field's own declared type are searched, not
                    // those of its superclasses.
                    Field f[] = mDatePickerField.getType().getDeclaredFields();
                    for (Field field : f) {
                        if ("mDayPicker".equals(field.getName()) || "mDaySpinner".equals(field.getName())) {
                            field.setAccessible(true);
                            Object dayPicker = field.get(dpw);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Any exception in the reflection steps is swallowed, so the dialog is still returned,
        // with its day column visible.
        return dpd;
    }
    /**
     * Maps 1 to 12 onto three-letter upper-case month names, e.g. 12 gives "DEC"; any other value,
     * such as 0 or 13, returns "".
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
            default:
                break;
        }
        return month_str;
    }

}

/*
 * Registers a mobile number with a reference code, or asks the server for a default referral code
 * and texts it to the typed number. The Go button runs callMobileEntryService, which posts the
 * number, code and stored install key. storeUser then checks the returned install key, saves the
 * profile to USER_PREF and opens OTP entry, personal info or home. The request button runs
 * fetchReferalCode, which chains getReferalCode into sendSMSRequest and reports through
 * showResponse. All three requests share one static Retrofit instance and the linProgress overlay.
 */
package com.braravan.app.aptet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.braravan.app.aptet.api.ApiLinks;
import com.braravan.app.aptet.api.Responses.Data.SMSResponse;
import com.braravan.app.aptet.api.Responses.Data.User;
import com.braravan.app.aptet.api.Responses.MobileEntryResponse;
import com.braravan.app.aptet.api.Responses.ReferalResponse;
import com.braravan.app.aptet.api.service.AptetAPIService;
import com.braravan.app.aptet.components.FancyAlert.Animation;
import com.braravan.app.aptet.components.FancyAlert.FancyAlertDialog;
import com.braravan.app.aptet.components.FancyAlert.Icon;
import com.braravan.app.aptet.components.cuboidcirclebutton.CuboidButton;
import com.braravan.app.aptet.utility.Utils;
import com.msg91.sendotp.library.PhoneNumberUtils;
import com.msg91.sendotp.library.internal.Iso2Phone;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MobileEntryPage extends AppCompatActivity {
    TextInputEditText txtMobile;
    TextInputEditText txtRefCode;
    CuboidButton btnGo;
    TextInputLayout ltMobile;
    TextInputLayout ltRefcode;
    Aptet aptetAppObj;
    Button btnuser;
    Button btnrequest;
    CheckBox chkRef;
    /**
     * Static, so every instance of this activity shares it. Whichever request method runs first
     * builds it with its own OkHttp client, and later calls reuse that client, so their freshly
     * built clients do not change it.
     */
    private static Retrofit retrofit = null;
    AptetAPIService aptetApiService;
    /**
     * Progress overlay that starts hidden. Each request path shows it before the call and hides it
     * in its callbacks.
     */
    LinearLayout linProgress;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aptet_app_mobile_entry);
        btnGo=(CuboidButton)findViewById(R.id.btnGo);
        btnuser=(Button)findViewById(R.id.btnuserlogin);
        aptetAppObj=(Aptet)getApplication();
        linProgress=(LinearLayout)findViewById(R.id.lnPrg);
        linProgress.setVisibility(View.GONE);
        btnrequest=(Button)findViewById(R.id.btnrequest);
        btnrequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchReferalCode();
            }
        });
        // The listeners above reference these fields before they are assigned. This works because
        // click handlers only run after onCreate has returned.
        txtMobile=(TextInputEditText)findViewById(R.id.txtMobile);
        txtRefCode=(TextInputEditText)findViewById(R.id.txtReferenceCode);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callMobileEntryService();
            }
        });
        btnuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserLogin();
            }
        });
        // The error layouts are looked up last for the same reason: only the click handlers use
        // them.
        ltMobile=(TextInputLayout)findViewById(R.id.layout_mobile);
        ltRefcode=(TextInputLayout)findViewById(R.id.layout_refcode);

    }

    /**
     * Runs two requests in sequence. The server supplies a default code that does not depend on
     * the number, and sendSMSRequest then texts that code to the typed number.
     */
    private void fetchReferalCode() {
        // Validation stops at the first failure and puts the message on the mobile layout, so the
        // network is never reached with an empty or malformed number.
        if(Utils.isEmpty(txtMobile)){
            ltMobile.setError(getResources().getString(R.string.mobile_empty_message));
            return;
        }
        if(!Utils.isValidMobile(txtMobile.getText().toString())){
            ltMobile.setError(getResources().getString(R.string.mobile_inaccurate));
            return;
        }
        if(Utils.checkConnectivity(MobileEntryPage.this)) {
            linProgress.setVisibility(View.VISIBLE);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(interceptor);
            // The Retrofit instance is built only on first use; later calls skip this block.
            if (retrofit == null) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(ApiLinks.base_url)
                        .client(httpClient.build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }
            aptetApiService = retrofit.create(AptetAPIService.class);
            // Takes no arguments, so the code returned is the same default for any number entered.
            Call<ReferalResponse> userCall = aptetApiService.getReferalCode(
            );
            userCall.enqueue(new Callback<ReferalResponse>() {
                @Override
                public void onResponse(Call<ReferalResponse> call, Response<ReferalResponse> response) {
                    if (response.isSuccessful()) {
                        // A false error flag is the only success case. The code and the number go
                        // on to the SMS request, which shows the progress overlay again itself.
                        if(response.body().getError()==false){
                            sendSMSRequest(response.body().getDefRefCode(),txtMobile.getText().toString());
                        }
                        else{
                            showError("Request Failed to Send");
                        }
                        linProgress.setVisibility(View.GONE);
                    }else{
                        showError("Unknown Error Occured");
                        linProgress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ReferalResponse> call, Throwable t) {
                    showError("Unknown Error Occured");
                    linProgress.setVisibility(View.GONE);
                }
            });
        }else{
            // The overlay was never shown on this path, so there is nothing to hide.
            showError("Your Device is not connected to internet");
        }
    }

    /**
     * Finishing this activity keeps Back from returning to registration after switching to the
     * login screen.
     */
    private void showUserLogin() {
         Intent loginIntent=new Intent(MobileEntryPage.this,AppUserLogin.class);
         startActivity(loginIntent);
         finish();
    }

    /**
     * Reloads the profile that storeUser saved, using the same keys, into the executive object.
     * Missing keys fall back to 0 or "NA". The user type is set to 2, whereas storeUser sets 1.
     */
    private void setUser(){
        SharedPreferences sharedpreferences = getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        aptetAppObj.getExecutive().setUserID(sharedpreferences.getInt("userID", 0));
        aptetAppObj.getExecutive().setApiKey(sharedpreferences.getString("apiKey", "NA"));
        aptetAppObj.getExecutive().setNameOfUser(sharedpreferences.getString("nameOfUser", "NA"));
        aptetAppObj.getExecutive().setDob(sharedpreferences.getString("dob", "NA"));
        aptetAppObj.getExecutive().setMobile(sharedpreferences.getString("mobile", "NA"));
        aptetAppObj.getExecutive().setReferenceUser(sharedpreferences.getString("referenceUser", "NA"));
        aptetAppObj.getExecutive().setPhoneVerification(sharedpreferences.getInt("phoneVerified", 0));
        aptetAppObj.getExecutive().setEmail(sharedpreferences.getString("email", "NA"));
        aptetAppObj.getExecutive().setAddress(sharedpreferences.getString("address", "NA"));
        aptetAppObj.getExecutive().setRoleId(sharedpreferences.getInt("roleId", 0));
        aptetAppObj.getExecutive().setSubscription(sharedpreferences.getInt("Subscribed", 0));
        aptetAppObj.getExecutive().setIsDummy(sharedpreferences.getInt("isDummy", 0));
        aptetAppObj.getExecutive().setIsInfoCompleted(sharedpreferences.getInt("isInfoCompleted", 0));
        aptetAppObj.setUserType(2);
    }

    /**
     * Expects a JSON body with an integer "success" field; 1 reports sent and any other value
     * reports failure. A missing field or a non-integer value makes getInt throw, and the
     * exception goes to the caller.
     */
    private void processResponse(String body) throws Exception {
        JSONObject jsonObject=new JSONObject(body);
        int success=jsonObject.getInt("success");
        if(success==1){
            showMessage("Request Sent.");
        }
        else{
            showMessage("Request Failed to Sent.");
        }
    }

    /**
     * Sends the referral code to the phone through the SMS endpoint. The full SMS URL and the
     * message text are passed to the service call, and the reply is judged in showResponse.
     */
    private void sendSMSRequest(String defRefCode,String phone) {
        linProgress.setVisibility(View.VISIBLE);
        if(Utils.checkConnectivity(MobileEntryPage.this)) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(interceptor);
            if (retrofit == null) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(ApiLinks.base_url)
                        .client(httpClient.build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }
            aptetApiService = retrofit.create(AptetAPIService.class);
            // The message embeds the code. For example, a code of ABC12 sends "Use the referal
            // code to login : ABC12".
            Call<SMSResponse> userCall = aptetApiService.sendReferenceRequest(ApiLinks.sms_url,
                    "YOUR_SMS_API_KEY",phone,2,"Use the referal code to login : "+defRefCode,"iAPTET"
            );
            userCall.enqueue(new Callback<SMSResponse>() {
                @Override
                public void onResponse(Call<SMSResponse> call, Response<SMSResponse> response) {
                    if (response.isSuccessful()) {
                        showResponse(response);
                    }else{
                        showError("Unknown Error Occured");
                        linProgress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<SMSResponse> call, Throwable t) {
                    showError("Unknown Error Occured");
                    linProgress.setVisibility(View.GONE);
                }
            });
        }else{
            showError("Your Device is not connected to internet");
            // The overlay was shown before the connectivity check here, so this branch must hide
            // it again.
            linProgress.setVisibility(View.GONE);
        }


    }

    /**
     * Only success == 1 counts as sent; every other value shows the error dialog. The overlay is
     * hidden on both branches.
     */
    private void showResponse(Response<SMSResponse> response) {
        if(response.body().getSuccess()==1){
            showMessage("Request Sent. You will receive referal code shortly");
        }
        else{
            showError("Failed to sent the request");
        }
        linProgress.setVisibility(View.GONE);
    }

    /**
     * Function to redirect to home
     */
    private void goHome(){
        // Loads the stored profile before starting ExecutiveHome so that the executive object is
        // populated when the next screen reads it.
        setUser();
        Intent homeIntent =new Intent(MobileEntryPage.this,ExecutiveHome.class);
        startActivity(homeIntent);
        finish();
    }
    /**
     * Function to show login
     */
    private void goLogin(){
        // Same order as goHome: the profile is loaded from USER_PREF before the sales agent login
        // opens.
        setUser();
        Intent homeIntent =new Intent(MobileEntryPage.this,SalesAgentsLogin.class);
        startActivity(homeIntent);
        finish();
    }
    /**
     * Function to fetch response
     */
    private void callMobileEntryService(){
       // The checks run in this order: mobile empty, mobile format, reference code empty. Only the
       // first failing check sets an error, so at most one message appears per tap.
       if(Utils.isEmpty(txtMobile)){
            ltMobile.setError(getResources().getString(R.string.mobile_empty_message));
            return;
       }
       if(!Utils.isValidMobile(txtMobile.getText().toString())){
            ltMobile.setError(getResources().getString(R.string.mobile_inaccurate));
            return;
       }
       if(Utils.isEmpty(txtRefCode)){
            ltRefcode.setError(getResources().getString(R.string.ref_code_req));
            return;
       }
       // The reference code is sent exactly as typed, without trimming.
       String refCode= txtRefCode.getText().toString();
        if(Utils.checkConnectivity(MobileEntryPage.this)) {
            // The install key from APP_PREF goes with the registration ("NA" if it was never
            // stored). storeUser later compares it with the key the server returns.
            SharedPreferences pref =getSharedPreferences("APP_PREF", Context.MODE_PRIVATE);
            linProgress.setVisibility(View.VISIBLE);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(interceptor);
            if (retrofit == null) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(ApiLinks.base_url)
                        .client(httpClient.build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }
            aptetApiService = retrofit.create(AptetAPIService.class);
            Call<MobileEntryResponse> userCall = aptetApiService.createUser(
                    txtMobile.getText().toString(),refCode,pref.getString("INS_KEY", "NA")
            );
            userCall.enqueue(new Callback<MobileEntryResponse>() {
                @Override
                public void onResponse(Call<MobileEntryResponse> call, Response<MobileEntryResponse> response) {
                    if (response.isSuccessful()) {
                        // A true error flag covers several server-side refusals, and the dialog
                        // text lists them together because the response does not tell them apart.
                        if(response.body().getError()==false){
                            storeUser(response.body().getUser());
                        }
                        else{
                            showError("Registration Failed / The number already registered/ Invalid Reference Code");
                        }
                        // storeUser also hides the overlay on its success path. Hiding it here
                        // covers the branch where the install keys do not match.
                        linProgress.setVisibility(View.GONE);
                    }else{
                        showError("Unknown Error Occured");
                        linProgress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<MobileEntryResponse> call, Throwable t) {
                    showError("Unknown Error Occured");
                    linProgress.setVisibility(View.GONE);
                }
            });
        }else{
            showError("Your Device is not connected to internet");
        }
    }

    /**
     * Expects at least one user in the list and reads only the first. Nothing is saved unless that
     * user's install key equals the key stored on this device.
     */
    private void storeUser(List<User> user) {
        SharedPreferences appPref =getSharedPreferences("APP_PREF", Context.MODE_PRIVATE);
        String currentKey=appPref.getString("INS_KEY", "NA");
        String serverKey=user.get(0).getAppInsKey();
        // Example: the local key is "k1" and the server returns "k2". Nothing is saved, no user is
        // set, and "No such detail exists" is shown.
        if(currentKey.equals(serverKey)) {
            // The current user must be set before routing, because showVerificationPage reads its
            // mobile number.
            aptetAppObj.setCurrentUser(user.get(0));
            SharedPreferences.Editor editor = getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit();
            editor.putInt("userID", user.get(0).getUserID());
            editor.putString("apiKey", user.get(0).getApiKey());
            editor.putString("nameOfUser", user.get(0).getNameOfUser());
            editor.putString("dob", user.get(0).getDob());
            editor.putString("mobile", user.get(0).getMobile());
            editor.putString("referenceUser", user.get(0).getReferenceUser());
            editor.putInt("phoneVerified", user.get(0).getPhoneVerification());
            editor.putString("email", user.get(0).getEmail());
            editor.putString("address", user.get(0).getAddress());
            editor.putInt("roleId", user.get(0).getRoleId());
            editor.putInt("Subscribed", user.get(0).getSubscription());
            editor.putInt("isDummy", user.get(0).getIsDummy());
            editor.putInt("isInfoCompleted", user.get(0).getIsInfoCompleted());
            editor.putString("appInsKey", user.get(0).getAppInsKey());
            // Type 1 marks a user who signed in through this screen, as opposed to 2 set by
            // setUser.
            aptetAppObj.setUserType(1);
            // commit writes synchronously, so the next activity can read USER_PREF as soon as it
            // starts.
            editor.commit();
            linProgress.setVisibility(View.GONE);
            // Routing order: unverified phones go to OTP entry first, then incomplete profiles to
            // PersonalInfo, otherwise HomePage. Example: phoneVerified 1 and isInfoCompleted 0
            // open PersonalInfo.
            if (user.get(0).getPhoneVerification() == 0) {
                showVerificationPage();
            } else if (user.get(0).getIsInfoCompleted() == 0) {
                showPersonalInfoPage();
            } else {
                showHomePage();
            }
        }
        else{
            showError("No such detail exists");
        }
    }

    private void showHomePage() {
        Intent homeIntent=new Intent(MobileEntryPage.this,HomePage.class);
        startActivity(homeIntent);
        finish();
    }

    private void showPersonalInfoPage() {
        Intent homeIntent=new Intent(MobileEntryPage.this,PersonalInfo.class);
        startActivity(homeIntent);
        finish();
    }
    /**
     * Every failure message in this activity goes through this red, non-cancellable dialog with a
     * dismiss button.
     */
    private void showError(String error){
        new FancyAlertDialog.Builder(this)
                    .setTitle("Aptet")
                    .setBackgroundColor(Color.parseColor("#FF0000"))  //Don't pass R.color.colorvalue
                    .setMessage(error)
                    .setPositiveBtnBackground(Color.parseColor("#FF4081"))  //Don't pass R.color.colorvalue
                    .setPositiveBtnText("DISMISS")
                    .setAnimation(Animation.POP)
                    .isCancellable(false)
                    .setIcon(R.drawable.ic_close_black_24dp, Icon.Visible)
                    .build();
    }
    /**
     * Function to display dialog
     */
    private void showMessage(String message){
        // Informational counterpart of showError: the same dialog layout with a blue background
        // and an info icon.
        new FancyAlertDialog.Builder(this)
                .setTitle("Aptet")
                .setBackgroundColor(Color.parseColor("#19a8ff"))  //Don't pass R.color.colorvalue
                .setMessage(message)
                .setPositiveBtnBackground(Color.parseColor("#FF4081"))  //Don't pass R.color.colorvalue
                .setPositiveBtnText("DISMISS")
                .setAnimation(Animation.POP)
                .isCancellable(false)
                .setIcon(R.drawable.ic_info, Icon.Visible)
                .build();
    }

    /**
     * Converts the device's default country ISO into a dialing prefix and passes it with the
     * current user's mobile. OTPEntryPage displays them as "+" followed by prefix and number, and
     * sends the OTP to prefix plus number.
     */
    private void showVerificationPage() {
        String countryCodeValue = PhoneNumberUtils.getDefaultCountryIso(this);
        Intent intent = new Intent(this, OTPEntryPage.class);
        intent.putExtra(OTPEntryPage.INTENT_COUNTRY_CODE, Iso2Phone.getPhone(countryCodeValue));
        intent.putExtra(OTPEntryPage.INTENT_PHONENUMBER, aptetAppObj.getCurrentUser().getMobile());
        startActivity(intent);
        this.finish();
    }

}

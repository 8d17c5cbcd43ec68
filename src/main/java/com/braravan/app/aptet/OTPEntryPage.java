package com.braravan.app.aptet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravan.app.aptet.api.ApiLinks;
import com.braravan.app.aptet.api.Responses.Data.SMSResponse;
import com.braravan.app.aptet.api.Responses.PhoneStatusResponse;
import com.braravan.app.aptet.api.service.AptetAPIService;
import com.braravan.app.aptet.utility.SMSCatcher.SmsVerifyCatcher;
import com.braravan.app.aptet.utility.Utils;
import com.msg91.sendotp.library.Verification;

import java.security.SecureRandom;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This activity verifies users phone numbers by sending an OTP to their phone
 * numbers and then checking it for correctness. Once verified, the phone
 * verification status is updated on the server.
 *
 */
public class OTPEntryPage extends AppCompatActivity {
    private static final String TAG = Verification.class.getSimpleName();
    public static final String INTENT_PHONENUMBER = "mobile";
    public static final String INTENT_COUNTRY_CODE = "code";
    private Verification mVerification;
    String OTPPin;
    private static Retrofit retrofit = null;
    private Aptet aptetAppObj;
    AptetAPIService aptetApiService;
    LinearLayout progressIndicator;
    TextView resend_timer;
    /** the resend link's countdown, and whether it has run out */
    private CountDownTimer resendCountDown;
    private boolean resendAllowed;
    private SmsVerifyCatcher smsVerifyCatcher;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        OTPPin="NA";
        aptetAppObj=(Aptet) getApplication();
        resend_timer = (TextView) findViewById(R.id.resend_timer);
        resend_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResendCode();
            }
        });

        startTimer();
        enableInputField(true);

        initiateVerification();


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        resendCountDown.cancel();
        super.onDestroy();
    }

    /**
     * Generates a new OTP and sends it by SMS to the given phone number.
     *
     */
    void createVerification(String phoneNumber, boolean skipPermissionCheck, String code) {
        OTPPin=generatePIN();
        sendSMSRequest(OTPPin,code + phoneNumber);
    }

    /*
       User Defined Method to generate a 4 digit pin number
     */
    public String generatePIN() {
        String pin = String.valueOf(new SecureRandom().nextInt(9000) + 1000);
        return pin;

    }
    private void sendSMSRequest(String defRefCode,String phone) {
        showProgress();
        if(Utils.checkConnectivity(OTPEntryPage.this)) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // Bodies carry the OTP, the number and the user's API key, so they are only logged in debug builds
            interceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            httpClient.addInterceptor(interceptor);
            if (retrofit == null) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(ApiLinks.base_url)
                        .client(httpClient.build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }
            aptetApiService = retrofit.create(AptetAPIService.class);
            Call<SMSResponse> userCall = aptetApiService.sendReferenceRequest(ApiLinks.sms_url,
                    "YOUR_SMS_API_KEY",phone,2,"OTP for verification : "+defRefCode,"iAPTET"
            );
            userCall.enqueue(new Callback<SMSResponse>() {
                @Override
                public void onResponse(Call<SMSResponse> call, Response<SMSResponse> response) {
                    if (response.isSuccessful()) {
                        showResponse(response);
                    } else {
                        hideProgressBarAndShowMessage("Failed to sent the request");
                    }
                }

                @Override
                public void onFailure(Call<SMSResponse> call, Throwable t) {
                    hideProgressBarAndShowMessage("Unknown Error occured");
                }
            });
        }else{
            hideProgressBarAndShowMessage("Your Device is not connected to internet");
        }
    }

    private void showResponse(Response<SMSResponse> response) {
        if(response.body().getSuccess()==1){
            hideProgressBarAndShowMessage("Request Sent. You will receive OTP code shortly");
        }
        else{
            hideProgressBarAndShowMessage("Failed to sent the request");
        }
    }

    void initiateVerification() {
        initiateVerification(false);
    }

    /**
     * Creates a verification process. This will read all of the information
     * required to perform the verification from the intent that was used to
     * start this activity.
     *
     * @param skipPermissionCheck Passed on to createVerification.
     */
    void initiateVerification(boolean skipPermissionCheck) {
        final Intent intent = getIntent();
       if (intent != null) {
                final String number = intent.getStringExtra(INTENT_PHONENUMBER);
                final String code = intent.getStringExtra(INTENT_COUNTRY_CODE);
                final TextView numberText = (TextView) findViewById(R.id.numberText);
                numberText.setText("+" + code + number);

                createVerification(number, skipPermissionCheck, code);
            }
        }


    /**
     * Event handler attached to the resend link. If clicked will cause resend of OTP and restart timer.
     */
    public void ResendCode() {
        startTimer();
        initiateVerification();
    }

    /**
     * Event handler attached to the submit code button. If clicked will submit the code for verification
     */
    public void onSubmitClicked(final View view) {

        final String code = ((EditText) findViewById(R.id.inputCode)).getText().toString();
        if (!code.isEmpty()) {

            hideKeypad();
            showProgress();
            ((TextView) findViewById(R.id.textView)).setText("Verification in progress");
            enableInputField(false);

            // Verify OTP with our own logic
            if (OTPPin.trim().equals(code.trim()))
                onVerified();
            else
                onVerificationFailed();

        }
    }

    /**
     * Will simply enable the input field and focus on it or hide it depending on the parameter passed in.
     * It will also cause the layout to resize to fit the remaining input methods.
     *
     * @param enabled True to enable the field, false to disable it.
     */
    void enableInputField(boolean enabled) {
        final View layout = findViewById(R.id.inputContainer);

        if (enabled) {
            layout.setVisibility(View.VISIBLE);
            ((EditText) findViewById(R.id.inputCode)).requestFocus();
        } else
            layout.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.resend_timer)).setClickable(enabled && resendAllowed);
    }


    /**
     * Will hide the progress bar that is shown while processing and display
     * the specified message instead.
     *
     * @param text The text to show in place of the progress bar.
     */
    void hideProgressBarAndShowMessage(String text) {
        hideProgressBar();
        ((TextView) findViewById(R.id.textView)).setText(text);
    }

    void hideProgressBar() {
        progressIndicator = (LinearLayout) findViewById(R.id.progressIndicator);
        progressIndicator.setVisibility(View.INVISIBLE);
    }

    void showProgress(){
        progressIndicator = (LinearLayout) findViewById(R.id.progressIndicator);
        progressIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a completed checkmark, hides the input container and updates the
     * verification status on the server. Called when the entered code matched.
     */
    void showCompleted() {
        ((ImageView) findViewById(R.id.checkmarkImage)).setVisibility(View.VISIBLE);

        final View inputContainer = findViewById(R.id.inputContainer);
        inputContainer.setVisibility(View.GONE);
        updateVerificationStatus(1);

    }

    private void updateVerificationStatus(int status) {
        SharedPreferences sharedpreferences=getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        httpClient.addInterceptor(interceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiLinks.base_url)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        AptetAPIService aptetApiService = retrofit.create(AptetAPIService.class);
        Call<PhoneStatusResponse> userCall = aptetApiService.changeVerificationStatus(
                sharedpreferences.getString("apiKey", "NA")
        );
        userCall.enqueue(new Callback<PhoneStatusResponse>() {
            @Override
            public void onResponse(Call<PhoneStatusResponse> call, Response<PhoneStatusResponse> response) {
                if (response.isSuccessful()) {
                    if(response.body().getError()==false){
                        updatePreferences();
                        return;
                    }
                }
                onStatusUpdateFailed();
            }

            @Override
            public void onFailure(Call<PhoneStatusResponse> call, Throwable t) {
                onStatusUpdateFailed();
            }
        });
    }

    /**
     * Called when the server did not take the verified status: the code can be submitted again.
     */
    private void onStatusUpdateFailed() {
        ((ImageView) findViewById(R.id.checkmarkImage)).setVisibility(View.GONE);
        hideProgressBarAndShowMessage("Failed to update the verification status. Try Again");
        enableInputField(true);
    }

    private void updatePreferences() {
        SharedPreferences.Editor editor =getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit();
        editor.putInt("phoneVerified", 1);
        editor.commit();
        aptetAppObj.getCurrentUser().setPhoneVerification(1);
        showPersonalInfo();
    }

    private void showPersonalInfo() {
        Intent intent=new Intent(OTPEntryPage.this,PersonalInfo.class);
        startActivity(intent);
        finish();
    }


    /**
     * Called when the entered code matches the generated OTP.
     */
    public void onVerified() {

        hideKeypad();
        hideProgressBarAndShowMessage(getResources().getString(R.string.verified));

        showCompleted();

    }


    /**
     * Called when the entered code does not match the generated OTP.
     */
    public void onVerificationFailed() {
        hideKeypad();
        hideProgressBarAndShowMessage(getResources().getString(R.string.failed));
        enableInputField(true);
    }

    /*
   Function to Start Timer
     */
    private void startTimer() {
        resendAllowed = false;
        resend_timer.setClickable(false);
        resend_timer.setTextColor(ContextCompat.getColor(this, R.color.sendotp_grey));
        resendCountDown = new CountDownTimer(60000, 1000) {
            int secondsLeft = 0;
            public void onTick(long ms) {
                float seconds = (ms / 1000.0F);
                if (Math.round(seconds) != secondsLeft) {
                    secondsLeft = Math.round(seconds);
                    resend_timer.setText("Resend OTP ( " + secondsLeft + " )");
                }
            }

            public void onFinish() {
                resendAllowed = true;
                resend_timer.setClickable(true);
                resend_timer.setText("Resend OTP");
                resend_timer.setTextColor(ContextCompat.getColor(OTPEntryPage.this, R.color.colorPrimary));
            }
        }.start();
    }


    /**
     * Will hide the keypad on the screen.
     */
    private void hideKeypad() {
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}

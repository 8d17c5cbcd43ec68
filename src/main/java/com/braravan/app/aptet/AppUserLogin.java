/*
 * Signs a user in by mobile number. checkUserLogin validates the field and connectivity, then
 * sends the number with this install's key from APP_PREF through a Retrofit instance shared by all
 * instances of the screen. A successful reply goes to storeUser, which reads only the first
 * returned user and, by role, either stores a regular user or hands off to storeExecutive. Both
 * store paths copy the user's fields into USER_PREF, mark the session logged in and record the
 * user type on the application object. They then start the next screen and finish this one, so
 * back does not return to login.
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
import android.widget.LinearLayout;

import com.braravan.app.aptet.api.ApiLinks;
import com.braravan.app.aptet.api.Responses.Data.User;
import com.braravan.app.aptet.api.Responses.MobileEntryResponse;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppUserLogin extends AppCompatActivity {
    TextInputEditText txtMobile;
    TextInputLayout ltMobile;
    CuboidButton btnGo;
    LinearLayout linProgress;
    AptetAPIService aptetApiService;
    /**
     * Static, so the first attempt builds it and later attempts, and later instances of this
     * screen, reuse it.
     */
    private static Retrofit retrofit = null;
    /**
     * Application-wide holder for the signed-in user or executive; showVerificationPage reads the
     * current user back from it.
     */
    Aptet aptetAppObj;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_login);
        aptetAppObj = ((Aptet) this.getApplication());
        linProgress = findViewById(R.id.lnPrg);
        // Hidden until a request is in flight; each callback path below hides it again.
        linProgress.setVisibility(View.GONE);
        txtMobile = (TextInputEditText)findViewById(R.id.txtMobile);
        ltMobile = (TextInputLayout)findViewById(R.id.layout_mobile);
        btnGo = (CuboidButton)findViewById(R.id.btnGo);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUserLogin();
            }
        });
    }
    private void checkUserLogin() {
        // Checks run in order: empty field, then format, then network. The first failure sets an
        // error on the input layout or shows a dialog, and no request is sent.
        if (Utils.isEmpty(txtMobile)) {
            ltMobile.setError(getResources().getString(R.string.mobile_empty_message));
        } else if(!Utils.isValidMobile(txtMobile.getText().toString())){
            ltMobile.setError(getResources().getString(R.string.mobile_inaccurate));
        }
        else {
            if(Utils.checkConnectivity(AppUserLogin.this))
            {
                linProgress.setVisibility(View.VISIBLE);
                // A new client with a logging interceptor is built on every attempt, but it is
                // only attached when the shared Retrofit instance is first created.
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                // Bodies carry the user's API key, so they are only logged in debug builds
                logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
                httpClient.addInterceptor(logging);
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl(ApiLinks.base_url)
                            .client(httpClient.build())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
                SharedPreferences pref = AppUserLogin.this.getSharedPreferences("APP_PREF", Context.MODE_PRIVATE);
                aptetApiService = retrofit.create(AptetAPIService.class);
                // The install key comes from APP_PREF and falls back to NA. storeUser later
                // compares the same stored value with the key returned for the user.
                Call<MobileEntryResponse> verifyUserCall = aptetApiService.verifyUserLogin(txtMobile.getText().toString(),pref.getString("INS_KEY","NA"));

                // enqueue runs the call in the background and delivers these callbacks on
                // Android's main thread, so the views can be changed inside them.
                verifyUserCall.enqueue(new Callback<MobileEntryResponse>() {
                    @Override
                    public void onResponse(Call<MobileEntryResponse> call, Response<MobileEntryResponse> response) {
                        if (response.isSuccessful()) {
                            // A successful HTTP reply can still carry an error flag; one message
                            // covers both an unknown number and a number registered from another
                            // device.
                            if (!response.body().getError()) {
                                storeUser(response.body().getUser());
                            } else {
                                showError("No Such User Exists / Already Registered from Another Device");
                            }
                            // Runs after storeUser, which may already have started another screen
                            // and finished this one.
                            linProgress.setVisibility(View.GONE);
                        } else {
                            // A non-2xx status is reported the same way as a transport failure in
                            // onFailure.
                            showError("Server is not responding. Try Again Later");
                            linProgress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<MobileEntryResponse> call, Throwable t) {
                        showError("Server is not responding. Try Again Later");
                        linProgress.setVisibility(View.GONE);
                    }
                });
            }
            else {
                showError("Your Device is not connected to internet");
            }
        }
    }
    /**
     * Expects at least one element, because only index 0 is read and get(0) throws on an empty
     * list. Role 5 is the regular-user path and roles 2, 3 and 6 go to storeExecutive. Any other
     * role saves nothing and shows no message.
     */
    private void storeUser(List<User> user)
    {
        if (user.get(0).getRoleId() == 5)
        {
            SharedPreferences pref = AppUserLogin.this.getSharedPreferences("APP_PREF", Context.MODE_PRIVATE);
            String appKey = pref.getString("INS_KEY","NA");
            // The install key returned for the user must equal this device's key from APP_PREF;
            // otherwise nothing is saved and an error dialog is shown.
            if(appKey.equals(user.get(0).getAppInsKey())) {
                aptetAppObj.setCurrentUser(user.get(0));
                SharedPreferences regUserPref = getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor regUserEditor = regUserPref.edit();
                // ExecutiveHome reads these same keys back in setUser, and its logout resets
                // LoggedIn to 0.
                regUserEditor.putInt("userID", user.get(0).getUserID());
                regUserEditor.putString("apiKey", user.get(0).getApiKey());
                regUserEditor.putString("nameOfUser", user.get(0).getNameOfUser());
                regUserEditor.putString("dob", user.get(0).getDob());
                regUserEditor.putString("mobile", user.get(0).getMobile());
                regUserEditor.putString("referenceUser", user.get(0).getReferenceUser());
                regUserEditor.putInt("phoneVerified", user.get(0).getPhoneVerification());
                regUserEditor.putString("email", user.get(0).getEmail());
                regUserEditor.putString("address", user.get(0).getAddress());
                regUserEditor.putInt("roleId", user.get(0).getRoleId());
                regUserEditor.putInt("Subscribed", user.get(0).getSubscription());
                regUserEditor.putInt("isDummy", user.get(0).getIsDummy());
                regUserEditor.putInt("isInfoCompleted", user.get(0).getIsInfoCompleted());
                regUserEditor.putString("appInsKey", user.get(0).getAppInsKey());
                regUserEditor.putInt("LoggedIn",1); //1 is Logged in
                ((Aptet) this.getApplication()).setUserType(1);
                // commit writes synchronously, so the values are stored before the next screen
                // starts and reads them.
                regUserEditor.commit();
                linProgress.setVisibility(View.GONE);
                // Phone verification is checked first, then profile completion. For example, a
                // verified user with isInfoCompleted 0 goes to PersonalInfo, and one with both
                // flags set goes to HomePage.
                if (user.get(0).getPhoneVerification() == 0) {
                    showVerificationPage();
                } else if(user.get(0).getIsInfoCompleted() ==0){
                    showPersonalInfoPage();
                }
                else {
                    showHomePage();
                }
            }
            else {
                showError("No such detail exists");
            }
        }
        else if(user.get(0).getRoleId() == 2 || user.get(0).getRoleId() == 3 || user.get(0).getRoleId() == 6)
        {
            storeExecutive(user);
        }
    }
    private void showPersonalInfoPage() {
        Intent intent = new Intent(AppUserLogin.this,PersonalInfo.class);
        startActivity(intent);
        finish();
    }
    private void showSubscription() {
        Intent intent = new Intent(AppUserLogin.this,SubScriptionActivity.class);
        startActivity(intent);
        finish();
    }
    private void showVerificationPage() {
        // The device's default country ISO is mapped to a dialling code. The mobile number comes
        // from the current user that storeUser sets just before this call, so that order matters.
        String phCode = PhoneNumberUtils.getDefaultCountryIso(AppUserLogin.this);
        Intent otpEntry = new Intent(AppUserLogin.this,OTPEntryPage.class);
        otpEntry.putExtra("code", Iso2Phone.getPhone(phCode));
        otpEntry.putExtra("mobile",aptetAppObj.getCurrentUser().getMobile());
        startActivity(otpEntry);
        finish();
    }

    private void showHomePage() {
        Intent intent = new Intent(this,HomePage.class);
        startActivity(intent);
        finish();
    }

    /**
     * Stores the same fields as the regular-user path but skips the install-key check and omits
     * appInsKey. The user is kept as the executive rather than the current user, and user type 2
     * is recorded.
     */
    private void storeExecutive(List<User> user)
    {
        aptetAppObj.setExecutive(user.get(0));
            SharedPreferences regUserPref = getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor regUserEditor = regUserPref.edit();
            regUserEditor.putInt("userID", user.get(0).getUserID());
            regUserEditor.putString("apiKey", user.get(0).getApiKey());
            regUserEditor.putString("nameOfUser", user.get(0).getNameOfUser());
            regUserEditor.putString("dob", user.get(0).getDob());
            regUserEditor.putString("mobile", user.get(0).getMobile());
            regUserEditor.putString("referenceUser", user.get(0).getReferenceUser());
            regUserEditor.putInt("phoneVerified", user.get(0).getPhoneVerification());
            regUserEditor.putString("email", user.get(0).getEmail());
            regUserEditor.putString("address", user.get(0).getAddress());
            regUserEditor.putInt("roleId", user.get(0).getRoleId());
            regUserEditor.putInt("Subscribed", user.get(0).getSubscription());
            regUserEditor.putInt("isDummy", user.get(0).getIsDummy());
            regUserEditor.putInt("isInfoCompleted", user.get(0).getIsInfoCompleted());
            regUserEditor.putInt("LoggedIn",1); //1 is Logged in
        ((Aptet) this.getApplication()).setUserType(2);
            regUserEditor.commit();
            linProgress.setVisibility(View.GONE);
            // ExecutiveHome reads this executive back from the application object to build its
            // share text.
            showSalesHomePage();
    }

    private void showSalesHomePage() {
        Intent intent = new Intent(this,ExecutiveHome.class);
        startActivity(intent);
        finish();
    }

    private void showError(String message)
    {
        // Built as non-cancellable, so the DISMISS button closes it; the colours are parsed from
        // hex strings into ARGB ints.
        new FancyAlertDialog.Builder(AppUserLogin.this)
                .setTitle("Aptet")
                .setBackgroundColor(Color.parseColor("#FF0000"))//Don't pass R.color.colorvalue
                .setMessage(message)
                .setPositiveBtnBackground(Color.parseColor("#FF4081"))  //Don't pass R.color.colorvalue
                .setPositiveBtnText("DISMISS")
                .setAnimation(Animation.POP)
                .isCancellable(false)
                .setIcon(R.drawable.ic_close_black_24dp,Icon.Visible)
                .build();
    }
}

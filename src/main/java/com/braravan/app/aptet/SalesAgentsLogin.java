/*
 * Signs a sales executive in by mobile number. The Go button validates the number, then onProcess
 * asks the server to verify it through AptetAPIService.verifyExecutive. A match hands the returned
 * user list to storeExecutive, which sets the application's executive, writes the user's fields to
 * the USER_PREF preferences, then opens ExecutiveHome and finishes this screen. Every error path
 * shows a red alert through showError and hides the progress row. A single static Retrofit
 * instance is built on the first request and reused afterwards.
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
import android.widget.LinearLayout;

import com.braravan.app.aptet.api.ApiLinks;
import com.braravan.app.aptet.api.Responses.Data.User;
import com.braravan.app.aptet.api.Responses.MobileEntryResponse;
import com.braravan.app.aptet.api.service.AptetAPIService;
import com.braravan.app.aptet.components.FancyAlert.Animation;
import com.braravan.app.aptet.components.FancyAlert.FancyAlertDialog;
import com.braravan.app.aptet.components.FancyAlert.Icon;
import com.braravan.app.aptet.utility.Utils;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SalesAgentsLogin extends AppCompatActivity {
    TextInputLayout ltMobile;
    TextInputEditText txtMobile;
    LinearLayout linProgress;
    Button btnGo;
    Aptet aptetAppObj;
    /**
     * Static, so it outlives this activity and is shared by every instance of it. Only the first
     * onProcess call builds it, and later calls never use the OkHttp client they assemble.
     */
    private static Retrofit retrofit;
    AptetAPIService aptetApiService;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_login);
        aptetAppObj = (Aptet) getApplication();
        linProgress =  (LinearLayout)findViewById(R.id.lnPrg);
        // Hidden until a request starts; each callback branch sets it back to GONE.
        linProgress.setVisibility(View.GONE);
        txtMobile = (TextInputEditText) findViewById(R.id.txtMobile);
        ltMobile = (TextInputLayout) findViewById(R.id.layout_mobile);
        btnGo = (Button) findViewById(R.id.btnGo);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSalesLogin();
            }
        });


    }
    private void checkSalesLogin(){
        // The checks run in order. An empty field reports the empty message and stops there, so
        // the format check never sees blank input. Only a number that passes Utils.isValidMobile
        // reaches the network.
        if(Utils.isEmpty(txtMobile)){
            ltMobile.setError(getResources().getString(R.string.mobile_empty_message));
        }else  if(!Utils.isValidMobile(txtMobile.getText().toString())) {
            ltMobile.setError(getResources().getString(R.string.mobile_inaccurate));
        }else{
            onProcess();
        }
    }

    private void onProcess() {
        // Without connectivity no request is made and the user only gets the alert.
        if(Utils.checkConnectivity(this)){
            linProgress.setVisibility(View.VISIBLE);
            final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            // Logging interceptor (bodies carry the user's api key, so only request/response lines are logged)
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            httpClient.addInterceptor(logging);

            if (retrofit == null) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(ApiLinks.base_url)
                        .client(httpClient.build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }

            // The service proxy is recreated on each attempt from the cached Retrofit instance.
            aptetApiService = retrofit.create(AptetAPIService.class);
            Call<MobileEntryResponse> call = aptetApiService.verifyExecutive(txtMobile.getText().toString());
            call.enqueue(new Callback<MobileEntryResponse>() {
                @Override
                public void onResponse(retrofit2.Call<MobileEntryResponse> call, Response<MobileEntryResponse> response) {
                    if(response.isSuccessful()){
                        // body() is read only inside isSuccessful, where Gson has produced it. An
                        // error flag of true means the number matched no executive.
                        if(!response.body().getError()){
                            storeExecutive(response.body().getUser());
                        }else{
                         showError("No Such User Exists");
                        }
                        linProgress.setVisibility(View.GONE);
                    }else{
                        showError("Unknown Error Occured");
                        linProgress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<MobileEntryResponse> call, Throwable t) {
                    showError("Unknown Error Occured");
                    linProgress.setVisibility(View.GONE);
                }
            });
        }else{
            showError("Your Device is not connected to internet");
        }
    }


    private  void storeExecutive(List<User> executive){
        // Only element 0 of the list is used, so the list must hold at least one user. That same
        // object becomes the application's executive before anything is saved.
        aptetAppObj.setExecutive(executive.get(0));
        // These key names must match the ones SplashScreen.setUser and ProceedWithAppLoading read
        // back. roleId, LoggedIn, phoneVerified and isInfoCompleted decide which screen the splash
        // opens on the next launch.
        SharedPreferences prefs = getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("userID", executive.get(0).getUserID());
        editor.putString("apiKey", executive.get(0).getApiKey());
        editor.putString("nameOfUser", executive.get(0).getNameOfUser());
        editor.putString("dob", executive.get(0).getDob());
        editor.putString("mobile", executive.get(0).getMobile());
        editor.putString("referenceUser", executive.get(0).getReferenceUser());
        editor.putInt("phoneVerified", executive.get(0).getPhoneVerification());
        editor.putString("email", executive.get(0).getEmail());
        editor.putString("address", executive.get(0).getAddress());
        editor.putInt("roleId",executive.get(0).getRoleId());
        editor.putInt("Subscribed",executive.get(0).getSubscription() );
        editor.putInt("isDummy",executive.get(0).getIsDummy() );
        editor.putInt("isInfoCompleted",executive.get(0).getIsInfoCompleted() );
        // LoggedIn is always 1 after this point. On the next start, a stored roleId other than 5
        // sends the user straight to ExecutiveHome without the delayed role-5 checks.
        editor.putInt("LoggedIn", 1);
        // commit writes synchronously, so the preferences are stored before this activity starts
        // the home screen and finishes.
        editor.commit();
        linProgress.setVisibility(View.GONE);
        showHomePage();

    }

    private  void showHomePage(){
        startActivity(new Intent(SalesAgentsLogin.this,ExecutiveHome.class));
        // finish removes the login screen from the back stack, so Back from ExecutiveHome does not
        // return here.
        finish();
    }


    private void showError(String Message){
        // Builds the alert with a fixed title, the given message, a DISMISS button and
        // cancellation turned off. Colors must be parsed hex ints, as the inline notes say.
        new FancyAlertDialog.Builder(this)
                .setTitle("Aptet")
                .setBackgroundColor(Color.parseColor("#FF0000"))  //Don't pass R.color.colorvalue(use only hex value)
                .setMessage(Message)
                .setPositiveBtnBackground(Color.parseColor("#FF4081"))  //Don't pass R.color.colorvalue(use only hex value)
                .setPositiveBtnText("DISMISS")
                .setAnimation(Animation.POP)
                .isCancellable(false)
                .setIcon(R.drawable.ic_close_black_24dp, Icon.Visible)
                .build();
    }

}

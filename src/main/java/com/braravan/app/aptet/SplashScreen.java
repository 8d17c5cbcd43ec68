/*
 * Runs the startup sequence. It checks connectivity, fetches the server's version code, offers an
 * update when that code is higher, makes sure an installation key is stored, then routes to a
 * screen based on the user state saved in USER_PREF. Each stage ends by calling the next. Version
 * and installation-key failures or error responses fall through to the following stage instead of
 * stopping it. Before opening most screens, the routing step loads the saved preferences into the
 * application's current user through setUser, and every route finishes the splash.
 */
package com.braravan.app.aptet;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braravan.app.aptet.api.ApiLinks;
import com.braravan.app.aptet.api.Responses.InstallResponse;
import com.braravan.app.aptet.api.Responses.VersionResponse;
import com.braravan.app.aptet.api.service.AptetAPIService;
import com.braravan.app.aptet.components.headerdialog.HeaderDialog;
import com.braravan.app.aptet.utility.Utils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SplashScreen extends AppCompatActivity {
    ImageView imglogo;
    LinearLayout linProgress;
    Aptet aptetAppObj;
    /**
     * Static and built only by whichever request runs first; checkForUpdates and
     * getInstallationCode then share it.
     */
    private static Retrofit retrofit;
    AptetAPIService aptetApiService;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apter_app_splash);
        aptetAppObj = (Aptet) getApplication();
        linProgress = (LinearLayout)findViewById(R.id.lnPrg);
        linProgress.setVisibility(View.INVISIBLE);

        // With no connection the splash stays on screen showing the snackbar, and none of the
        // later stages start.
        if(!Utils.checkConnectivity(this)) {
            Snackbar.make(linProgress, getResources().getString((R.string.no_connectivity)), Snackbar.LENGTH_LONG).show();
        }else{
            checkForUpdates();
        }
    }

    private void checkForUpdates(){
        linProgress.setVisibility(View.VISIBLE);
        if(Utils.checkConnectivity(this)){
            //execute version check api ...
            final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            // Logging interceptor
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Logs full request and response bodies, unlike the BASIC level used by the executive
            // login screen.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            httpClient.addInterceptor(logging);

            if (retrofit == null) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(ApiLinks.base_url)
                        .client(httpClient.build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }

            aptetApiService = retrofit.create(AptetAPIService.class);
            Call<VersionResponse> call = aptetApiService.getVersionCode();
            call.enqueue(new Callback<VersionResponse>() {
                @Override
                public void onResponse(Call<VersionResponse> call, Response<VersionResponse> response) {
                    if(response.isSuccessful()){
                        // Falling back to the installed version makes compareVersions see equal
                        // numbers. So a failed, rejected or errored version check skips the update
                        // prompt and continues to checkInstallation.
                        if(!response.body().getError()){
                            compareVersions(response.body().getVersioncode());

                        }else{
                            compareVersions(aptetAppObj.getCurrentVersion());
                        }
                    }else{
                        compareVersions(aptetAppObj.getCurrentVersion());
                    }
                }

                @Override
                public void onFailure(Call<VersionResponse> call, Throwable t) {
                    compareVersions(aptetAppObj.getCurrentVersion());
                }
            });
        }



    }

    private void compareVersions(int versionCode){
       // Only a strictly greater number triggers the prompt. A server code of 12 against an
       // installed 10 shows the alert, while 10 against 10, or a lower server code, continues
       // startup.
       if(versionCode>aptetAppObj.getCurrentVersion()){
           showUpdateAlert("A new version is available for this application. Update to get better experience");

       }else{
           checkInstallation();
       }
    }

    private void checkInstallation(){
        SharedPreferences prfs = getSharedPreferences("APP_PREF", Context.MODE_PRIVATE);
        // NA is the default when no key has been stored yet, and it is the only value that
        // triggers a fetch; any stored key skips straight to routing.
        String inscode = prfs.getString("INS_KEY", "NA");
        if(inscode.equals("NA")){
            getInstallationCode();
        }else{
            ProceedWithAppLoading();
        }

    }

    private void getInstallationCode(){
        if(Utils.checkConnectivity(this)){
            //execute installation code api ...
            final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            // Logging interceptor
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            httpClient.addInterceptor(logging);

            if (retrofit == null) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(ApiLinks.base_url)
                        .client(httpClient.build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }

            aptetApiService = retrofit.create(AptetAPIService.class);
            // Only a successful, non-error response stores the key. A failed call proceeds without
            // one, so INS_KEY is still NA and the fetch is tried again on the next launch.
            Call<InstallResponse> call = aptetApiService.getInsCode();
            call.enqueue(new Callback<InstallResponse>() {
                @Override
                public void onResponse(Call<InstallResponse> call, Response<InstallResponse> response) {
                    processInsResponse(response);
                }

                @Override
                public void onFailure(Call<InstallResponse> call, Throwable t) {
                    ProceedWithAppLoading();
                }
            });
        }
    }

    private void processInsResponse(Response<InstallResponse> response){
        if(response.isSuccessful()){
            if(!response.body().getError()){
                //update shared pref ..
                Log.e("Error",response.body().getInskey());
                updatecode(response.body().getInskey());
                // Returning here keeps ProceedWithAppLoading from running twice, since updatecode
                // already calls it after saving.
                return;
            }

        }
        ProceedWithAppLoading();


    }
    private void updatecode(String inskey){
        SharedPreferences prefs = getSharedPreferences("APP_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("INS_KEY", inskey);
        // commit writes synchronously, so the key is stored before routing continues.
        editor.commit();
        ProceedWithAppLoading();
    }


    private void showUpdateAlert(String Message){
        // Cancellation is turned off, so the user must pick a button. Update leaves for the store;
        // Close resumes the normal startup path at checkInstallation.
        new HeaderDialog(this)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setElevation( false)
                .setIcon(getResources().getDrawable(R.drawable.ic_info))
                .setTitle( getResources().getString(R.string.app_name) )
                .setMessage(Message)
                .justifyContent( true)
                .setTitleColor(getResources().getColor(R.color.white))
                .setIconColor(getResources().getColor(R.color.white))
                .setTitleGravity(Gravity.CENTER_HORIZONTAL)
                .setMessageGravity(Gravity.CENTER_HORIZONTAL)
                .setTitleMultiline(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToPlayStore("com.braravan.app.aptet");
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       checkInstallation();
                    }
                })
                .setCancelable(false)  // if true dialog dismiss while press out side
                .show();
    }

    private void ProceedWithAppLoading(){
        imglogo = (ImageView) findViewById(R.id.imglogo);
        SharedPreferences prfs = getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        // roleId defaults to 5 when nothing is stored, so a fresh install takes the role-5 branch.
        // Any other stored role is routed as an executive.
        int roleid = prfs.getInt("roleId", 5);
        // These are final because the delayed Runnable below reads them.
        final int loginstatus = prfs.getInt("LoggedIn", 0);
        final int verified = prfs.getInt("phoneVerified", 0);
        final int personaldata = prfs.getInt("isInfoCompleted", 0);
        // Only the role-5 path waits 3000 ms before navigating; other roles are routed at once.
        if(roleid==5) {
            new Handler().postDelayed(new Runnable() {


                @Override
                public void run() {
                    linProgress.setVisibility(View.GONE);
                    // Order matters. An unverified phone goes to mobile entry first, then
                    // incomplete personal info goes to PersonalInfo, and LoggedIn is checked only
                    // for a verified, complete user. For example, phoneVerified 1, isInfoCompleted
                    // 1 and LoggedIn 0 open MobileEntryPage.
                    if (verified == 0) {
                        otpMobileEntry();
                    } else {
                        if(personaldata==0){
                            showPersonalInfo();
                        }else{
                            if (loginstatus == 1) {
                                showHomePage();
                            } else {
                                //show otp entry page...
                                showMobileEntry();
                            }
                        }
                    }

                }
            }, 3000);
        }else{
            // For example, a stored roleId of 3 with LoggedIn 1, as the executive login writes
            // them, opens ExecutiveHome.
            if (loginstatus == 1) {
                showExecutiveHome();
            } else {
                //show otp entry page...
                showMobileEntry();
            }
        }
    }

    private void showPersonalInfo(){
        setUser();
        startActivity(new Intent(SplashScreen.this,PersonalInfo.class));
        finish();
    }

    private void goToPlayStore( String packageName) {
        linProgress.setVisibility(View.VISIBLE);
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
            // The splash finishes only after the store has opened.
            finish();
        } catch (ActivityNotFoundException e) {
            checkInstallation();
        }
    }

    private void showExecutiveHome(){
        setUser();
        // The executive is the same current-user object that setUser just filled.
        aptetAppObj.setExecutive(aptetAppObj.getCurrentUser());
        startActivity(new Intent(SplashScreen.this,ExecutiveHome.class));
        finish();
    }


    private void showMobileEntry(){
        // Opens the same page as otpMobileEntry, but without loading the saved user first.
        startActivity(new Intent(SplashScreen.this,MobileEntryPage.class));
        finish();
    }

    private void subscriptionPage(){
        // Loads the saved user before opening the subscription screen, as the other user-facing
        // routes do.
        setUser();
        startActivity(new Intent(SplashScreen.this,SubScriptionActivity.class));
        finish();
    }

    private void setUser(){
        // Missing keys fall back to 0 for numbers and NA for strings. roleId falls back to 0 here,
        // unlike the 5 used in ProceedWithAppLoading, so with no stored role the user type becomes
        // 2.
        SharedPreferences prefs = getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        aptetAppObj.getCurrentUser().setUserID(prefs.getInt("userID", 0));
        aptetAppObj.getCurrentUser().setApiKey(prefs.getString("apiKey","NA"));
        aptetAppObj.getCurrentUser().setNameOfUser( prefs.getString("nameOfUser", "NA"));
        aptetAppObj.getCurrentUser().setDob( prefs.getString("dob",  "NA"));
        aptetAppObj.getCurrentUser().setMobile(prefs.getString("mobile",  "NA"));
        aptetAppObj.getCurrentUser().setReferenceUser(prefs.getString("referenceUser",  "NA"));
        aptetAppObj.getCurrentUser().setPhoneVerification( prefs.getInt("phoneVerified",  0));
        aptetAppObj.getCurrentUser().setEmail( prefs.getString("email", "NA"));
        aptetAppObj.getCurrentUser().setAddress( prefs.getString("address",  "NA"));
        aptetAppObj.getCurrentUser().setRoleId( prefs.getInt("roleId",  0));
        aptetAppObj.getCurrentUser().setSubscription( prefs.getInt("Subscribed",  0));
        aptetAppObj.getCurrentUser().setIsDummy(prefs.getInt("isDummy",  0));
        aptetAppObj.getCurrentUser().setIsInfoCompleted(prefs.getInt("isInfoCompleted",  0));
        // userType 1 marks role 5; every other role, including the 0 default, gets 2.
        if(aptetAppObj.getCurrentUser().getRoleId()==5) {
            aptetAppObj.setUserType(1);
        }else{
            aptetAppObj.setUserType(2);
        }
    }

    private void showHomePage(){
        setUser();
            startActivity(new Intent(SplashScreen.this,HomePage.class));
            finish();
    }


    private void otpMobileEntry(){
        //will open the mobile verification page ...
        setUser();
        startActivity(new Intent(SplashScreen.this,MobileEntryPage.class));
        finish();
    }
}

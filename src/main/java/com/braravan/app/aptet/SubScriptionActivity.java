/*
 * Runs the subscription purchase. The pay button starts a Billing purchase, and a paid result
 * calls the server's changeSubscription with the apiKey stored in USER_PREF. A successful reply
 * writes Subscribed=1 to USER_PREF and to the current user in the Aptet object, then shows a blue
 * message whose dismissal closes the screen. An unpaid purchase, an error reply or a network
 * failure only shows a red message and leaves the screen open. The progress row is visible only
 * while the server call is pending.
 */
package com.braravan.app.aptet;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.braravan.app.aptet.api.ApiLinks;
import com.braravan.app.aptet.api.Responses.PhoneStatusResponse;
import com.braravan.app.aptet.api.service.AptetAPIService;
import com.braravan.app.aptet.components.FancyAlert.Animation;
import com.braravan.app.aptet.components.FancyAlert.FancyAlertDialog;
import com.braravan.app.aptet.components.FancyAlert.FancyAlertDialogListener;
import com.braravan.app.aptet.components.FancyAlert.Icon;
import com.braravan.app.aptet.components.cuboidcirclebutton.CuboidButton;
import com.braravan.app.aptet.stubs.Billing;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Takes the subscription payment through the billing service. Only a paid purchase is sent to the
 * server, and only the server's answer marks the user subscribed.
 */
public class SubScriptionActivity extends AppCompatActivity {
    Aptet aptetAppObj;
    CuboidButton btnPay;
    LinearLayout linProgress;
    /**
     * Static, so the Retrofit instance is built on the first paid purchase in the process and
     * reused by every later instance of this screen.
     */
    private static Retrofit retrofit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        aptetAppObj = (Aptet) getApplication();
        linProgress = (LinearLayout) findViewById(R.id.lnPrg);
        linProgress.setVisibility(View.GONE);
        btnPay = (CuboidButton) findViewById(R.id.btnPay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener's paid flag alone decides whether the server is contacted; a false
                // flag never reaches updateSubscription, so USER_PREF and the current user stay
                // unchanged.
                Billing.purchase("aptet_subscription", new Billing.PurchaseListener() {
                    @Override
                    public void onPurchase(boolean paid) {
                        if (paid) {
                            updateSubscription();
                        } else {
                            showMessage("Payment not completed. You are not subscribed.", false);
                        }
                    }
                });
            }
        });
    }

    private void updateSubscription() {
        // Shown before the request and hidden in both onResponse and onFailure, so every outcome
        // of the call clears it.
        linProgress.setVisibility(View.VISIBLE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClient.addInterceptor(logging);
        // The client built above is used only when Retrofit is created here; once the static
        // instance exists, later calls keep the client it was first built with.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiLinks.base_url)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        AptetAPIService aptetApiService = retrofit.create(AptetAPIService.class);
        // If no apiKey was stored, the literal "NA" is sent and the server's reply alone decides
        // success or failure.
        String apiKey = getSharedPreferences("USER_PREF", MODE_PRIVATE).getString("apiKey", "NA");
        aptetApiService.changeSubscription(apiKey).enqueue(new Callback<PhoneStatusResponse>() {
            @Override
            public void onResponse(Call<PhoneStatusResponse> call, Response<PhoneStatusResponse> response) {
                linProgress.setVisibility(View.GONE);
                // Both checks must pass: a non-2xx status and a body whose error flag is true are
                // both treated as a failed subscription.
                if (response.isSuccessful() && !response.body().getError()) {
                    // commit writes synchronously, so Subscribed=1 is already in USER_PREF before
                    // the message appears; the application object is updated too, so screens
                    // reading the current user see the new state without reloading it.
                    SharedPreferences.Editor editor = getSharedPreferences("USER_PREF", MODE_PRIVATE).edit();
                    editor.putInt("Subscribed", 1);
                    editor.commit();
                    aptetAppObj.getCurrentUser().setSubscription(1);
                    showMessage("Subscribed. Enjoy unlimited access.", true);
                } else {
                    showMessage("Subscription failed. Try Later.", false);
                }
            }

            @Override
            public void onFailure(Call<PhoneStatusResponse> call, Throwable t) {
                linProgress.setVisibility(View.GONE);
                showMessage("Unknown Error Occured", false);
            }
        });
    }

    /**
     * After a subscription, dismissing the message closes this screen.
     */
    private void showMessage(String message, final boolean subscribed) {
        // Colour and icon follow the subscribed flag: blue with the info icon on success, red with
        // the close icon otherwise. The dialog cannot be cancelled, so DISMISS is the only way
        // out.
        new FancyAlertDialog.Builder(this)
                .setTitle("Aptet")
                .setBackgroundColor(Color.parseColor(subscribed ? "#19a8ff" : "#FF0000"))
                .setMessage(message)
                .setPositiveBtnBackground(Color.parseColor("#FF4081"))
                .setPositiveBtnText("DISMISS")
                .setAnimation(Animation.POP)
                .isCancellable(false)
                .setIcon(subscribed ? R.drawable.ic_info : R.drawable.ic_close_black_24dp, Icon.Visible)
                .OnPositiveClicked(new FancyAlertDialogListener() {
                    @Override
                    public void OnClick() {
                        if (subscribed) {
                            finish();
                        }
                    }
                })
                .build();
    }
}

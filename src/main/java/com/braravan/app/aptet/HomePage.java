/*
 * Builds the home screen: floating buttons for about, share, profile and logout, a subscribe group
 * shown only while the current user's subscription value is 0, and one button per exam type
 * fetched from the server. Pressing an exam button first asks the server for the user's exam
 * count. checkCount then adds one to that count and picks one of three outcomes: a fixed
 * 20-question first attempt, a subscription prompt, or the full exam. The exam outcomes open the
 * Instructions screen with the chosen values as extras. A static Retrofit instance is built by
 * whichever request runs first and is reused after that.
 */
package com.braravan.app.aptet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.braravan.app.aptet.api.ApiLinks;
import com.braravan.app.aptet.api.Responses.Data.Exam;
import com.braravan.app.aptet.api.Responses.FetchExamCountResponse;
import com.braravan.app.aptet.api.Responses.FetchExamsResponse;
import com.braravan.app.aptet.api.service.AptetAPIService;
import com.braravan.app.aptet.components.FancyAlert.Animation;
import com.braravan.app.aptet.components.FancyAlert.FancyAlertDialog;
import com.braravan.app.aptet.components.FancyAlert.FancyAlertDialogListener;
import com.braravan.app.aptet.components.FancyAlert.Icon;
import com.github.clans.fab.FloatingActionButton;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HomePage extends AppCompatActivity {
    /**
     * Application object cast from getApplication(); every subscription check, greeting, share
     * text and count request reads the current user from it.
     */
    Aptet aptetAppObj;
    Button btnUPSC,btnsubscribe;
    LinearLayout grpLayout_two;
    ProgressBar catloading;
    FloatingActionButton btnLogOut,aboutBtn,btnProfile,share;
    AptetAPIService aptetApiService;
    /**
     * Static, so it outlives this activity and is shared by every instance of it; once built with
     * its body-logging OkHttp client it is reused as is.
     */
    private static Retrofit retrofit;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        aptetAppObj=(Aptet)getApplication();

        catloading=(ProgressBar)findViewById(R.id.catloading);
        catloading.setVisibility(View.GONE);
        // The request is asynchronous; its callback runs only after onCreate returns, and only
        // then are exam buttons added.
        fetchExamTypes();

        aboutBtn=(FloatingActionButton)findViewById(R.id.btnabout);
        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAboutPage();
            }
        });
        share=(FloatingActionButton)findViewById(R.id.btnshare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareapp();
            }
        });
        btnProfile=(FloatingActionButton)findViewById(R.id.btnProfile);
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfile();
            }
        });
        btnLogOut=(FloatingActionButton)findViewById(R.id.btnlogout);
        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        grpLayout_two=(LinearLayout)findViewById(R.id.grpLayout_two);
        btnsubscribe=(Button)findViewById(R.id.btnsubscribe);
        // A subscription value of 0 shows the subscribe group; any other value hides it with
        // INVISIBLE, which keeps its space in the layout.
        if(aptetAppObj.getCurrentUser().getSubscription()==0)
            grpLayout_two.setVisibility(View.VISIBLE);
        else
            grpLayout_two.setVisibility(View.INVISIBLE);
        btnsubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubscriptionPage();
            }
        });
    }
    /**
     * Rechecks the subscription at click time; when it is not 0 the message dialog is shown
     * instead, and that dialog's positive button opens the subscription screen too (see
     * showMessage).
     */
    private void showSubscriptionPage() {
        if(aptetAppObj.getCurrentUser().getSubscription()==0) {
            Intent subscribe = new Intent(this, SubScriptionActivity.class);
            startActivity(subscribe);
        }else{
            showMessage("Already Subscribed.");
        }
    }

    /**
     * Clears the "LoggedIn" flag in the private "USER_PREF" preferences, opens MobileEntryPage and
     * finishes this screen so back does not return here.
     */
    private void logout() {
        SharedPreferences pref = this.getSharedPreferences("USER_PREF", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("LoggedIn", 0);
        // commit writes synchronously, so the flag is stored before the next screen starts.
        editor.commit();
        Intent logout = new Intent(this, MobileEntryPage.class);
        startActivity(logout);
        finish();
    }

    private void showProfile() {
        Intent profile = new Intent(this, UserProfile.class);
        startActivity(profile);
    }

    /**
     * Sends a plain-text ACTION_SEND intent whose text ends with the current user's ID as the
     * reference code; the system chooses which app handles it.
     */
    private void shareapp() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT,"Hey check out aptet  at: "
         +"https://play.google.com/store/apps/details?id=com.braravan.app.aptet"+" . Use our reference code : "+aptetAppObj.getCurrentUser().getUserID()
        );
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }


    private void showAboutPage() {
        Intent abt = new Intent(this, AboutPageScreen.class);
        startActivity(abt);
    }

    /**
     * Shows the spinner, then fetches exam types asynchronously; the spinner is hidden on every
     * outcome, but buttons are added only for a successful HTTP response whose body reports no
     * error.
     */
    private void fetchExamTypes()
    {
        catloading.setVisibility(View.VISIBLE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(logging);
        // The OkHttp builder above is used only here, when no Retrofit instance exists yet;
        // otherwise the existing instance keeps its original client.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiLinks.base_url)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        aptetApiService= retrofit.create(AptetAPIService.class);
        aptetApiService.fetchExamTypes().enqueue(new Callback<FetchExamsResponse>() {
            @Override
            public void onResponse(Call<FetchExamsResponse> call, Response<FetchExamsResponse> response) {
                if(response.isSuccessful()) {
                    if(!response.body().getError()) {
                        displayExams(response.body().getExams());
                    }
                }
                catloading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<FetchExamsResponse> call, Throwable t) {
                catloading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Appends one button per exam to btnlayout in list order, all sharing the same wrap-content
     * params with 10-pixel margins; an empty list adds nothing.
     */
    private void displayExams(final List<Exam> examList) {
        // Linear Layout
        LinearLayout ll = (LinearLayout)findViewById(R.id.btnlayout);
        // Button Layout Parameter
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 10, 10);
        for(int i=0; i<examList.size(); i++) {
            // Dynamically Creating  Buttons
            Button btn = new Button(this);
            // Write Desired Name of Button
            btn.setText(examList.get(i).getExamName());
            btn.setTextColor(Color.parseColor("#FFFFFF"));
            btn.setPadding(10, 10, 10, 10);
            btn.setLayoutParams(lp);
            ll.addView(btn);
            // An active value of 0 disables the button and gives it the disabled background; any
            // other value enables it.
            if (examList.get(i).getActive() == 0) {
                btn.setEnabled(false);
                btn.setBackgroundResource(R.drawable.exam_category_selector_disabled);
            }
            else {
                btn.setEnabled(true);
                btn.setBackgroundResource(R.drawable.exam_category_selector);
            }
            // Copies the loop index into a final local so each listener captures its own position;
            // that zero-based index becomes the exam category after checkCount adds one.
            final int pos = i;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callTestPage(pos, examList.get(pos).getTotalquestions(), examList.get(pos).getTotaltime(), examList.get(pos).getInstructions(), examList.get(pos).getExamName(), examList.get(pos).getIsdemo(), examList.get(pos).getDemoinstructions());
                }
            });
        }
    }
    /**
     * examCategory here is still the zero-based button index, not the category sent on.
     */
    private void callTestPage(int examCategory, int questions, int time, String inst, String name, int demo, String demoInstructions) {
        findCountofExams(aptetAppObj.getCurrentUser().getUserID(), examCategory, questions, time, inst, name, demo, demoInstructions);
    }

    /**
     * Asks the server for the current user's exam count and, on a successful response without an
     * error flag, hands it to checkCount with the exam values; on failure or an error flag nothing
     * opens and only the spinner is hidden.
     */
    private void findCountofExams(int user, final int position, final int totQuestion, final int totalTime, final String instructions, final String name, final int isdemo, final String demoinstructions) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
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
        aptetApiService= retrofit.create(AptetAPIService.class);
        aptetApiService.getCount(aptetAppObj.getCurrentUser().getUserID()).enqueue(new Callback<FetchExamCountResponse>() {
            @Override
            public void onResponse(Call<FetchExamCountResponse> call, Response<FetchExamCountResponse> response) {
                if(response.isSuccessful()) {
                    if(!response.body().getError()) {
                        checkCount(response.body().getCount(), position, totQuestion, totalTime, instructions, name, isdemo, demoinstructions);
                    }
                }
                catloading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<FetchExamCountResponse> call, Throwable t) {
                catloading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows a cancellable dialog greeting the user by name before msg; its positive button always
     * opens the subscription screen, whatever msg says.
     */
    private void showMessage(String msg) {
        // Show message dialog
        new FancyAlertDialog.Builder(this)
                .setTitle("Aptet")
                .setBackgroundColor(getResources().getColor(R.color.colorPrimary))  //Don't pass R.color.colorvalue
                .setMessage("Hai " + aptetAppObj.getCurrentUser().getNameOfUser() + "," + msg)
                .setPositiveBtnBackground(Color.parseColor("#FF4081"))  //Don't pass R.color.colorvalue
                .setPositiveBtnText("SUBMIT")
                .setAnimation(Animation.POP)
                .isCancellable(true)
                .setIcon(R.drawable.ic_info, Icon.Visible)
                .OnPositiveClicked(new FancyAlertDialogListener() {
                    @Override
                    public void OnClick() {
                        showSubscription();
                    }
                })
                .build();
    }

    private void showSubscription() {
        Intent intent = new Intent(this, SubScriptionActivity.class);
        startActivity(intent);
    }

    /**
     * Adds one to the server count to get this attempt's number and branches on it. Example:
     * server count 0 gives 1, so the else branch opens Instructions with 20 questions and the
     * normal instructions; count 2 gives 3, which shows the payment message for subscription 0 or
     * opens the full exam otherwise.
     */
    private void checkCount(int count, int examCat, int totQuestion, int totalTime, String inst, String exmname, int isdemo, String demoinstructions)
    {
        count++;
        if (count > 1)
        {
            if (aptetAppObj.getCurrentUser().getSubscription() == 0)
            {
                showMessage("Pay the subscription to enjoy unlimited access");
            }
            else
            {
                Intent intent = new Intent(this, Instructions.class);
                // Button index 0 becomes category 1, index 2 becomes 3.
                intent.putExtra("ExamCategory", examCat + 1);
                intent.putExtra("TotalQuestions", totQuestion);
                intent.putExtra("TotalTime", totalTime);
                // isdemo 0 uses the normal instructions; any other value uses the demo
                // instructions.
                if (isdemo == 0)
                    intent.putExtra("Instructions", inst);
                else
                    intent.putExtra("Instructions", demoinstructions);
                intent.putExtra("Name", exmname);
                // The attempt number is passed on; Instructions sends it to the server and uses it
                // to choose demo or full questions.
                intent.putExtra("ExamCount", count);
                startActivity(intent);
            }
        }
        else {
            Intent intent = new Intent(this, Instructions.class);
            intent.putExtra("ExamCategory", examCat + 1);
            // A first attempt always gets 20 questions regardless of the exam's own total, while
            // the time still comes from the exam.
            intent.putExtra("TotalQuestions", 20);
            intent.putExtra("TotalTime", totalTime);
            intent.putExtra("Instructions", inst);
            intent.putExtra("Name", exmname);
            intent.putExtra("ExamCount", count);
            startActivity(intent);
        }

    }
}

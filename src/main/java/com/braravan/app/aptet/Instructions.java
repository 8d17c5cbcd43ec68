/*
 * Shows an exam's instructions, time and question count from the launching intent, and starts the
 * test when the start button is pressed. Starting chains two asynchronous requests: the exam count
 * is sent to the server first, and only a log status of 1 leads to fetching questions. A count of
 * 1 or less fetches demo questions and a higher count fetches full ones. Questions that arrive are
 * forwarded with the exam values to QuestionDisplayScreen and this screen finishes; any failure
 * shows a dialog whose positive button also finishes it. The class keeps its own static Retrofit
 * instance, built on first use.
 */
package com.braravan.app.aptet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravan.app.aptet.api.ApiLinks;
import com.braravan.app.aptet.api.Responses.ExamCountResponse;
import com.braravan.app.aptet.api.Responses.QuestionsResponse;
import com.braravan.app.aptet.api.service.AptetAPIService;
import com.braravan.app.aptet.components.FancyAlert.Animation;
import com.braravan.app.aptet.components.FancyAlert.FancyAlertDialog;
import com.braravan.app.aptet.components.FancyAlert.FancyAlertDialogListener;
import com.braravan.app.aptet.components.FancyAlert.Icon;
import com.braravan.app.aptet.components.cuboidcirclebutton.CuboidButton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Instructions extends AppCompatActivity {
    Aptet aptetobj;
    TextView txtTime, txtCount;
    CuboidButton btnStart;
    AptetAPIService aptetApiService;
    TextView content_justified;
    LinearLayout linProgress;
    /**
     * Static and built by whichever request runs first, then shared by every later request from
     * any instance of this activity.
     */
    private static Retrofit retrofit;
    private int examCategory;
    private int totalQuestions;
    private int totalTime;
    private int ExamCount;
    private String Instructions;
    private String Name;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        aptetobj = (Aptet) getApplication();
        // Missing extras fall back to 1 for category, question count and time, and to 0 for the
        // exam count, which later selects demo questions.
        examCategory = getIntent().getIntExtra("ExamCategory", 1);
        totalQuestions = getIntent().getIntExtra("TotalQuestions", 1);
        totalTime = getIntent().getIntExtra("TotalTime", 1);
        Instructions = getIntent().getStringExtra("Instructions");
        // ExamCount is the attempt number computed on the home screen; values above 1 select the
        // full question set.
        ExamCount = getIntent().getIntExtra("ExamCount", 0);
        Name = getIntent().getStringExtra("Name");
        actionBar.setTitle(Name);

        linProgress = (LinearLayout) findViewById(R.id.lnPrg);
        linProgress.setVisibility(View.INVISIBLE);
        txtTime = (TextView) findViewById(R.id.txtTimer);
        txtCount = (TextView) findViewById(R.id.txtNo);
        content_justified = (TextView) findViewById(R.id.content_justified);
        // A time of 30 gives "30 minutes"; the count is shown as a bare number.
        txtTime.setText("" + totalTime + " minutes");
        txtCount.setText("" + totalQuestions);
        content_justified.setText(Instructions);

        btnStart = (CuboidButton) findViewById(R.id.btnGo);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One start per screen: every answer either opens the test or closes this screen.
                btnStart.setEnabled(false);
                // Starts the count update; questions are requested only once the server has
                // answered it.
                callTestPage(examCategory, totalQuestions, totalTime);
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow is routed to back, so both close this screen the same way.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress row and requests questions for the current user and category, passing the
     * user's getIsDummy() value; the server's own error message is shown only for full questions,
     * while demo requests use the generic text.
     */
    private void fetchQuestionsList() {
        linProgress.setVisibility(View.VISIBLE);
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
        // Example: an ExamCount of 1, a first attempt from the home screen, fetches demo
        // questions; 2 or more fetches the full set.
        if(ExamCount>1) {
            aptetApiService.fetchQuestions(aptetobj.getCurrentUser().getUserID(), examCategory, aptetobj.getCurrentUser().getIsDummy()).enqueue(new Callback<QuestionsResponse>() {
                @Override
                public void onResponse(Call<QuestionsResponse> call, Response<QuestionsResponse> response) {
                    if (response.isSuccessful()) {
                        if (!response.body().getError()) {
                            displayQuestions(response);
                        } else {
                            showError(response.body().getMessage());
                        }
                    } else {
                        showError("Faied to start test. Try Later");
                    }
                }

                @Override
                public void onFailure(Call<QuestionsResponse> call, Throwable t) {
                    showError("Faied to start test. Try Later");
                }
            });
        }else
        {
            aptetApiService.fetchDemoQuestions(aptetobj.getCurrentUser().getUserID(), examCategory, aptetobj.getCurrentUser().getIsDummy()).enqueue(new Callback<QuestionsResponse>() {
                @Override
                public void onResponse(Call<QuestionsResponse> call, Response<QuestionsResponse> response) {
                    if (response.isSuccessful()) {
                        if (!response.body().getError()) {
                            displayQuestions(response);
                        } else {
                            showError("Faied to start test. Try Later");
                        }
                    } else {
                        showError("Faied to start test. Try Later");
                    }
                }

                @Override
                public void onFailure(Call<QuestionsResponse> call, Throwable t) {
                    showError("Faied to start test. Try Later");
                }
            });
        }
    }

    /**
     * Hides the progress row, forwards the exam values plus the returned questions, repetition
     * count and question set to QuestionDisplayScreen, then finishes so back from the test does
     * not return here.
     */
    private void displayQuestions(Response<QuestionsResponse> response) {
        linProgress.setVisibility(View.INVISIBLE);
        Intent testpage = new Intent(this, QuestionDisplayScreen.class);
        testpage.putExtra("ExamCategory", examCategory);
        testpage.putExtra("TotalQuestions", totalQuestions);
        testpage.putExtra("TotalTime", totalTime);
        testpage.putExtra("Name", Name);
        testpage.putExtra("ExamCount", ExamCount);
        // The questions travel as an Intent extra, so their type has to match one of putExtra's
        // overloads, such as a Serializable or Parcelable value.
        testpage.putExtra("Questions", response.body().getQuestions());
        testpage.putExtra("setRepeat", response.body().getRepetitionCount());
        testpage.putExtra("setNumber", response.body().getQuestionSet());
        startActivity(testpage);
        finish();

    }

    /**
     * Reports ExamCount for the current user; a successful response with log status 1 moves on to
     * fetching questions, and every other outcome, network failure included, shows the error
     * dialog.
     */
    private void callTestPage(int examCategory, int questions, int time) {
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
        aptetApiService.updateCount(aptetobj.getCurrentUser().getUserID(), ExamCount).enqueue(new Callback<ExamCountResponse>() {
            @Override
            public void onResponse(Call<ExamCountResponse> call, Response<ExamCountResponse> response) {
                if(response.isSuccessful()) {
                    showResponse(response);
                    if(response.body().getLogstatus() == 1) {
                        startTest();
                    }
                    else {
                        showError("Failed to start test. Try Later.");
                    }
                }
                else {
                    showError("Failed to start test. Try Later.");
                }
            }

            @Override
            public void onFailure(Call<ExamCountResponse> call, Throwable t) {
                showError("Failed to start test. Try Later.");
            }
        });
    }

    private void showResponse(Response<ExamCountResponse> response) {
    }

    /**
     * Hides the progress row first so it does not keep showing behind the dialog; the greeting
     * uses the current user's name.
     */
    private void showError(String errmsg) {
        linProgress.setVisibility(View.INVISIBLE);

        // Show Error Message
        new FancyAlertDialog.Builder(this)
                .setTitle("Aptet")
                .setBackgroundColor(getResources().getColor(R.color.colorPrimary))  //Don't pass R.color.colorvalue
                .setMessage("Hai " + aptetobj.getCurrentUser().getNameOfUser() + "," + errmsg)
                .setPositiveBtnBackground(Color.parseColor("#FF4081"))  //Don't pass R.color.colorvalue
                .setPositiveBtnText("DISMISS")
                .setAnimation(Animation.POP)
                .isCancellable(true)
                .setIcon(R.drawable.ic_info, Icon.Visible)
                .OnPositiveClicked(new FancyAlertDialogListener() {
                    @Override
                    public void OnClick() {
                        // Pressing the positive button closes this screen and returns the user to
                        // the previous one.
                        finish();
                    }
                })
                .build();
    }

    /**
     * Runs only after the count update has returned log status 1.
     */
    private void startTest() {
        fetchQuestionsList();
    }
}

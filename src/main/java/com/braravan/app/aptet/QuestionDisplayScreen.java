/*
 * Runs a timed four-option quiz over a list of Question objects passed in the launching intent,
 * showing one question at a time and recording each visited question's outcome in an ExamHandler
 * list that runs parallel to the questions. Option taps colour the choices, lock the question and
 * reveal an info button whose description dialog pauses both timers. Prev/Next navigation and the
 * per-question clock drive the current position. questionExists decides whether a question already
 * has a handler or needs a new one. A whole-test clock, the back key or the submit button leads to
 * a confirmation dialog, whose SUBMIT button hands the handler list to ResultPage. On start, the
 * set's repetition count is reported to the server, and a non-zero count causes the options to be
 * shuffled.
 */
package com.braravan.app.aptet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braravan.app.aptet.api.ApiLinks;
import com.braravan.app.aptet.api.Responses.Data.ExamHandler;
import com.braravan.app.aptet.api.Responses.Data.Question;
import com.braravan.app.aptet.api.Responses.QuestionLogResponse;
import com.braravan.app.aptet.api.Responses.QuestionsResponse;
import com.braravan.app.aptet.api.service.AptetAPIService;
import com.braravan.app.aptet.components.FancyAlert.Animation;
import com.braravan.app.aptet.components.FancyAlert.FancyAlertDialog;
import com.braravan.app.aptet.components.FancyAlert.FancyAlertDialogListener;
import com.braravan.app.aptet.components.FancyAlert.Icon;
import com.braravan.app.aptet.components.TimerText.TimerTextView;
import com.braravan.app.aptet.components.headerdialog.HeaderDialog;
import com.braravan.app.aptet.utility.TextViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One activity instance holds the whole exam state in fields, so every listener and helper reads
 * and writes the same currentPosition, questions and currentHandler.
 */
public class QuestionDisplayScreen extends AppCompatActivity {
    TextView txtquestion;
    TextView optA;
    TextView optB;
    TextView optC;
    TextView optD;
    Button infoA;
    Button infoB;
    Button infoC;
    Button infoD;
    TextView txtCount;
    ImageButton btnNext;
    ImageButton btnPrev;
    /**
     * Index into questions of the displayed question. questionExists can also overwrite it with
     * the index of a matching handler.
     */
    int currentPosition;

    /**
     * Taken from the "setRepeat" extra, where 0 means the first attempt. It selects between insert
     * and update of the server count, and any value above zero makes the options shuffle.
     */
    private int repetitionCount;
    private int setId;

    /**
     * Holds the questions shown; the shuffle code writes the displayed option order back into
     * these objects, so later repaints compare against what is on screen.
     */
    ArrayList<Question> questions;
    /**
     * This runs parallel to questions and holds one ExamHandler per visited question, appended in
     * visit order. Option clicks write through currentHandler.get(currentPosition), so a handler
     * must already exist for the current position before an option can be tapped.
     */
    ArrayList<ExamHandler> currentHandler;

    /**
     * Static, so one Retrofit instance is shared by every instance of this activity. It is built
     * lazily by whichever network method runs first.
     */
    private static Retrofit retrofit;
    AptetAPIService aptetApiService;

    private int totalQuestions;
    /**
     * Whole-test length in minutes; processAnswers multiplies it by 60 and 1000 to get
     * milliseconds.
     */
    private int totalTime;
    private long timeToAdd;
    /**
     * Wall-clock milliseconds recorded when an info button is tapped; setNewEndTime measures the
     * pause from it.
     */
    private long pausedTime;

    /**
     * Per-question countdown, restarted each time a question is rendered.
     */
    TimerTextView txtClock;
    /**
     * Whole-test countdown; its end time is only set in processAnswers.
     */
    TimerTextView txtTime;

    int examCategory;
    String Name;
    /**
     * The application object, used here only to reach the current user for IDs and greeting names.
     */
    Aptet aptetObj;
    int ExamCount;

    boolean previous;
    boolean next;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the custom action bar and the findViewById calls below,
        // which look up views inside it.
        setContentView(R.layout.activity_test_screen);
        aptetObj = (Aptet)getApplication();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.lin_exam_actionbar);
        actionBar.setDisplayShowCustomEnabled(true);

        currentHandler =new ArrayList<>();

        // Each extra falls back to a default when absent. TotalQuestions defaults to 1, which
        // keeps the later totalTime / totalQuestions division from dividing by zero when the extra
        // is missing.
        examCategory = getIntent().getIntExtra("ExamCategory",1);
        totalQuestions = getIntent().getIntExtra("TotalQuestions",1);
        totalTime = getIntent().getIntExtra("TotalTime",1);
        Name= getIntent().getStringExtra("Name");
        ExamCount=getIntent().getIntExtra("ExamCount",1);
        repetitionCount=getIntent().getIntExtra("setRepeat",0);
        setId=getIntent().getIntExtra("setNumber",1);
        setActionbarView(actionBar);

        // The server count is one ahead of the received value. For example, setRepeat 0 inserts a
        // row with 1, and setRepeat 2 updates it to 3.
        if(repetitionCount == 0)
        {
            insertRepetitionCount(repetitionCount + 1, setId, examCategory);
        }
        else
        {
            updateRepetitionCount(repetitionCount + 1, setId, examCategory);
        }

        txtClock =(TimerTextView)findViewById(R.id.txtTimeRemaining);
        txtquestion = (TextView)findViewById(R.id.txtQuestion);
        txtCount = (TextView)findViewById(R.id.questionCount);
        txtTime = (TimerTextView)findViewById(R.id.txtTotalTime);

        optA =(TextView)findViewById(R.id.optionItemA);
        optB =(TextView)findViewById(R.id.optionItemB);
        optC =(TextView)findViewById(R.id.optionItemC);
        optD =(TextView)findViewById(R.id.optionItemD);

        infoA =(Button)findViewById(R.id.infobtnA);
        infoB =(Button)findViewById(R.id.infobtnB);
        infoC=(Button)findViewById(R.id.infobtnC);
        infoD =(Button) findViewById(R.id.infobtnD);

        // The info buttons stay hidden until an answer has been checked; showinfobutton reveals
        // the one next to the correct option.
        infoA.setVisibility(View.GONE);
        infoB.setVisibility(View.GONE);
        infoC.setVisibility(View.GONE);
        infoD.setVisibility(View.GONE);

        // displayQuestions resets the position to 0, renders the first question and appends its
        // handler, so index 0 of currentHandler exists before any option listener can fire.
        questions = (ArrayList<Question>)getIntent().
                getSerializableExtra("Questions");
        displayQuestions(questions);
        infoA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description dialog opens and the pause start is stamped; closing the dialog
                // calls setNewEndTime, which pushes both clocks forward by the time spent reading.
                showDescription(questions.get(currentPosition).getDescription());
                pausedTime = System.currentTimeMillis();
            }
        });

        infoB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    showDescription(questions.get(currentPosition).getDescription());
                pausedTime = System.currentTimeMillis();
            }
        });

        infoC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescription(questions.get(currentPosition).getDescription());
                pausedTime = System.currentTimeMillis();
            }
        });

        infoD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescription(questions.get(currentPosition).getDescription());
                pausedTime = System.currentTimeMillis();
            }
        });


        // checkSelection colours the options and sets the handler's right-answer flag. The other
        // three options are then made unclickable, and the handler is marked attended with the
        // uppercased option text, which the repaint path later matches against.
        optA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSelection(R.id.optionItemA,optA.getText().toString());
                optB.setClickable(false);
                optC.setClickable(false);
                optD.setClickable(false);
                currentHandler.get(currentPosition).setAttend(true);
                currentHandler.get(currentPosition).setSelectedAnswer(optA.getText().toString().toUpperCase());
            }
        });
        optB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSelection(R.id.optionItemB,optB.getText().toString());
                optA.setClickable(false);
                optC.setClickable(false);
                optD.setClickable(false);
                currentHandler.get(currentPosition).setAttend(true);
                currentHandler.get(currentPosition).setSelectedAnswer(optB.getText().toString().toUpperCase());
            }
        });
        optC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSelection(R.id.optionItemC,optC.getText().toString());
                optA.setClickable(false);
                optB.setClickable(false);
                optD.setClickable(false);
                currentHandler.get(currentPosition).setAttend(true);
                currentHandler.get(currentPosition).setSelectedAnswer(optC.getText().toString().toUpperCase());
            }
        });

        optD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSelection(R.id.optionItemD,optD.getText().toString());
                optA.setClickable(false);
                optB.setClickable(false);
                optC.setClickable(false);
                currentHandler.get(currentPosition).setAttend(true);
                currentHandler.get(currentPosition).setSelectedAnswer(optD.getText().toString().toUpperCase());
            }
        });

        // Both timer views are made non-interactive so they only display the countdown.
        txtTime.setEnabled(false);
        txtTime.setFocusable(false);
        txtClock.setEnabled(false);
        txtClock.setFocusable(false);

        btnNext =(ImageButton)findViewById(R.id.btnNext);
        btnPrev =(ImageButton)findViewById(R.id.btnPrev);

        txtTime.addTextChangedListener(new TextViewListener(){
            @Override
            protected void onTextChanged(String previous, String changed, String current, String existing) {
                // When the whole-test clock reaches zero, the same submit prompt as the action-bar
                // button appears; the exam does not end until SUBMIT is pressed.
                if(current.equals("00:00:00"))
                {
                    showMessage(getResources().getString(R.string.exitalert));
                }
            }
        });

        txtClock.addTextChangedListener(new TextViewListener(){
            @Override
            protected void onTextChanged(String previous, String changed, String current, String existing) {
                // When the per-question clock runs out, the exam advances automatically. On the
                // last question nothing happens, and the whole-test clock is left to end the exam.
                if(current.equals("00:00:00"))
                {
                    if(currentPosition < (questions.size()-1)){
                        nextQuestion();
                    }
                }
            }
        });


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These flags are only assigned here; navigation itself is done by nextQuestion
                // and previousQuestion.
                next = true;
                nextQuestion();
            }
        });
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previous = true;
                previousQuestion();
            }
        });
    }

    /**
     * Shows a one-button alert greeting the current user by name. DISMISS finishes the activity
     * without opening the result page.
     */
    private void showError(String message)
    {
        new FancyAlertDialog.Builder(this)
                .setTitle("Aptet")
                .setBackgroundColor(getResources().getColor(R.color.colorPrimary))  //Don't pass R.color.colorvalue
                .setMessage("Hai "+aptetObj.getCurrentUser().getNameOfUser()+","+message)
                .setPositiveBtnBackground(Color.parseColor("#FF4081"))  //Don't pass R.color.colorvalue
                .setPositiveBtnText("DISMISS")
                .setAnimation(Animation.POP)
                .isCancellable(true)
                .setIcon(R.drawable.ic_info, Icon.Visible)
                .OnPositiveClicked(new FancyAlertDialogListener() {
                    @Override
                    public void OnClick() {
                        finish();
                    }
                })
                .build();
    }
    /**
     * The confirmation used for every exit route. SUBMIT goes to showCompletion, and because the
     * dialog is cancellable, dismissing it returns the user to the running exam.
     */
    private void showMessage(String message)
    {
        new FancyAlertDialog.Builder(this)
                .setTitle("Aptet")
                .setBackgroundColor(getResources().getColor(R.color.colorPrimary))
                .setMessage("Hai "+aptetObj.getCurrentUser().getNameOfUser()+","+message)
                .setPositiveBtnBackground(Color.parseColor("#FF4081"))  //Don't pass R.color.colorvalue
                .setPositiveBtnText("SUBMIT")
                .setAnimation(Animation.POP)
                .isCancellable(true)
                .setIcon(R.drawable.ic_info, Icon.Visible)
                .OnPositiveClicked(new FancyAlertDialogListener() {
                    @Override
                    public void OnClick() {
                        showCompletion();
                    }
                })
                .build();
    }
    /**
     * Wires the custom action bar inflated in onCreate: the title shows the exam name, back goes
     * through onBackPressed and submit shows the exit prompt, so both routes reach the same
     * confirmation.
     */
    private void setActionbarView(ActionBar actionBar)
    {
        View actionView = actionBar.getCustomView();
        TextView txtTitle=(TextView)actionView.findViewById(R.id.title);
        ImageButton imgBack = (ImageButton)actionView.findViewById(R.id.imgback);
        Button btnSubmit = (Button)actionView.findViewById(R.id.btnsubmit);
        txtTitle.setText(Name);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage(getResources().getString(R.string.exitalert));
            }
        });
    }

    /**
     * super is never called, so the system back key cannot leave the exam directly; leaving
     * happens only through SUBMIT in the dialog.
     */
    @Override
    public void onBackPressed() {
                showMessage(getResources().getString(R.string.exitalert));
            }


    /**
     * Shows a question's description in a header dialog. Only its Close button calls
     * setNewEndTime, and that is what gives back the paused time to both timers.
     */
    private void showDescription(String Description) {
                new HeaderDialog(this)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setElevation(false)
                        .setIcon(getResources().getDrawable(R.drawable.ic_info))
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(Description)
                        .justifyContent(true)
                        .setTitleColor(getResources().getColor(R.color.white))
                        .setIconColor(getResources().getColor(R.color.white))
                        .setTitleGravity(Gravity.CENTER_HORIZONTAL)
                        .setMessageGravity(Gravity.CENTER_HORIZONTAL)
                        .setTitleMultiline(false)
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setNewEndTime();

                            }
                        })
                        .show();
            }

    // Extends both timers by the time spent reading the description
    private void setNewEndTime()
    {
        // Example: if pausedTime was stamped and Close is pressed 30 seconds later, both end times
        // move forward by 30000 ms, so neither countdown loses the reading time.
        txtClock.setEndTime(txtClock.getEndTime()+(System.currentTimeMillis()- pausedTime));
        txtTime.setEndTime(txtTime.getEndTime()+(System.currentTimeMillis()- pausedTime));
    }

    /**
     * Passes the handler list to ResultPage together with the exam metadata. Handlers exist only
     * for questions that were rendered, so the list can be shorter than TotalQuestions if the user
     * submits early. finish() stops back navigation from reaching the finished exam.
     */
    private void showCompletion() {

                    Intent intResultPage = new Intent(this,ResultPage.class);
                    intResultPage.putExtra("examdata",currentHandler);
                    intResultPage.putExtra("ExamCategory",examCategory);
                    intResultPage.putExtra("TotalQuestions",totalQuestions);
                    intResultPage.putExtra("TotalTime",totalTime);
                    intResultPage.putExtra("Name",Name);
                    startActivity(intResultPage);
                    finish();
            }
    /**
     * Restores the neutral drawable on all four options and unlocks them. It must run before a new
     * question is rendered, or the previous question's colours and locks would carry over.
     */
    private void resetBackground()
    {
        optA.setBackgroundResource(R.drawable.option_item_selector);
        optB.setBackgroundResource(R.drawable.option_item_selector);
        optC.setBackgroundResource(R.drawable.option_item_selector);
        optD.setBackgroundResource(R.drawable.option_item_selector);
        optA.setClickable(true);
        optB.setClickable(true);
        optC.setClickable(true);
        optD.setClickable(true);
    }

    /**
     * Handles a fresh tap: the chosen text and the correct answer are compared after trimming and
     * uppercasing. A match turns the tapped option green, shows its info button and records a
     * right answer. A miss turns it red, records a wrong answer and scans all four options for the
     * correct one to turn green. Example: correct answer "Paris" and tapped "london" gives a red
     * tapped option and a green one on the option whose text is "paris", "PARIS" or similar.
     */
    private void checkSelection(int id, String answerSelected)
    {
        if(answerSelected.toUpperCase().trim().equals(questions.get(currentPosition).getCorrectans().toUpperCase().trim())) {
            TextView mTextView = (TextView) findViewById(id);
            mTextView.setBackgroundResource(R.drawable.option_button_bg_selector);
            showinfobutton(id);
            currentHandler.get(currentPosition).setRightanswer(true);
        }
        else
        {
            currentHandler.get(currentPosition).setRightanswer(false);
            TextView mTextView = (TextView)findViewById(id);
            mTextView.setBackgroundResource(R.drawable.option_button_bg_error);
            // Each correct-option check calls showinfobutton, which hides the other three, so if
            // several options matched, the last match's info button would be the one left visible.
            if(optA.getText().toString().trim().toUpperCase().equals(questions.get(currentPosition).getCorrectans().toUpperCase().trim())) {
                optA.setBackgroundResource(R.drawable.option_button_bg_selector);
                showinfobutton(R.id.optionItemA);
            }
            if(optB.getText().toString().trim().toUpperCase().equals(questions.get(currentPosition).getCorrectans().toUpperCase().trim())) {
                optB.setBackgroundResource(R.drawable.option_button_bg_selector);
                showinfobutton(R.id.optionItemB);
            }
            if(optC.getText().toString().trim().toUpperCase().equals(questions.get(currentPosition).getCorrectans().toUpperCase().trim())) {
                optC.setBackgroundResource(R.drawable.option_button_bg_selector);
                showinfobutton(R.id.optionItemC);
            }
            if(optD.getText().toString().trim().toUpperCase().equals(questions.get(currentPosition).getCorrectans().toUpperCase().trim())) {
                optD.setBackgroundResource(R.drawable.option_button_bg_selector);
                showinfobutton(R.id.optionItemD);
            }
        }
    }
    /**
     * This repaints a question the user has already answered. selectedAnswer is the uppercased
     * option text stored at tap time, not a letter. The correct option is highlighted afterwards
     * regardless of isRight, so the right answer is always shown green.
     */
    private void checkSelection(String selectedAnswer,boolean isRight)
    {
        // Matching is by text rather than position, so the stored answer finds its option even
        // after a revisit has reshuffled the order; "NA" matches no option, and only the correct
        // option gets coloured.
        if(selectedAnswer.toUpperCase().trim().equals(optA.getText().toString().toUpperCase()))
        {
            if(isRight){
                optA.setBackgroundResource(R.drawable.option_button_bg_selector);
                showinfobutton(R.id.optionItemA);
            }else {
                optA.setBackgroundResource(R.drawable.option_button_bg_error);
            }
        }
        else if(selectedAnswer.toUpperCase().trim().equals(optB.getText().toString().toUpperCase()))
        {
            if(isRight) {
                optB.setBackgroundResource(R.drawable.option_button_bg_selector);
                showinfobutton(R.id.optionItemB);
            }else {
                optB.setBackgroundResource(R.drawable.option_button_bg_error);
            }
        }
        else if(selectedAnswer.toUpperCase().trim().equals(optC.getText().toString().toUpperCase()))
        {
            if(isRight) {
                optC.setBackgroundResource(R.drawable.option_button_bg_selector);
                showinfobutton(R.id.optionItemC);
            }else {
                optC.setBackgroundResource(R.drawable.option_button_bg_error);
            }
        }
        else if(selectedAnswer.toUpperCase().trim().equals(optD.getText().toString().toUpperCase()))
        {
            if(isRight) {
                optD.setBackgroundResource(R.drawable.option_button_bg_selector);
                showinfobutton(R.id.optionItemD);
            }else {
                optD.setBackgroundResource(R.drawable.option_button_bg_error);
            }
        }
        // This final pass repeats the correct-answer scan from the tap path, so a repainted
        // question looks the same as it did right after the tap.
        if(optA.getText().toString().trim().toUpperCase().equals(questions.get(currentPosition).getCorrectans().toUpperCase().trim())) {
            optA.setBackgroundResource(R.drawable.option_button_bg_selector);
            showinfobutton(R.id.optionItemA);
        }
        if(optB.getText().toString().trim().toUpperCase().equals(questions.get(currentPosition).getCorrectans().toUpperCase().trim())) {
            optB.setBackgroundResource(R.drawable.option_button_bg_selector);
            showinfobutton(R.id.optionItemB);
        }
        if(optC.getText().toString().trim().toUpperCase().equals(questions.get(currentPosition).getCorrectans().toUpperCase().trim())) {
            optC.setBackgroundResource(R.drawable.option_button_bg_selector);
            showinfobutton(R.id.optionItemC);
        }
        if(optD.getText().toString().trim().toUpperCase().equals(questions.get(currentPosition).getCorrectans().toUpperCase().trim())) {
            optD.setBackgroundResource(R.drawable.option_button_bg_selector);
            showinfobutton(R.id.optionItemD);
        }
    }

    /**
     * Makes exactly one info button visible, the one beside the given option, and hides the rest.
     * An id that is not one of the four options leaves all visibility unchanged.
     */
    private void showinfobutton(int id)
    {
       switch(id)
       {
           case R.id.optionItemA :
               infoA.setVisibility(View.VISIBLE);
               infoB.setVisibility(View.GONE);
               infoC.setVisibility(View.GONE);
               infoD.setVisibility(View.GONE);
               break;
           case R.id.optionItemB:
               infoA.setVisibility(View.GONE);
               infoB.setVisibility(View.VISIBLE);
               infoC.setVisibility(View.GONE);
               infoD.setVisibility(View.GONE);
               break;
           case R.id.optionItemC:
               infoA.setVisibility(View.GONE);
               infoB.setVisibility(View.GONE);
               infoC.setVisibility(View.VISIBLE);
               infoD.setVisibility(View.GONE);
               break;
           case R.id.optionItemD:
               infoA.setVisibility(View.GONE);
               infoB.setVisibility(View.GONE);
               infoC.setVisibility(View.GONE);
               infoD.setVisibility(View.VISIBLE);
               break;
       }
    }

    /**
     * The logging client is built on every call but is only used if the shared retrofit is still
     * null. ExamCount above 1 selects the full question endpoint and anything else the demo
     * endpoint. A successful, error-free body replaces the question list through displayQuestions.
     * Only the full path shows a server error message, and network failures are ignored in both.
     */
    private void fetchQuestionsList()
    {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(logging);

        if (retrofit == null) {
            retrofit = new Retrofit.Builder().
                    baseUrl(ApiLinks.base_url).
                    client(httpClient.build()).
                    addConverterFactory(GsonConverterFactory.create()).
                    build();
        }
        aptetApiService = retrofit.create(AptetAPIService.class);

        if(ExamCount > 1) {
            Call<QuestionsResponse> fetch = aptetApiService.fetchQuestions(aptetObj.getCurrentUser().getUserID(),examCategory, aptetObj.getCurrentUser().getIsDummy());
            fetch.enqueue(new Callback<QuestionsResponse>() {
                @Override
                public void onResponse(Call<QuestionsResponse> call, Response<QuestionsResponse> response) {
                    if(response.isSuccessful())
                    {
                        if(!response.body().getError())
                        {
                            displayQuestions(response.body().getQuestions());
                        }else {
                            showError(response.body().getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<QuestionsResponse> call, Throwable t) {

                }
            });
        }else {
            Call<QuestionsResponse> fetch = aptetApiService.fetchDemoQuestions(aptetObj.getCurrentUser().getUserID(),examCategory, aptetObj.getCurrentUser().getIsDummy());
            fetch.enqueue(new Callback<QuestionsResponse>() {
                @Override
                public void onResponse(Call<QuestionsResponse> call, Response<QuestionsResponse> response) {
                    if(response.isSuccessful())
                    {
                        if(!response.body().getError())
                        {
                            displayQuestions(response.body().getQuestions());
                        }
                    }
                }

                @Override
                public void onFailure(Call<QuestionsResponse> call, Throwable t) {

                }
            });
        }
    }

    /**
     * The list must be an ArrayList or the cast throws. An empty list leaves the screen
     * unrendered, with no handler created and no timers started.
     */
    private void displayQuestions(List<Question> ques) {
        currentPosition=0;

        questions = (ArrayList<Question>) ques;
        if(!questions.isEmpty()) {
            processAnswers();

        }
    }

    /**
     * Renders the question at currentPosition, which displayQuestions has just set to 0. It starts
     * both timers and appends a fresh, unattended handler with "NA" as the selected answer.
     */
    private void processAnswers()
    {
        Question currentQuestion =questions.get(currentPosition);
         txtquestion.setText(currentQuestion.getQuestion());
        ExamHandler handler = new ExamHandler();
        handler.setAttend(false);
        handler.setSelectedAnswer("NA");
        handler.setRightanswer(false);
        handler.setTimeTofinish(0);
        handler.setQuestionid(currentQuestion.getId());
        handler.setShuffled(false);
        ArrayList<String> answers = new ArrayList<>();
        answers.add(currentQuestion.getOptA());
        answers.add(currentQuestion.getOptB());
        answers.add(currentQuestion.getOptC());
        answers.add(currentQuestion.getOptD());

        // Options are shuffled when the set is being repeated
        if(repetitionCount>0) {
            // repetitionCount is the value received from the intent, before the increment sent to
            // the server. So the first attempt keeps the original option order and every repeat is
            // shuffled.
            Collections.shuffle(answers);
            // Writing the shuffled order back into the Question keeps its option fields equal to
            // what is on screen; processPrevious redisplays these fields and the correct-answer
            // scans read the views, so both stay consistent.
            questions.get(currentPosition).setOptA(answers.get(0));
            questions.get(currentPosition).setOptB(answers.get(1));
            questions.get(currentPosition).setOptC(answers.get(2));
            questions.get(currentPosition).setOptD(answers.get(3));
            handler.setShuffled(true);

        }
                    optA.setText(answers.get(0));
                    optB.setText(answers.get(1));
                    optC.setText(answers.get(2));
                    optD.setText(answers.get(3));
                    txtCount.setText((currentPosition + 1 + "/" + questions.size()));
                    long totalTest;
                    // Example: totalTime 30 gives an end time 1,800,000 ms from now. This is the
                    // only place the whole-test clock is set, so navigation never restarts it.
                    totalTest = System.currentTimeMillis() + (totalTime * 60) * 1000;
                    txtTime.setEndTime(totalTest);
                    // Integer division, floored at one minute. For example, 60 minutes over 20
                    // questions gives 3 minutes (180,000 ms), while 30 minutes over 50 questions
                    // gives 0, which becomes 1 minute.
                    long each = totalTime / totalQuestions;
                    if(each==0){
                        each=1;
                    }
                    long eachExam = System.currentTimeMillis() + (each * 60)*1000;
                    txtClock.setEndTime(eachExam);

                    // This is appended last, so the first handler sits at index 0, matching
                    // currentPosition 0.
                    currentHandler.add(handler);

    }

    /**
     * Sends the user ID, set, repetition number and category to the insert endpoint. The call is
     * fire-and-forget: both the response and any failure are ignored, and the exam proceeds either
     * way.
     */
    private void insertRepetitionCount(int Repetition,int SetId,int ExamCategory)
    {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(logging);

        if (retrofit == null) {
            retrofit = new Retrofit.Builder().
                    baseUrl(ApiLinks.base_url).
                    client(httpClient.build()).
                    addConverterFactory(GsonConverterFactory.create()).
                    build();
        }
        aptetApiService = retrofit.create(AptetAPIService.class);
        Call<QuestionLogResponse> fetch = aptetApiService.insertRepetition(aptetObj.getCurrentUser().getUserID(),SetId,Repetition,ExamCategory);
        fetch.enqueue(new Callback<QuestionLogResponse>() {
            @Override
            public void onResponse(Call<QuestionLogResponse> call, Response<QuestionLogResponse> response) {
            }

            @Override
            public void onFailure(Call<QuestionLogResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Same request shape as insertRepetitionCount but on the update endpoint. The category sent is
     * the examCategory field rather than the parameter; the only caller shown passes that same
     * field, so the two agree.
     */
    private void updateRepetitionCount(int Repetition,int SetId,int ExamCategory)
    {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(logging);

        if (retrofit == null) {
            retrofit = new Retrofit.Builder().
                    baseUrl(ApiLinks.base_url).
                    client(httpClient.build()).
                    addConverterFactory(GsonConverterFactory.create()).
                    build();
        }
        aptetApiService = retrofit.create(AptetAPIService.class);
        Call<QuestionLogResponse> fetch = aptetApiService.updateRepetition(aptetObj.getCurrentUser().getUserID(),SetId,Repetition,examCategory);
        fetch.enqueue(new Callback<QuestionLogResponse>() {
            @Override
            public void onResponse(Call<QuestionLogResponse> call, Response<QuestionLogResponse> response) {
            }

            @Override
            public void onFailure(Call<QuestionLogResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Moves back one question. Below zero it clamps to 0, disables Prev and returns without
     * re-rendering. For example, Prev on the first question leaves it displayed with Prev
     * disabled.
     */
    private void previousQuestion()
    {
        currentPosition--;
        if (currentPosition < 0) {
            currentPosition = 0;
            btnPrev.setEnabled(false);
            btnNext.setEnabled(true);
            return;
        }
        else if (currentPosition >= (questions.size() - 1)) {
            btnPrev.setEnabled(true);
            btnNext.setEnabled(false);
        }
        else {
            btnPrev.setEnabled(true);
            btnNext.setEnabled(true);
        }
        // Clearing colours, locks and info buttons first lets processPrevious repaint only what
        // the stored handler records.
        resetBackground();
        infoA.setVisibility(View.GONE);
        infoB.setVisibility(View.GONE);
        infoC.setVisibility(View.GONE);
        infoD.setVisibility(View.GONE);
        processPrevious();
    }

    /**
     * Redisplays the question's stored option order without reshuffling, so a revisit shows the
     * order last written back. The per-question clock restarts with the full allowance, so earlier
     * time on this question is not carried over.
     */
    private void processPrevious()
    {
        Question currentQuestion =questions.get(currentPosition);
        txtquestion.setText(currentQuestion.getQuestion());
        ArrayList<String> answers = new ArrayList<>();
        answers.add(currentQuestion.getOptA());
        answers.add(currentQuestion.getOptB());
        answers.add(currentQuestion.getOptC());
        answers.add(currentQuestion.getOptD());

        optA.setText(answers.get(0));
        optB.setText(answers.get(1));
        optC.setText(answers.get(2));
        optD.setText(answers.get(3));
        txtCount.setText((currentPosition + 1 + "/" + questions.size()));
        long each = totalTime / totalQuestions;
        if(each==0){
            each=1;
        }
        long eachExam = System.currentTimeMillis() + (each * 60)*1000;
        txtClock.setEndTime(eachExam);


        // questionExists may move currentPosition to the handler's index before the handler is
        // read. An attended question is locked and repainted, and an unattended one stays open for
        // answering.
        if(questionExists(currentQuestion.getId())) {
            ExamHandler handler = currentHandler.get(currentPosition);

            if (handler.isAttend()){
                optA.setClickable(false);
                optB.setClickable(false);
                optC.setClickable(false);
                optD.setClickable(false);
                checkSelection(handler.getSelectedAnswer(),handler.isRightanswer());
            }
        }else {
            // A handler is appended only when this question ID has none yet.
            ExamHandler handler = new ExamHandler();
            handler.setQuestionid(currentQuestion.getId());
            handler.setTimeTofinish(0);
            handler.setQuestionid(currentQuestion.getId());
            handler.setShuffled(false);
            handler.setSelectedAnswer("NA");
            handler.setAttend(false);
            handler.setRightanswer(false);
            currentHandler.add(handler);
        }
    }

    private void nextQuestion()
    {
        // Moves forward one question. The branches below set the button states before rendering,
        // with Next disabled on the last index.
        currentPosition++;
        if (currentPosition <= 0) {
            btnPrev.setEnabled(false);
            btnNext.setEnabled(true);
            return;
        }
        // On stepping past the last question (Next is enabled at the start, even for a single
        // question) this returns without rendering, so the current question stays with Next
        // disabled.
        else if (currentPosition > (questions.size() - 1)) {
            currentPosition = questions.size() - 1;
            btnNext.setEnabled(false);
            return;
        }
        else if (currentPosition >= (questions.size() - 1)) {
            btnPrev.setEnabled(true);
            btnNext.setEnabled(false);
        }
        else {
            btnPrev.setEnabled(true);
            btnNext.setEnabled(true);
        }
        // Visual state is cleared before processNext renders, so only the target question's stored
        // answer is repainted.
        resetBackground();
        infoA.setVisibility(View.GONE);
        infoB.setVisibility(View.GONE);
        infoC.setVisibility(View.GONE);
        infoD.setVisibility(View.GONE);
        processNext();
    }

    /**
     * Reuses the question's handler when one exists, or appends a new unattended one. It then
     * renders the options, restarts the per-question clock and repaints a previously answered
     * question.
     */
    private void processNext()
    {
        Question currentQuestion =questions.get(currentPosition);
        txtquestion.setText(currentQuestion.getQuestion());
        ExamHandler handler;
        if(questionExists(currentQuestion.getId())) {
            handler = currentHandler.get(currentPosition);
            } else {
            handler = new ExamHandler();
            handler.setQuestionid(currentQuestion.getId());
            handler.setTimeTofinish(0);
            handler.setQuestionid(currentQuestion.getId());
            handler.setShuffled(false);
            handler.setSelectedAnswer("NA");
            handler.setAttend(false);
            handler.setRightanswer(false);
            currentHandler.add(handler);
        }

        ArrayList<String> answers = new ArrayList<>();
        answers.add(currentQuestion.getOptA());
        answers.add(currentQuestion.getOptB());
        answers.add(currentQuestion.getOptC());
        answers.add(currentQuestion.getOptD());

        // The shuffle runs on every forward visit of a repeated set, revisits included. The
        // write-back keeps the Question fields equal to the new on-screen order, which the
        // text-based repaint and the correct-answer scan rely on.
        if(repetitionCount>0) {
            Collections.shuffle(answers);
            questions.get(currentPosition).setOptA(answers.get(0));
            questions.get(currentPosition).setOptB(answers.get(1));
            questions.get(currentPosition).setOptC(answers.get(2));
            questions.get(currentPosition).setOptD(answers.get(3));
            handler.setShuffled(true);

        }

        optA.setText(answers.get(0));
        optB.setText(answers.get(1));
        optC.setText(answers.get(2));
        optD.setText(answers.get(3));
        txtCount.setText((currentPosition + 1 + "/" + questions.size()));

        long each = totalTime / totalQuestions;
        if(each==0){
            each=1;
        }
        long eachExam = System.currentTimeMillis() + (each * 60) * 1000;
        txtClock.setEndTime(eachExam);

        // Locking all four options stops an answered question from being answered again after
        // navigation; checkSelection then finds the stored choice by its text.
        if (handler.isAttend()) {
            optA.setClickable(false);
            optB.setClickable(false);
            optC.setClickable(false);
            optD.setClickable(false);
            checkSelection(handler.getSelectedAnswer(), handler.isRightanswer());
        }
    }

    // Also moves currentPosition to the index of the matching handler
    private boolean questionExists(int questionId)
    {
            // Linear scan of the handlers by question ID, stopping at the first match. Example:
            // handlers for IDs 11, 12 and 13 and a lookup of 12 sets currentPosition to 1 and
            // returns true. With no match, currentPosition is left unchanged and false is
            // returned.
            boolean result = false;
            for (int i=0;i<currentHandler.size();i++){
            if(currentHandler.get(i).getQuestionid() == questionId){
                currentPosition=i;
                result=true;
                break;
            }
        }
        return result;
    }
}

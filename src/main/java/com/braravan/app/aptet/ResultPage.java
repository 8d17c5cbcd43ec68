/*
 * Shows the score of a finished exam from the per-question records passed in the launching intent.
 * onCreate reads the records, the exam category, the question count and a title name from the
 * extras, and takes the full marks and the penalty per wrong answer from the category.
 * processHandler then counts attended, right, wrong and skipped questions, computes the rounded
 * mark and fills the text views. The greeting shows the name of the current user held by the
 * application object.
 */
package com.braravan.app.aptet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.braravan.app.aptet.api.Responses.Data.ExamHandler;

import java.util.ArrayList;

public class ResultPage extends AppCompatActivity {
    ArrayList<ExamHandler> currentHandler;
    Aptet aptetObj;
    TextView txtGreetings;
    Button result;
    int currentPosition;
    String Name;
    /**
     * The counters start at zero as instance fields and processHandler adds to them once, from
     * onCreate.
     */
    int attended,examCategory,totalmarks;
    TextView txtcorrect,txtincorrect,txtskipped;
    int skippedanswers,wronganswercount,rightanswercount;
    double negative;
    /**
     * cumulativeresponsetime is the sum of getTimeTofinish over the attended questions.
     */
    long averageresponsetime,cumulativeresponsetime;
    private int totalQuestions;
    private int totalTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultpage);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        aptetObj= (Aptet) getApplication();
        // The "examdata" extra must be present and must hold an ArrayList of ExamHandler, since
        // processHandler walks it.
        currentHandler= (ArrayList<ExamHandler>) getIntent().getSerializableExtra("examdata");
        // Missing extras default to 1. Category 1 gives 200 marks with 0.66 off per wrong answer,
        // and category 2 gives 100 marks with 0.33 off.
        examCategory=getIntent().getIntExtra("ExamCategory",1);
        totalQuestions=getIntent().getIntExtra("TotalQuestions",1);
        totalTime=getIntent().getIntExtra("TotalTime",1);
        Name=getIntent().getStringExtra("Name");
        actionbar.setTitle(Name+" - HIGHLIGHTS");
        // Any other category leaves totalmarks at 0 and no penalty, so the score shows as "0.0/0".
        if(examCategory==1){
            totalmarks=200;
            negative=0.66;
        }
        else if(examCategory==2){
            totalmarks=100;
            negative=0.33;
        }
        txtGreetings= (TextView) findViewById(R.id.txtgreetings);
        txtcorrect= (TextView) findViewById(R.id.txtcorrect);
        txtincorrect=(TextView) findViewById(R.id.txtincorrect);
        txtskipped=(TextView) findViewById(R.id.txtunanswered);
        txtGreetings.setText(aptetObj.getCurrentUser().getNameOfUser());
        result= (Button) findViewById(R.id.btnresult);
        processHandler();
    }

    /**
     * Each record counts either as attended, and then as right or wrong with its time added, or as
     * skipped. Right, wrong and skipped therefore add up to the list size.
     */
    private void processHandler() {
        for(int i=0;i<currentHandler.size();i++){
            ExamHandler examHandler= currentHandler.get(i);
            if (examHandler.isAttend()){
                attended++;
                if(examHandler.isRightanswer()){
                    rightanswercount++;
                }
                else{
                    wronganswercount++;
                }

                cumulativeresponsetime=cumulativeresponsetime+ examHandler.getTimeTofinish();
            }
            else{
                skippedanswers++;
            }
        }
        // Each right answer earns totalmarks/totalQuestions, a fraction where the marks are not a
        // multiple of the questions. With 200 marks and 150 questions, 120 right and 20 wrong give
        // 120*1.333 - 20*0.66 = 146.8.
        double marks=(rightanswercount*((double) totalmarks/totalQuestions))-(wronganswercount*negative);
        // Rounds to the nearest whole mark but keeps it a double, so 146.8 is displayed as
        // "147.0/200".
        marks=Math.round(marks);
        result.setText(marks+"/"+totalmarks);
        txtcorrect.setText(rightanswercount+" : Correct");
        txtincorrect.setText(wronganswercount+" : InCorrect");
        txtskipped.setText(skippedanswers+" : UnAttended");

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
}

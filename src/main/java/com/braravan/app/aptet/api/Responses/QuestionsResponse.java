package com.braravan.app.aptet.api.Responses;

import com.braravan.app.aptet.api.Responses.Data.Question;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of fetchQuestions and fetchDemoQuestions: one question set, its id and how many times this user
 * has taken it before. The list is an ArrayList so that it can travel as an Intent extra.
 */
public class QuestionsResponse {
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("questions")
    @Expose
    private ArrayList<Question> questions;
    @SerializedName("repetitionCount")
    @Expose
    private Integer repetitionCount;
    @SerializedName("questionSet")
    @Expose
    private Integer questionSet;

    public Boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public Integer getRepetitionCount() {
        return repetitionCount;
    }

    public Integer getQuestionSet() {
        return questionSet;
    }
}

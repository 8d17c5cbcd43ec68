/*
 * A Gson model of one multiple-choice question, with four options, the correct answer and an
 * explanation. Only the four options have setters, so code can reorder them in place while the id,
 * question text, correctans and description stay as the server sent them.
 */
package com.braravan.app.aptet.api.Responses.Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One multiple-choice question. correctans holds the text of the right option, so it stays right
 * when the options are shuffled. Serializable so that a set travels as an Intent extra.
 */
public class Question implements Serializable {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("optA")
    @Expose
    private String optA;
    @SerializedName("optB")
    @Expose
    private String optB;
    @SerializedName("optC")
    @Expose
    private String optC;
    @SerializedName("optD")
    @Expose
    private String optD;
    @SerializedName("correctans")
    @Expose
    private String correctans;
    @SerializedName("description")
    @Expose
    private String description;

    public Integer getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getOptA() {
        return optA;
    }

    /**
     * Because correctans is text, swapping optA and optC, for example, leaves the answer pointing
     * at the same text, which now sits under C.
     */
    public void setOptA(String optA) {
        this.optA = optA;
    }

    public String getOptB() {
        return optB;
    }

    public void setOptB(String optB) {
        this.optB = optB;
    }

    public String getOptC() {
        return optC;
    }

    public void setOptC(String optC) {
        this.optC = optC;
    }

    public String getOptD() {
        return optD;
    }

    public void setOptD(String optD) {
        this.optD = optD;
    }

    public String getCorrectans() {
        return correctans;
    }

    public String getDescription() {
        return description;
    }
}

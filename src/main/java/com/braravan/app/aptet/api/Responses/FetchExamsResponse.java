/*
 * The Gson reply holding an error flag and a list of Exam records; each field stays null when it
 * is missing from the JSON.
 */
package com.braravan.app.aptet.api.Responses;

import com.braravan.app.aptet.api.Responses.Data.Exam;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FetchExamsResponse {
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("exams")
    @Expose
    private List<Exam> exams;

    public Boolean getError() {
        return error;
    }

    public List<Exam> getExams() {
        return exams;
    }
}

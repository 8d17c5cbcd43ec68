/*
 * Gson holder for the replies to insertRepetition and updateRepetition in AptetAPIService.
 * logstatus is an Integer that may be null. repetitionCount is kept as a String, unlike the int
 * under the same key in QuestionCheckResponse, so numeric use needs parsing.
 */
package com.braravan.app.aptet.api.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionLogResponse {
    @SerializedName("logstatus")
    @Expose
    private Integer logstatus;
    @SerializedName("repetitionCount")
    @Expose
    private String repetitionCount;

    public Integer getLogstatus() {
        return logstatus;
    }

    public void setLogstatus(Integer logstatus) {
        this.logstatus = logstatus;
    }

    public String getRepetitionCount() {
        return repetitionCount;
    }

    public void setRepetitionCount(String repetitionCount) {
        this.repetitionCount = repetitionCount;
    }
}

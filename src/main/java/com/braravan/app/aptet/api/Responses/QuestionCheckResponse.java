/*
 * Gson holder for the reply to checkRepetition in AptetAPIService. Both fields are primitive ints,
 * so keys absent from the JSON leave them at 0 rather than null.
 */
package com.braravan.app.aptet.api.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionCheckResponse {
    @SerializedName("logstatus")
    @Expose
    private int logstatus;
    @SerializedName("repetitionCount")
    @Expose
    private int repetitionCount;

    public int getLogstatus() {
        return logstatus;
    }

    public void setLogstatus(int logstatus) {
        this.logstatus = logstatus;
    }

    public int getRepetitionCount() {
        return repetitionCount;
    }

    public void setRepetitionCount(int repetitionCount) {
        this.repetitionCount = repetitionCount;
    }
}

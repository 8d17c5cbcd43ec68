/*
 * Gson holder for the single logstatus number in the reply to AptetAPIService's updateCount call;
 * the value stays null if the key is absent.
 */
package com.braravan.app.aptet.api.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExamCountResponse {
    @SerializedName("logstatus")
    @Expose
    private Integer logstatus;

    public Integer getLogstatus() {
        return logstatus;
    }

    public void setLogstatus(Integer logstatus) {
        this.logstatus = logstatus;
    }
}

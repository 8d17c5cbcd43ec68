package com.braravan.app.aptet.api.Responses.Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the SMS gateway: success is 1 when the message was accepted.
 */
public class SMSResponse {
    @SerializedName("success")
    @Expose
    private Integer success;

    public Integer getSuccess() {
        return success;
    }
}

package com.braravan.app.aptet.api.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of getReferalCode: the default reference code that is texted to a learner who asks for one.
 */
public class ReferalResponse {
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("defRefCode")
    @Expose
    private String defRefCode;

    public Boolean getError() {
        return error;
    }

    public String getDefRefCode() {
        return defRefCode;
    }
}

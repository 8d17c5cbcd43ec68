package com.braravan.app.aptet.api.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of getCount: how many tests the user has started so far.
 */
public class FetchExamCountResponse {
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("count")
    @Expose
    private Integer count;

    public Boolean getError() {
        return error;
    }

    public Integer getCount() {
        return count;
    }
}

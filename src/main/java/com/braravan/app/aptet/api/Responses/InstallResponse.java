/*
 * Gson holder for the reply to AptetAPIService's getInsCode call, carrying an error flag and an
 * inskey string.
 */
package com.braravan.app.aptet.api.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstallResponse {
    /**
     * A Boolean rather than a boolean, so a missing key gives null, and testing it directly in an
     * if throws.
     */
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("inskey")
    @Expose
    private String inskey;

    public Boolean getError() {
        return error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public String getInskey() {
        return inskey;
    }

    public void setInskey(String inskey) {
        this.inskey = inskey;
    }
}

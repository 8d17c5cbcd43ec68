/*
 * A reply that carries only an error flag; SubScriptionActivity treats a false flag on a
 * successful HTTP response as success.
 */
package com.braravan.app.aptet.api.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of changeVerificationStatus and changeSubscription.
 */
public class PhoneStatusResponse {
    @SerializedName("error")
    @Expose
    private Boolean error;

    public Boolean getError() {
        return error;
    }
}

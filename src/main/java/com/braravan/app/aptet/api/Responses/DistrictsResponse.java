package com.braravan.app.aptet.api.Responses;

import com.braravan.app.aptet.api.Responses.Data.District;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of fetchDistricts: every district, each with the code of its state.
 */
public class DistrictsResponse {
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("districts")
    @Expose
    private List<District> districts;

    public Boolean getError() {
        return error;
    }

    public List<District> getDistricts() {
        return districts;
    }
}

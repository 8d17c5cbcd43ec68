/*
 * A Gson model of one district from the fetchDistricts reply; statecode holds the id of a State,
 * which is how a district is matched to its state.
 */
package com.braravan.app.aptet.api.Responses.Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A district; statecode is the id of its state.
 */
public class District {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("districtname")
    @Expose
    private String districtname;
    @SerializedName("statecode")
    @Expose
    private Integer statecode;

    public Integer getId() {
        return id;
    }

    public String getDistrictname() {
        return districtname;
    }

    public Integer getStatecode() {
        return statecode;
    }
}

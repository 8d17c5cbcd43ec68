/*
 * A Gson model of one state from the fetchStates reply; its id is the value a District carries as
 * statecode.
 */
package com.braravan.app.aptet.api.Responses.Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class State {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("statename")
    @Expose
    private String statename;

    public Integer getId() {
        return id;
    }

    public String getStatename() {
        return statename;
    }
}

/*
 * The Gson reply of fetchStates: an error flag and the list of states, whose ids match
 * District.statecode. Either field is null when absent from the JSON.
 */
package com.braravan.app.aptet.api.Responses;

import com.braravan.app.aptet.api.Responses.Data.State;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FetchStatesResponse {
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("states")
    @Expose
    private List<State> states;

    public Boolean getError() {
        return error;
    }

    public List<State> getStates() {
        return states;
    }
}

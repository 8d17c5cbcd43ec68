package com.braravan.app.aptet.api.Responses;

import com.braravan.app.aptet.api.Responses.Data.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of createUser, verifyUserLogin and verifyExecutive: the user record in a one-element list.
 */
public class MobileEntryResponse {
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("user")
    @Expose
    private List<User> user;

    public Boolean getError() {
        return error;
    }

    public List<User> getUser() {
        return user;
    }
}

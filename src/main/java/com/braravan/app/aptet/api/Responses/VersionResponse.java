package com.braravan.app.aptet.api.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of getVersionCode: the newest version code of the app on the server.
 */
public class VersionResponse {
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("versioncode")
    @Expose
    private Integer versioncode;

    public Boolean getError() {
        return error;
    }

    public Integer getVersioncode() {
        return versioncode;
    }
}

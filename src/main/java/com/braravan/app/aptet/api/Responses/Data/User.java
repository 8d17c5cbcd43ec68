/*
 * Gson data holder for a user record returned by the server. Each private field is filled from the
 * JSON key given in its SerializedName, and the accessors read and write the fields directly with
 * no validation. Strings such as dob, mobile and email are stored exactly as received, with no
 * parsing.
 */
package com.braravan.app.aptet.api.Responses.Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {

    /**
     * userID and the other Integer fields stay null when the server omits the key.
     * AptetAPIService's question and count calls take an int userId, so passing a null getter
     * result there unboxes it and throws NullPointerException.
     */
    @SerializedName("userID")
    @Expose
    private Integer userID;
    @SerializedName("apiKey")
    @Expose
    private String apiKey;
    @SerializedName("nameOfUser")
    @Expose
    private String nameOfUser;
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("referenceUser")
    @Expose
    private String referenceUser;
    /**
     * phoneVerification, subscription and isInfoCompleted are kept as Integer numbers; the class
     * attaches no meaning to their values.
     */
    @SerializedName("phoneVerification")
    @Expose
    private Integer phoneVerification;
    /**
     * The Java name roleId differs from the JSON key role_id, which SerializedName maps.
     */
    @SerializedName("role_id")
    @Expose
    private Integer roleId;
    @SerializedName("subscription")
    @Expose
    private Integer subscription;
    @SerializedName("isInfoCompleted")
    @Expose
    private Integer isInfoCompleted;
    /**
     * fetchQuestions and fetchDemoQuestions in AptetAPIService take an int isDummy field, so
     * supplying this Integer requires unboxing it, and it must be non-null.
     */
    @SerializedName("isDummy")
    @Expose
    private Integer isDummy;

    /**
     * Serialized under the same key, appInsKey, that verifyUserLogin sends as a form field, while
     * createUser sends the value under app_ins_key.
     */
    @SerializedName("appInsKey")
    @Expose
    private String appInsKey;

    public Integer getIsInfoCompleted() {
        return isInfoCompleted;
    }

    public void setIsInfoCompleted(Integer isInfoCompleted) {
        this.isInfoCompleted = isInfoCompleted;
    }


    public Integer getUserID() {
        return userID;
    }

    public void setUserID(Integer userID) {
        this.userID = userID;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getNameOfUser() {
        return nameOfUser;
    }

    public void setNameOfUser(String nameOfUser) {
        this.nameOfUser = nameOfUser;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getReferenceUser() {
        return referenceUser;
    }

    public void setReferenceUser(String referenceUser) {
        this.referenceUser = referenceUser;
    }

    public Integer getPhoneVerification() {
        return phoneVerification;
    }

    public void setPhoneVerification(Integer phoneVerification) {
        this.phoneVerification = phoneVerification;
    }

    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

    public Integer getSubscription() {
        return subscription;
    }

    public void setSubscription(Integer subscription) {
        this.subscription = subscription;
    }

    public Integer getIsDummy() {
        return isDummy;
    }

    public void setIsDummy(Integer isDummy) {
        this.isDummy = isDummy;
    }

    public String getAppInsKey() {
        return appInsKey;
    }

    public void setAppInsKey(String appInsKey) {
        this.appInsKey = appInsKey;
    }
}

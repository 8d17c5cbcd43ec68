/*
 * Retrofit interface declaring the app's HTTP calls. Each method returns a Call that runs only
 * when the caller executes or enqueues it. Relative paths such as v1/fetchStates resolve against
 * the base URL of the Retrofit instance that creates the service. Most endpoints are POST: those
 * with parameters send them as form-encoded fields, and the reply body is converted into the named
 * response class. sendReferenceRequest instead issues a GET to a full URL passed at call time.
 */
package com.braravan.app.aptet.api.service;

import com.braravan.app.aptet.api.Responses.Data.SMSResponse;
import com.braravan.app.aptet.api.Responses.DistrictsResponse;
import com.braravan.app.aptet.api.Responses.ExamCountResponse;
import com.braravan.app.aptet.api.Responses.FetchExamCountResponse;
import com.braravan.app.aptet.api.Responses.FetchExamsResponse;
import com.braravan.app.aptet.api.Responses.FetchStatesResponse;
import com.braravan.app.aptet.api.Responses.InstallResponse;
import com.braravan.app.aptet.api.Responses.MobileEntryResponse;
import com.braravan.app.aptet.api.Responses.PhoneStatusResponse;
import com.braravan.app.aptet.api.Responses.QuestionCheckResponse;
import com.braravan.app.aptet.api.Responses.QuestionLogResponse;
import com.braravan.app.aptet.api.Responses.QuestionsResponse;
import com.braravan.app.aptet.api.Responses.ReferalResponse;
import com.braravan.app.aptet.api.Responses.UserDataUpdateResponse;
import com.braravan.app.aptet.api.Responses.VersionResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AptetAPIService {
    /**
     * Form field names must match the server exactly and differ between methods: mobile here but
     * mobile_number in createUser, and appInsKey here but app_ins_key there.
     */
    @POST("v1/checkUserData")
    @FormUrlEncoded
    Call<MobileEntryResponse> verifyUserLogin(@Field("mobile") String number,@Field("appInsKey") String appInsKey);

    @POST("v1/getInsKey")
    Call<InstallResponse> getInsCode();

    @POST("v1/newUser")
    @FormUrlEncoded
    Call<MobileEntryResponse> createUser(@Field("mobile_number") String number, @Field("reference_code") String referenceCode, @Field("app_ins_key") String app_ins_key);

    @POST("v1/checkExecutiveLogIn")
    @FormUrlEncoded
    Call<MobileEntryResponse> verifyExecutive(@Field("mobile") String number);

    @POST("v1/fetchStates")
    Call<FetchStatesResponse> fetchStates();

    @POST("v1/fetchDistricts")
    Call<DistrictsResponse> fetchDistricts();

    @POST("v1/updateUserData")
    @FormUrlEncoded
    Call<UserDataUpdateResponse> updateDetails(@Field("apikey") String apikey, @Field("username") String username, @Field("dob") String dob, @Field("address") String address,
                                               @Field("email") String email);


    @POST("v1/updatePhoneVerification")
    @FormUrlEncoded
    Call<PhoneStatusResponse> changeVerificationStatus(@Field("apikey") String apikey);

    @POST("v1/updateSubscription")
    @FormUrlEncoded
    Call<PhoneStatusResponse> changeSubscription(@Field("apikey") String apikey);


    @POST("v1/getReferalCode")
    Call<ReferalResponse> getReferalCode();

    @GET
    Call<SMSResponse> sendReferenceRequest(@Url String url, @Query("token") String token, @Query("numbers") String number, @Query("route") int route, @Query("message") String message, @Query("sender") String sender);

    @POST("v1/getExamTypes")
    Call<FetchExamsResponse> fetchExamTypes();

    @POST("v1/QuestionsWithRepetition")
    @FormUrlEncoded
    Call<QuestionsResponse> fetchQuestions(@Field("userId") int userId, @Field("category") int examcategory, @Field("isDummy") int isDummy);

    /**
     * insertRepetition and updateRepetition send identical fields and differ only in path, so
     * swapping them changes only which server endpoint receives the same data.
     */
    @POST("v1/insertRepetition")
    @FormUrlEncoded
    Call<QuestionLogResponse> insertRepetition(@Field("userId") int userId, @Field("setid") int setId,
                                               @Field("repetitionCount") int repetitionCount, @Field("examCategory") int category);
    @POST("v1/updateRepetition")
    @FormUrlEncoded
    Call<QuestionLogResponse> updateRepetition(@Field("userId") int userId, @Field("setid") int setId,
                                               @Field("repetitionCount") int repetitionCount, @Field("examCategory") int category);

    @POST("v1/getNewVersion")
    Call<VersionResponse> getVersionCode();

    /**
     * Uses the lowercase key userid, while the repetition and question calls use userId.
     */
    @POST("v1/updateExamCount")
    @FormUrlEncoded
    Call<ExamCountResponse> updateCount(@Field("userid") int userId, @Field("count") int count);

    @POST("v1/getCount")
    @FormUrlEncoded
    Call<FetchExamCountResponse> getCount(@Field("userid") int userId);

    @POST("v1/checkRepetition")
    @FormUrlEncoded
    Call<QuestionCheckResponse> checkRepetition(@Field("userId") int userId, @Field("questionid") int questionid);

    @POST("v1/DemoQuestionsWithRepetition")
    @FormUrlEncoded
    Call<QuestionsResponse> fetchDemoQuestions(@Field("userId") int userId, @Field("category") int examcategory, @Field("isDummy") int isDummy);

}

/*
 * Declares the app's HTTP API as a Retrofit interface: each method maps to a GET request on its
 * path, with every @Query argument appended as a URL query parameter. Every method returns void
 * and takes a Callback as its last argument, so Retrofit runs the request asynchronously and hands
 * the parsed response object or the error to that callback instead of returning it. Callers
 * therefore must handle results inside the callback and cannot read them right after the call.
 */
package my.teltevia.oneworks.services;

import my.teltevia.oneworks.services.response.GetCaseDetailsResponse;
import my.teltevia.oneworks.services.response.GetCaseHistoryResponse;
import my.teltevia.oneworks.services.response.GetCustomerSatisfactionResponse;
import my.teltevia.oneworks.services.response.GetNearByResponse;
import my.teltevia.oneworks.services.response.GetTruckAssignmentResponse;
import my.teltevia.oneworks.services.response.LogCaseResponse;
import my.teltevia.oneworks.services.response.MobileAPIResponse;
import my.teltevia.oneworks.services.response.PhoneRegistrationResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface MobileAPIClient {

    /**
     * Retrofit sends this path literally, so changing its spelling would change the URL requested.
     */
    @GET("/PhoneRegisteration")
    void phoneRegisteration(@Query("isIOS") int isIOS, Callback<PhoneRegistrationResponse> callback);

    /**
     * Carries no query parameters, so the request URL is the bare path.
     */
    @GET("/VerifyActivationCode")
    void verifyActivationCode(Callback<MobileAPIResponse> callback);

    /**
     * Numeric arguments are sent in their string form, and Retrofit URL-encodes string values such
     * as address and vehModel.
     */
    @GET("/LogCase")
    void logCase(@Query("vehReg") String vehReg,
                 @Query("serviceNeeded") int serviceNeeded,
                 @Query("address") String address,
                 @Query("latitude") double latitude,
                 @Query("longitude") double longitude,
                 @Query("vehModel") String vehModel,
                 @Query("policyID") int policyID,
                 Callback<LogCaseResponse> callback);

    @GET("/GetTruckAssignment")
    void getTruckAssignment(@Query("key") String key, Callback<GetTruckAssignmentResponse> callback);
    @GET("/GetCaseDetails")
    void getCaseDetails(@Query("key") String key, Callback<GetCaseDetailsResponse> callback);
    @GET("/GetCaseHistory")
    void getCaseHistory(Callback<GetCaseHistoryResponse> callback);
    @GET("/GetCustomerSatisfaction")
    void getCustomerSatisfaction(Callback<GetCustomerSatisfactionResponse> callback);
    /**
     * distanceInKM is an int, so a radius below one kilometre cannot be requested.
     */
    @GET("/GetNearBy")
    void getNearBy(
            @Query("type") int type,
            @Query("latitude") double latitude,
            @Query("longitude") double longitude,
            @Query("distanceInKM") int distanceInKM,
            Callback<GetNearByResponse> callback);
    @GET("/RateService")
    void rateService(@Query("key") String key, @Query("stars") int stars, Callback<MobileAPIResponse> callback);

    /**
     * TruckAccept and TruckReject take the same three parameters and differ only in their path.
     */
    @GET("/TruckAccept")
    void truckAccept(@Query("key") String key,
                     @Query("truckNo") String truckNo,
                     @Query("userCode") String userCode,
                     Callback<MobileAPIResponse> callback);

    @GET("/TruckReject")
    void truckReject(@Query("key") String key,
                     @Query("truckNo") String truckNo,
                     @Query("userCode") String userCode,
                     Callback<MobileAPIResponse> callback);

    @GET("/CaseDone")
    void caseDone(@Query("key") String key,
                  @Query("role") int role,
                  Callback<MobileAPIResponse> callback);

    /**
     * Longitude comes before latitude here, the reverse of logCase and getNearBy, so callers must
     * pass the coordinates in this order.
     */
    @GET("/TruckCheckIn")
    void truckCheckIn(@Query("truckNo") String truckNo,
                      @Query("userCode") String userCode,
                      @Query("longitude") double longitude,
                      @Query("latitude") double latitude,
                      @Query("address") String address,
                      Callback<MobileAPIResponse> callback);

    /**
     * Check-out sends only the truck number and user code, without a position.
     */
    @GET("/TruckCheckOut")
    void truckCheckOut(@Query("truckNo") String truckNo,
                       @Query("userCode") String userCode,
                       Callback<MobileAPIResponse> callback);

}

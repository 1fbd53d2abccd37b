/*
 * Builds the mobile API client once and caches it in a static field, so later calls return the
 * same instance. Its Gson converter parses dates with the configured format. A request interceptor
 * adds deviceID and phoneNo query parameters to each request, reading them through MyApp's
 * application context, so the application must have been created before any request is sent.
 */
package my.teltevia.oneworks.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import my.teltevia.oneworks.config.ConstantValues;
import my.teltevia.oneworks.models.TelteviaInfo;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the mobile API client. Every request carries the phone's identity: the stored device ID
 * and the profile's phone number.
 */
public class RetrofitService {

    private static MobileAPIClient client;

    public static MobileAPIClient getMobileAPIClient() {

        if (client != null) {
            return client;
        }

        Gson gson = new GsonBuilder().setDateFormat(ConstantValues.DATE_FORMAT).create();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ConstantValues.MOBILE_API_URL)
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {

                        // Read on each request rather than when the client is built, so a device
                        // ID or phone number stored later is sent from then on; a null value is
                        // left out rather than sent.
                        TelteviaInfo telteviaInfo = new TelteviaInfo(MyApp.getContext());
                        if (telteviaInfo.getSetting().PhoneDeviceID != null) {
                            request.addQueryParam("deviceID", telteviaInfo.getSetting().PhoneDeviceID);
                        }
                        if (telteviaInfo.getProfile().Phone != null) {
                            request.addQueryParam("phoneNo", telteviaInfo.getProfile().Phone);
                        }
                    }
                })
                .build();

        client = restAdapter.create(MobileAPIClient.class);
        return client;
    }

    public static String GetWebBaseURL() {

        return ConstantValues.WEB_BASE_URL;
    }
}

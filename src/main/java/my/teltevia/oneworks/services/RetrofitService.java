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

    public static MobileAPIClient getMobileAPIClient() {

        Gson gson = new GsonBuilder().setDateFormat(ConstantValues.DATE_FORMAT).create();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ConstantValues.MOBILE_API_URL)
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {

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

        return restAdapter.create(MobileAPIClient.class);
    }

    public static String GetWebBaseURL() {

        return ConstantValues.WEB_BASE_URL;
    }
}

/*
 * Registers a device's registration id with the backend by POSTing it as JSON to register_android.
 * deviceService builds a new adapter on BACKEND_HOST with the standard mapping and Basic auth. The
 * credentials come from the user or, when the user is null, from the backend account, and callers
 * then run post asynchronously and get the reply on the Callback.
 */
package com.zentara.tickerapp.models;

import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.POST;

public class Device extends BaseModel {

    public interface DeviceService {
        @POST("/register_android/")
        void post(@Body Device body, Callback<String> cb);
    }

    /**
     * Sent as registration_id under the snake_case mapping.
     */
    private String registrationId;

    public Device(String registrationId) {
        this.registrationId = registrationId;
    }

    public static DeviceService deviceService(User user) {
        if(user != null) {
            return deviceService(user.getUsername(), user.getPassword());
        }
        return deviceService(Constants.BACKEND_USERNAME, Constants.BACKEND_PASSWORD);
    }

    /**
     * A null username or password still ends up as the backend account inside
     * getBasicAuthInterceptor.
     */
    public static DeviceService deviceService(String username, String password) {
        Gson gson = standardMapping();

        RequestInterceptor requestInterceptor = getBasicAuthInterceptor(username, password);

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(Constants.BACKEND_HOST)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor);
        RestAdapter restAdapter = builder.build();

        return restAdapter.create(DeviceService.class);
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}

/*
 * Shared plumbing for the model classes: Basic-auth request interceptors, a Gson mapping, and
 * helpers for date formatters and Retrofit adapters. Each getBasicAuthInterceptor overload ends in
 * the (username, password) one, which swaps in the backend account from Constants whenever a part
 * is missing. A model pairs such an interceptor with a Gson mapping in a RestAdapter and creates
 * its service interface from it.
 */
package com.zentara.tickerapp.models;

import android.util.Base64;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public abstract class BaseModel {

    public static RequestInterceptor getBasicAuthInterceptor() {
        return getBasicAuthInterceptor(Constants.BACKEND_USERNAME, Constants.BACKEND_PASSWORD);
    }

    public static RequestInterceptor getBasicAuthInterceptor(User user) {
        if(user == null) {
            return getBasicAuthInterceptor(Constants.BACKEND_USERNAME, Constants.BACKEND_PASSWORD);
        } else {
            return getBasicAuthInterceptor(user.getUsername(), user.getPassword());
        }
    }

    /**
     * Both values are replaced together, so a given username is never sent with the default
     * password.
     */
    public static RequestInterceptor getBasicAuthInterceptor(String username, String password) {
        if(username == null || password == null) {
            username = Constants.BACKEND_USERNAME;
            password = Constants.BACKEND_PASSWORD;
        }
        final String credentials = username + ":" + password;
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Built on every request from the captured pair: user "a" and password "b" give
                // "a:b" and the header "Basic YTpi". NO_WRAP keeps Base64 from adding a line break
                // inside the header value.
                String authorizationValue = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                request.addHeader("Accept", "application/json");
                request.addHeader("Authorization", authorizationValue);
            }
        };
    }

    /**
     * A new formatter for the pattern. A quoted 'Z' at the end marks UTC, so such dates are read and
     * written in UTC.
     */
    protected static SimpleDateFormat dateFormat(String pattern) {
        // Locale.US fixes the formatting symbols, so parsing does not depend on the device locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (pattern.endsWith("'Z'")) format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static Gson standardMapping() {
        // camelCase fields map to snake_case keys, so gameIsPaused is read from game_is_paused.
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
    }

    /**
     * The adapter the services are created from: BASIC logging, the given mapping and credentials.
     */
    protected static RestAdapter restAdapter(String endpoint, Gson gson, RequestInterceptor requestInterceptor) {
        return new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor)
                .build();
    }
}

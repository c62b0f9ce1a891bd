package com.zentara.tickerapp.models;

/**
 * Backend endpoints, the default Basic-auth account and SharedPreferences keys, shared by all
 * models.
 */
public class Constants {
    public static final String BACKEND_HOST = "https://backend.example/api/v1/";
    public static final String BACKEND_HOST_V2 = "https://backend.example/v2/";
    public static final String BACKEND_USERNAME = "backend_admin";
    public static final String BACKEND_PASSWORD = "YOUR_BACKEND_PASSWORD";
    public static final String USER_CONFIG = "UserConfigs";
    /**
     * Keys under which user details are saved. Renaming one leaves values stored under the old key
     * unread.
     */
    public static final String SHARED_PREFERENCES_FIRSTNAME = "firstname";
    public static final String SHARED_PREFERENCES_LASTNAME = "lastname";
    public static final String SHARED_PREFERENCES_EMAIL = "email";
    public static final String SHARED_PREFERENCES_PASSWORD = "password";
    public static final String SHARED_PREFERENCES_IS_LOGGED_IN = "isLoggedIn";
}

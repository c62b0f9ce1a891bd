package com.zentara.tickerapp.models;

/**
 * Backend endpoints, the default Basic-auth account and SharedPreferences keys, shared by all
 * models.
 */
public class Constants {
    /**
     * The system property tickerapp.backend (e.g. "http://127.0.0.1:8080") points the app at
     * another backend, such as the stand-in in stubs/backend.
     */
    private static final String BACKEND = System.getProperty("tickerapp.backend", "https://backend.example");
    public static final String BACKEND_HOST = BACKEND + "/api/v1/";
    public static final String BACKEND_HOST_V2 = BACKEND + "/v2/";
    /**
     * The backend account for requests without a signed-in user comes from the system properties
     * tickerapp.backend.username and tickerapp.backend.password, like the backend itself.
     */
    public static final String BACKEND_USERNAME = System.getProperty("tickerapp.backend.username", "backend_admin");
    public static final String BACKEND_PASSWORD = System.getProperty("tickerapp.backend.password", "YOUR_BACKEND_PASSWORD");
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

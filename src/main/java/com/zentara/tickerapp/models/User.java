/*
 * Holds a user's profile and the counters the backend reports, and declares the three Retrofit
 * interfaces for the signed-in profile, registration and password reset. Each static factory
 * builds one interface against Constants.BACKEND_HOST. userService passes the given user to
 * getBasicAuthInterceptor, while the two anonymous factories call it with no argument. logout
 * undoes the login values kept in SharedPreferences.
 */
package com.zentara.tickerapp.models;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * An app user. The username is the e-mail address; username and password are the Basic-auth
 * credentials of the user's requests.
 */
@Getter
@Setter
public class User extends BaseModel implements Serializable {
    private String username;
    private String password;
    private String firstName;
    private String lastName;
    private String email;
    private String city;
    /**
     * Neither constructor sets the three counters, so they stay 0 until a response fills them.
     */
    private int numberOfFavoriteTeams;
    private int numberOfTickeredGames;
    private int points;

    public interface UserService {
        @GET("/users/me/")
        void myProfile(Callback<User> cb);
    }

    public interface AnonymousUserService {
        @POST("/users/")
        void register(@Body User user, Callback<String> cb);
    }

    public interface AnonymousUserServiceWithoutConverter {
        @POST("/users/reset_password/")
        void resetPassword(@Body User user, Callback<Response> cb);
    }

    /**
     * Sets only the username; the other text fields stay null and the counters 0.
     */
    public User(String username) {
        this.username = username;
    }

    public User(String username, String password, String firstName, String lastName, String email, String city) {
        this.username = username;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.city = city;
    }

    /**
     * This is plain concatenation, so a missing part prints as "null": firstName "Tom" with
     * lastName null gives "Tom null".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public static UserService userService(User user) {
        return restAdapter(Constants.BACKEND_HOST, standardMapping(), getBasicAuthInterceptor(user)).create(UserService.class);
    }

    public static AnonymousUserService anonymousUserService() {
        return restAdapter(Constants.BACKEND_HOST, standardMapping(), getBasicAuthInterceptor()).create(AnonymousUserService.class);
    }

    /**
     * Keeps Retrofit's default Gson, so the body goes out with the field names as they are, and
     * the answer is handed over unparsed.
     */
    public static AnonymousUserServiceWithoutConverter anonymousUserServiceWithoutConverter() {
        return restAdapter(Constants.BACKEND_HOST, new Gson(), getBasicAuthInterceptor()).create(AnonymousUserServiceWithoutConverter.class);
    }

    /**
     * Removes what the login stored, so getCurrentUser() gives null again.
     */
    public static void logout(SharedPreferences settings) {
        // IS_LOGGED_IN is set to false rather than removed. commit() writes synchronously, so a
        // read right after logout already sees the cleared values.
        settings.edit()
                .remove(Constants.SHARED_PREFERENCES_EMAIL)
                .remove(Constants.SHARED_PREFERENCES_PASSWORD)
                .remove(Constants.SHARED_PREFERENCES_FIRSTNAME)
                .remove(Constants.SHARED_PREFERENCES_LASTNAME)
                .putBoolean(Constants.SHARED_PREFERENCES_IS_LOGGED_IN, false)
                .commit();
    }
}

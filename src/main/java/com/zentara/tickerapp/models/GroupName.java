/*
 * Pairs a group's pk with its name, as listed per league by the game_form/group_names endpoint on
 * BACKEND_HOST_V2. groupNameService builds a new adapter with the backend account and the standard
 * mapping. groupNames puts the league id into the path and delivers the list on the callback.
 */
package com.zentara.tickerapp.models;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Path;

public class GroupName extends BaseModel implements Serializable {
    private int pk;
    private String name;

    /**
     * Lets reflective code such as Gson create an empty instance, with pk 0 and name null.
     */
    public GroupName() { }

    public GroupName(int pk, String name) {
        this.pk = pk;
        this.name = name;
    }

    public int getPk() {
        return pk;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static GroupNameService groupNameService() {
        Gson gson = standardMapping();

        RequestInterceptor requestInterceptor = getBasicAuthInterceptor();

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(Constants.BACKEND_HOST_V2)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor);
        RestAdapter restAdapter = builder.build();

        return restAdapter.create(GroupNameService.class);
    }

    public interface GroupNameService {
        /**
         * leagueId is a long, so an int id widens into it without a cast.
         */
        @GET("/game_form/group_names/{leagueId}/")
        void groupNames(@Path("leagueId") long leagueId, Callback<List<GroupName>> cb);
    }
}

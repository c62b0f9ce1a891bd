/*
 * Groups games under the date they are played, as returned by the backend's per-group and per-team
 * game lists. gamesByDateService builds an adapter on BACKEND_HOST with the standard mapping, so
 * date is parsed by Gson's DateTypeAdapter. groupGames and teamGames put the id into the path and
 * deliver the list of groupings on the callback.
 */
package com.zentara.tickerapp.models;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Path;

public class GamesByDate extends BaseModel implements Serializable {
    private List<Game> games;
    private Date date;

    public interface GamesByDateService {
        /**
         * The id is substituted into the path, so groupId 7 requests groups/7/games/.
         */
        @GET("/groups/{groupId}/games/")
        void groupGames(@Path("groupId") int groupId, Callback<List<GamesByDate>> cb);

        @GET("/teams/{teamId}/games/")
        void teamGames(@Path("teamId") int teamId, Callback<List<GamesByDate>> cb);
    }

    public GamesByDate(List<Game> games, Date date) {
        this.games = games;
        this.date = date;
    }

    /**
     * Expects a non-null user, whose credentials are read directly.
     */
    public static GamesByDateService gamesByDateService(User user) {
        return gamesByDateService(user.getUsername(), user.getPassword());
    }

    public static GamesByDateService gamesByDateService(String username, String password) {
        Gson gson = standardMapping();

        // Starts from the backend account and swaps it only when both values are present.
        RequestInterceptor requestInterceptor = getBasicAuthInterceptor();
        if(username != null && password != null) {
            requestInterceptor = getBasicAuthInterceptor(username, password);
        }

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(Constants.BACKEND_HOST)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor);
        RestAdapter restAdapter = builder.build();

        return restAdapter.create(GamesByDateService.class);
    }

    public List<Game> getGames() {
        return games;
    }

    public void setGames(List<Game> games) {
        this.games = games;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}

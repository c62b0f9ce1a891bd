/*
 * Models a team as an id and a name, and builds a Retrofit client that asks the v2 backend's
 * team-name list for entries matching a query string, passing the parsed List<TeamName> to a
 * callback.
 */
package com.zentara.tickerapp.models;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Query;

@Getter
@Setter
@NoArgsConstructor()
public class TeamName extends BaseModel implements Serializable {
    public interface TeamNameService {
        /**
         * The query argument goes out as ?query=..., and Retrofit leaves the parameter out when
         * the value is null.
         */
        @GET("/game_form/team_names/")
        public void teamNames(@Query("query") String query, Callback<List<TeamName>> cb);
    }

    public TeamName(int id, String name) {
        this.id = id;
        this.name = name;
    }

    private int id;
    private String name;

    /**
     * Builds a new client on each call and takes no user, using the same converter and interceptor
     * as the league-name factory.
     */
    public static TeamNameService teamNameService() {
        final Gson gson = standardMapping();
        RequestInterceptor requestInterceptor = getBasicAuthInterceptor();

        final RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(Constants.BACKEND_HOST_V2)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor);

        final RestAdapter restAdapter = builder.build();

        return restAdapter.create(TeamNameService.class);
    }
}

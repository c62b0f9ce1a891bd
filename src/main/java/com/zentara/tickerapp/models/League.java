package com.zentara.tickerapp.models;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * A node of the league tree: either it has sub-leagues or it holds groups.
 */
@Getter
@Setter
public class League extends BaseModel implements Serializable {
    private int id;
    private String name;
    private Boolean hasSubLeagues;
    private Boolean creationOfChildAllowed;
    /**
     * Id of the league a new league is created in; 0 is the top level.
     */
    private int parent;

    public interface LeagueService {
        /**
         * Id 0 asks for the top level.
         */
        @GET("/leagues/{leagueId}/leagues/")
        void leagues(@Path("leagueId") int leagueId, Callback<List<League>> cb);
    }

    public interface LeagueServiceV2 {
        @POST("/leagues/")
        void createLeague(@Body League league, Callback<League> cb);
    }

    public League(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public League(String name) {
        this.name = name;
    }

    public static LeagueService leagueService() {
        return restAdapter(Constants.BACKEND_HOST, standardMapping(), getBasicAuthInterceptor()).create(LeagueService.class);
    }

    public static LeagueServiceV2 leagueServiceV2() {
        return restAdapter(Constants.BACKEND_HOST_V2, standardMapping(), getBasicAuthInterceptor()).create(LeagueServiceV2.class);
    }
}

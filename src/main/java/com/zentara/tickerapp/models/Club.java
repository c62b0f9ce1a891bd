package com.zentara.tickerapp.models;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * A club with its address, logo and teams. The list screen hands it to the detail screen as the
 * "club" extra.
 */
@Getter
@Setter
public class Club extends BaseModel implements Serializable {
    private int id;
    private int number;
    private String name;
    private String logoUrl;
    private String street;
    private String postalCode;
    private String city;
    private List<Team> teams;

    public interface ClubService {
        @GET("/clubs/")
        void clubs(Callback<List<Club>> cb);

        @GET("/clubs/{clubId}/")
        void club(@Path("clubId") int clubId, Callback<Club> cb);
    }

    /**
     * A null user falls back to the backend account.
     */
    public static ClubService clubService(User user) {
        return restAdapter(Constants.BACKEND_HOST, standardMapping(), getBasicAuthInterceptor(user)).create(ClubService.class);
    }
}

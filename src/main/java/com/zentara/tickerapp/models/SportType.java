/*
 * A sport type loaded from the game form endpoint, with a toString that lets a spinner show it
 * directly.
 */
package com.zentara.tickerapp.models;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import retrofit.Callback;
import retrofit.http.GET;

/**
 * A sport a game can be created for.
 */
@Getter
@Setter
public class SportType extends BaseModel implements Serializable {
    private int id;
    private String name;

    public interface SportTypeService {
        @GET("/game_form/sport_types/")
        void sportTypes(Callback<List<SportType>> cb);
    }

    /**
     * The spinner's drop-down rows show this.
     */
    @Override
    public String toString() {
        // Returns only the name, so a null name shows as an empty row.
        return name;
    }

    public static SportTypeService sportTypeService() {
        // Uses the V2 host, unlike the services that use BACKEND_HOST.
        return restAdapter(Constants.BACKEND_HOST_V2, standardMapping(), getBasicAuthInterceptor()).create(SportTypeService.class);
    }
}

package com.zentara.tickerapp.models;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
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
        return name;
    }

    public static SportTypeService sportTypeService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.BACKEND_HOST_V2)
                .setConverter(new GsonConverter(standardMapping()))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(getBasicAuthInterceptor())
                .build();

        return restAdapter.create(SportTypeService.class);
    }
}

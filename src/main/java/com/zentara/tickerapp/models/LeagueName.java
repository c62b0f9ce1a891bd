/*
 * Models a league as a pk and a name, and builds a Retrofit client whose single call fetches the
 * v2 backend's league-name list and passes the parsed List<LeagueName> to a callback. Lombok
 * supplies the accessors and the no-argument constructor.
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

@Getter
@Setter
@NoArgsConstructor()
public class LeagueName extends BaseModel implements Serializable {
    public interface LeagueNameService {
        @GET("/game_form/league_names")
        public void leagueNames(Callback<List<LeagueName>> cb);
    }

    public LeagueName(int pk, String name) {
        this.pk = pk;
        this.name = name;
    }

    private int pk;
    private String name;

    /**
     * Builds a fresh adapter and client on every call and takes no user, pairing BaseModel's
     * standardMapping converter with its no-argument auth interceptor.
     */
    public static LeagueNameService leagueNameService() {
        final Gson gson = standardMapping();
        RequestInterceptor requestInterceptor = getBasicAuthInterceptor();

        final RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(Constants.BACKEND_HOST_V2)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor);

        final RestAdapter restAdapter = builder.build();

        return restAdapter.create(LeagueNameService.class);
    }
}

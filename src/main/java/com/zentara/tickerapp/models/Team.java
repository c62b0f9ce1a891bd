/*
 * Models a team by id, name, favourite flag, two timestamps and a club-logo string, and builds a
 * Retrofit client that lists a team's games or toggles its favourite state. The client's Gson maps
 * underscore keys such as created_at onto the camel-case fields and parses both Date fields with a
 * local deserializer. The credentials go to the basic-auth interceptor exactly as given, nulls
 * included.
 */
package com.zentara.tickerapp.models;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

@Getter
@Setter
public class Team extends BaseModel implements Serializable {
    /**
     * toggleFavorite sends a POST with no body to the team's favorite path and reports the reply
     * to the callback as a String.
     */
    public interface TeamService {
        @GET("/teams/{teamId}/games")
        public void games(@Path("teamId") int teamId, Callback<List<Game>> cb);

        @POST("/teams/{teamId}/favorite/")
        public void toggleFavorite(@Path("teamId") int teamId, Callback<String> cb);
    }

    public Team(int id, String name, Boolean favorite, Date createdAt, Date updatedAt, String clubLogo) {
        this.id = id;
        this.name = name;
        this.favorite = favorite;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.clubLogo = clubLogo;
    }

    private int id;
    private String name;
    /**
     * This is a Boolean rather than a boolean, so a missing or null favorite in the JSON stays
     * null instead of becoming false.
     */
    private Boolean favorite;
    private Date createdAt;
    private Date updatedAt;
    private String clubLogo;

    /**
     * Tried top to bottom. The date-and-time layout must stay ahead of the date-only one, because
     * a date-only parse would accept "01.03.2015 18:30:00" by its prefix and drop the time.
     */
    private static final String[] DATE_FORMATS = new String[]{
            "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy", "yyyy-MM-dd'T'HH:mm:ss'Z'"
    };

    public static TeamService teamService(User user) {
        if (user == null) {
            return teamService(null, null);
        } else {
            return teamService(user.getUsername(), user.getPassword());
        }
    }

    public static TeamService teamService(String username, String password) {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).
                registerTypeAdapter(Date.class, new DateDeserializer()).create();

        RequestInterceptor requestInterceptor = getBasicAuthInterceptor(username, password);

        // BASIC keeps the Authorization header out of the log
        RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(Constants.BACKEND_HOST)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor);

        RestAdapter restAdapter = builder.build();

        return restAdapter.create(TeamService.class);
    }

    private static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // Returns the first layout that parses. If all three fail, the JsonParseException
            // aborts conversion of the whole response, so the callback gets a failure instead of
            // partial data.
            for (String format : DATE_FORMATS) {
                try {
                    return dateFormat(format).parse(jsonElement.getAsString());
                } catch (ParseException ignored) {
                    // try the next format
                }
            }

            throw new JsonParseException("Unparseable date: \"" + jsonElement.getAsString()
                    + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
        }
    }
}

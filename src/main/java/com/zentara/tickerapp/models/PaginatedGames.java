/*
 * Holds one page of games, a GamesByDate list plus two has-more flags, and builds a Retrofit
 * client that fetches such pages from the favorite_by_date endpoint or from one group's
 * games_by_date endpoint. Its Gson maps underscore JSON keys onto the camel-case fields and reads
 * dates through a local deserializer that tries three layouts in order. Credentials replace the
 * default interceptor only when both are given.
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
import retrofit.http.Path;
import retrofit.http.Query;

@Getter
@Setter
public class PaginatedGames extends BaseModel implements Serializable {
    /**
     * Filled from has_more_past_games, since LOWER_CASE_WITH_UNDERSCORES turns each capital in a
     * field name into an underscore plus the lower-case letter.
     */
    private boolean hasMorePastGames;
    private boolean hasMoreFutureGames;
    private List<GamesByDate> gamesByDate;

    public interface PaginatedGamesService {
        /**
         * Both calls are asynchronous: the page or the error reaches cb rather than being
         * returned, and from and to go out as query parameters next to serializer=underscore.
         */
        @GET("/games/favorite_by_date/?serializer=underscore")
        public void myGames(@Query("from") int from, @Query("to") int to, Callback<PaginatedGames> cb);

        @GET("/groups/{groupId}/games_by_date/?serializer=underscore")
        public void groupGames(@Path("groupId") int groupId, @Query("from") int from, @Query("to") int to, Callback<PaginatedGames> cb);
    }

    public PaginatedGames(boolean hasMorePastGames, boolean hasMoreFutureGames, List<GamesByDate> gamesByDate) {
        this.hasMorePastGames = hasMorePastGames;
        this.hasMoreFutureGames = hasMoreFutureGames;
        this.gamesByDate = gamesByDate;
    }

    private static final String[] DATE_FORMATS = new String[]{
            "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy", "yyyy-MM-dd'T'HH:mm:ss'Z'"
    };

    public static PaginatedGamesService paginatedGamesService(User user) {
        if (user == null) {
            return paginatedGamesService(null, null);
        } else {
            return paginatedGamesService(user.getUsername(), user.getPassword());
        }
    }

    /**
     * A null user arrives here as two nulls. The default interceptor is kept unless both username
     * and password are non-null, so a username or a password on its own is ignored.
     */
    public static PaginatedGamesService paginatedGamesService(String username, String password) {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateDeserializer()).create();

        RequestInterceptor requestInterceptor = getBasicAuthInterceptor();
        if (username != null && password != null) {
            requestInterceptor = getBasicAuthInterceptor(username, password);
        }

        // BASIC keeps the Authorization header out of the log
        RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(Constants.BACKEND_HOST)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor);

        RestAdapter restAdapter = builder.build();

        return restAdapter.create(PaginatedGamesService.class);
    }

    private static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

            // Order matters: a DateFormat parse only needs a prefix of the text to match, so
            // "01.03.2015 18:30:00" would lose its time if "dd.MM.yyyy" were tried first.
            // "2015-03-01T18:30:00Z" fails both dotted layouts at the first '-' and matches the
            // third.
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

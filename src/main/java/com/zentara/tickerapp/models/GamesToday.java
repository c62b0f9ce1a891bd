/*
 * Fetches today's games from the backend as finished, live and soon lists, each grouped by group
 * through GamesByGroup. gamesTodayService builds its own Gson rather than using standardMapping.
 * It keeps the snake_case naming but routes every Date in the response, including the timestamps
 * of nested Groups, through DateDeserializer and its ordered patterns. The four service methods
 * fetch all three lists or just one of them, and a list the response lacks stays null.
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

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;

public class GamesToday extends BaseModel implements Serializable {

    private List<GamesByGroup> finishedGames;

    private List<GamesByGroup> liveGames;

    private List<GamesByGroup> soonGames;

    /**
     * Tried in this order, and the first pattern that parses wins. SimpleDateFormat.parse accepts
     * a matching prefix, so the date-time pattern must come before the date-only one, or values
     * with a time would lose it. The quoted 'Z' marks UTC, and the deserializer reads that value in
     * UTC.
     */
    private static final String[] DATE_FORMATS = {
            "dd.MM.yyyy HH:mm:ss",
            "dd.MM.yyyy",
            "yyyy-MM-dd'T'HH:mm:ss'Z'"
    };

    public interface GamesTodayService {
        @GET("/games_by_group/today/?serializer=underscore")
        void games(Callback<GamesToday> cb);

        @GET("/games_by_group/today/finished/?serializer=underscore")
        void finishedGames(Callback<GamesToday> cb);

        @GET("/games_by_group/today/live/?serializer=underscore")
        void liveGames(Callback<GamesToday> cb);

        @GET("/games_by_group/today/soon/?serializer=underscore")
        void soonGames(Callback<GamesToday> cb);
    }

    public GamesToday(List<GamesByGroup> finishedGames, List<GamesByGroup> liveGames, List<GamesByGroup> soonGames) {
        this.finishedGames = finishedGames;
        this.liveGames = liveGames;
        this.soonGames = soonGames;
    }

    public static GamesTodayService gamesTodayService() {

        // Registering for Date.class replaces the default date handling only in this Gson
        // instance; the other services keep DateTypeAdapter.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .create();

        RequestInterceptor requestInterceptor = getBasicAuthInterceptor();

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(Constants.BACKEND_HOST)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor);
        RestAdapter restAdapter = builder.build();

        return restAdapter.create(GamesTodayService.class);
    }

    public List<GamesByGroup> getFinishedGames() {
        return finishedGames;
    }

    public void setFinishedGames(List<GamesByGroup> finishedGames) {
        this.finishedGames = finishedGames;
    }

    public List<GamesByGroup> getLiveGames() {
        return liveGames;
    }

    public void setLiveGames(List<GamesByGroup> liveGames) {
        this.liveGames = liveGames;
    }

    public List<GamesByGroup> getSoonGames() {
        return soonGames;
    }

    public void setSoonGames(List<GamesByGroup> soonGames) {
        this.soonGames = soonGames;
    }

    /**
     * Holds no state; every attempt gets a new SimpleDateFormat from dateFormat, so no formatter
     * is shared between calls.
     */
    private static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            // Trace: dots with a time match the first pattern. Dots without a time run out of
            // input where the first pattern expects a space, so they fall to the second. A value
            // with '-' and 'T' fails both dotted patterns at the first '-' and is read by the
            // third.
            for (String format : DATE_FORMATS) {
                try {
                    // Only ParseException is caught, so any other exception from getAsString or
                    // parse leaves the loop at once.
                    return dateFormat(format).parse(json.getAsString());
                } catch (ParseException e) {
                    // try the next supported format
                }
            }

            // Reached once every pattern has failed, an empty string included; the message lists
            // the patterns for comparison with the rejected value.
            throw new JsonParseException("Unparseable date: \"" + json.getAsString()
                    + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
        }
    }
}

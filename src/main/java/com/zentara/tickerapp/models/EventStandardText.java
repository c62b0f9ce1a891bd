/*
 * Model of a standard text the backend keeps for ticker events, keyed by integer codes for event
 * type, game state, phase and mode, plus a paused flag. eventStandardTextService takes no user and
 * authenticates with the backend account. Its texts call fetches the whole list from
 * event_standard_texts and delivers it on the Callback. The boxed Integer and Boolean fields stay
 * null when a key is missing, where primitives would read as 0 or false.
 */
package com.zentara.tickerapp.models;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;

public class EventStandardText extends BaseModel implements Serializable {
    private Integer id;
    private Integer eventType;
    private Integer gameState;
    private String text;
    /**
     * Read from the game_is_paused key under the snake_case mapping.
     */
    private Boolean gameIsPaused;
    private Integer gamePhase;
    private Integer gameMode;

    /**
     * Values are stored as given, nulls included.
     */
    public EventStandardText(Integer id, Integer eventType,
                             Integer gameState, String text,
                             Boolean gameIsPaused, Integer gamePhase,
                             Integer gameMode) {
        this.id = id;
        this.eventType = eventType;
        this.gameState = gameState;
        this.text = text;
        this.gameIsPaused = gameIsPaused;
        this.gamePhase = gamePhase;
        this.gameMode = gameMode;
    }

    public interface EventStandardTextService {
        @GET("/event_standard_texts/")
        void texts(Callback<List<EventStandardText>> cb);
    }

    public static EventStandardTextService eventStandardTextService() {
        // The type has no Date fields, so only the snake_case naming of this mapping matters here.
        Gson gson = standardMapping();

        RequestInterceptor requestInterceptor = getBasicAuthInterceptor();

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(Constants.BACKEND_HOST)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor);
        RestAdapter restAdapter = builder.build();

        // Each call builds a new adapter, and Retrofit turns the interface into a proxy whose
        // texts call runs the GET asynchronously.
        return restAdapter.create(EventStandardTextService.class);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getEventType() {
        return eventType;
    }

    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    public Integer getGameState() {
        return gameState;
    }

    public void setGameState(Integer gameState) {
        this.gameState = gameState;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean getGameIsPaused() {
        return gameIsPaused;
    }

    public void setGameIsPaused(Boolean gameIsPaused) {
        this.gameIsPaused = gameIsPaused;
    }

    public Integer getGamePhase() {
        return gamePhase;
    }

    public void setGamePhase(Integer gamePhase) {
        this.gamePhase = gamePhase;
    }

    public Integer getGameMode() {
        return gameMode;
    }

    public void setGameMode(Integer gameMode) {
        this.gameMode = gameMode;
    }
}

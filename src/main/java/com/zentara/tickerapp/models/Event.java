package com.zentara.tickerapp.models;

import java.io.Serializable;
import java.util.Locale;

import lombok.Getter;
import lombok.Setter;
import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

/**
 * One ticker entry of a game. eventType and gameState hold the backend codes of EventType and
 * Game.GameState; time is the minute of the game.
 */
@Getter
@Setter
public class Event extends BaseModel implements Serializable {
    private int id;
    private int eventType;
    private int gameState;
    private int time;
    private String text;
    private String picture;
    private Team team;
    private GamePhase gamePhase;

    /**
     * Backend codes start at 1 and follow the declaration order.
     */
    public enum EventType {
        STARTSTOP(1),
        GOAL(2),
        CHANGE(3),
        YELLOW(4),
        RED(5),
        PENALTY(6),
        COMMENT(7),
        OFFSIDE(8),
        YELLOWRED(9),
        CORNER(10),
        CHANCE(11),
        ALUMINIUM(12),
        LINEUP(13),
        AUDIO(14),
        INTERRUPTION(15);

        private final int value;

        EventType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The lower-case name of the type with this code, as the event_ drawables are named, e.g.
         * 2 gives "goal". An unknown code gives null.
         */
        public static String getName(int value) {
            for (EventType type : values()) {
                if (type.value == value) {
                    return type.name().toLowerCase(Locale.US);
                }
            }
            return null;
        }
    }

    public interface EventService {
        /**
         * A null picture leaves its part out. team 0 is a neutral event.
         */
        @Multipart
        @POST("/games/{gameId}/events/")
        void post(@Part("picture") TypedFile picture, @Part("team") int team, @Part("text") String text,
                  @Part("time") int time, @Part("event_type") int eventType, @Part("start_date") String startDate,
                  @Part("game") long game, @Path("gameId") long gameId, Callback<String> cb);

        @DELETE("/events/{eventId}/")
        void delete(@Path("eventId") int eventId, Callback<String> cb);
    }

    public static EventService eventService(User user) {
        return restAdapter(Constants.BACKEND_HOST, standardMapping(), getBasicAuthInterceptor(user)).create(EventService.class);
    }
}

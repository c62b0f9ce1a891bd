/*
 * Represents one match as the client receives it from the backend and as it sends it when a game
 * is created. Gson maps snake_case JSON keys onto the camelCase fields and reads dates through
 * DateDeserializer. The static factories build Retrofit services with per-user or fallback
 * credentials. The display methods turn the state flags (started, inBreak, inSecondHalf, ended,
 * paused), the goal counts and, when a gameMode is set, the current GamePhase into clock values,
 * labels and allowed event types. getRelevantDate supplies the reference timestamp that most clock
 * methods measure elapsed time from.
 */
package com.zentara.tickerapp.models;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Serializable lets a Game be passed whole between components, so every field type it holds must
 * be serializable too. The fields from userIsTickerer down describe the current user's view or the
 * create request rather than the match itself.
 */
public class Game extends BaseModel implements Serializable {
    /**
     * DateDeserializer tries these in array order, and they are listed in its error text. The
     * third pattern is also the one the GameServiceV2 serializer writes, so dates this client
     * sends match a format it can read back.
     */
    private static final String[] DATE_FORMATS = new String[]{
            "dd.MM.yyyy HH:mm:ss",
            "dd.MM.yyyy",
            "yyyy-MM-dd'T'HH:mm:ss'Z'"
    };

    private long id;
    private Team host;
    private Team guest;
    private User tickerer;
    private Group group;
    private GameMode gameMode;
    private GamePhase gamePhase;
    private SportType sportType;
    private List<Event> events;
    private List<GameComment> comments;
    private Date date;
    private Date startDate;
    private Date breakDate;
    private Date phaseStartDate;
    private Date previousPhaseStartDate;
    /**
     * These Boolean flags are unboxed directly in the display methods, so a null value throws a
     * NullPointerException as soon as a branch evaluates it.
     */
    private Boolean started;
    private Boolean inBreak;
    private Boolean inSecondHalf;
    private Boolean ended;
    private Boolean paused;
    /**
     * Running score. goalsHostBreak and goalsGuestBreak hold the half-time score shown by
     * intermediateResultString.
     */
    private int goalsHost;
    private int goalsGuest;
    private int goalsHostBreak;
    private int goalsGuestBreak;
    private Date createdAt;
    private Date updatedAt;
    private Boolean test;
    private long number;

    private Boolean userIsTickerer;
    /**
     * With LOWER_CASE_WITH_UNDERSCORES this field maps to the JSON key is_user_favorite, and the
     * other camelCase fields are split the same way.
     */
    private Boolean isUserFavorite;
    private int statusCode;
    /**
     * Only the five-argument constructor sets these ids. Gson writes them as host_id, guest_id,
     * group_id and sport_type_id in the createGame body, which is a Game serialized whole.
     */
    private long hostId;
    private long guestId;
    private long groupId;
    private long sportTypeId;

    /**
     * Stores every argument as given. The lists are kept by reference rather than copied, so later
     * changes by the caller show up in goals() and startStopEvents(). sportType and the four ids
     * are left at their defaults.
     */
    public Game(long id, Team host, Team guest, User tickerer, Group group, GameMode gameMode,
                GamePhase gamePhase, ArrayList<Event> events,
                ArrayList<GameComment> comments, Date date,
                Date startDate, Date breakDate, Date phaseStartDate, Date previousPhaseStartDate, Boolean started,
                Boolean inBreak, Boolean inSecondHalf, Boolean ended, Boolean paused, int goalsHost,
                int goalsGuest, int goalsHostBreak, int goalsGuestBreak, Date createdAt,
                Date updatedAt, Boolean test, long number, Boolean userIsTickerer, Boolean isUserFavorite, int statusCode) {

        this.id = id;
        this.host = host;
        this.guest = guest;
        this.tickerer = tickerer;
        this.group = group;
        this.gameMode = gameMode;
        this.gamePhase = gamePhase;
        this.events = events;
        this.comments = comments;
        this.date = date;
        this.startDate = startDate;
        this.breakDate = breakDate;
        this.phaseStartDate = phaseStartDate;
        this.previousPhaseStartDate = previousPhaseStartDate;
        this.started = started;
        this.inBreak = inBreak;
        this.inSecondHalf = inSecondHalf;
        this.ended = ended;
        this.paused = paused;
        this.goalsHost = goalsHost;
        this.goalsGuest = goalsGuest;
        this.goalsHostBreak = goalsHostBreak;
        this.goalsGuestBreak = goalsGuestBreak;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.test = test;
        this.number = number;

        this.userIsTickerer = userIsTickerer;
        this.isUserFavorite = isUserFavorite;
        this.statusCode = statusCode;

    }

    /**
     * Builds the request body for GameServiceV2.createGame. All other object and Boolean fields
     * stay null, so the display methods that unbox started, paused and the other flags cannot be
     * used on this instance until those fields are set.
     */
    public Game(long hostId, long guestId, long groupId, long sportTypeId, Date date) {
        this.hostId = hostId;
        this.guestId = guestId;
        this.groupId = groupId;
        this.sportTypeId = sportTypeId;
        this.date = date;
    }

    /**
     * Used when an instance is created empty, for example by Gson when it reads a response, before
     * the fields are filled.
     */
    public Game() {
    }

    /**
     * Registered for Date in both Gson builders, so every Date field of a response, including
     * those of nested objects, goes through this parser.
     */
    private static class DateDeserializer implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // try each supported format in turn
            for (String format : DATE_FORMATS) {
                try {
                    // A new SimpleDateFormat is built for every attempt because SimpleDateFormat
                    // is not thread-safe. parse(String) may stop before the end of the text, so
                    // the full "dd.MM.yyyy HH:mm:ss" pattern must stay ahead of "dd.MM.yyyy".
                    // Otherwise the time part would be dropped. The 'Z' marks UTC, so that value
                    // is read in UTC.
                    return dateFormat(format).parse(jsonElement.getAsString());
                } catch (ParseException e) {
                }
            }
            // Reached only after all three patterns fail. The exception aborts conversion of the
            // whole response, not just this one field.
            throw new JsonParseException("Unparseable date: \"" + jsonElement.getAsString()
                    + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
        }

    }

    /**
     * Endpoints are relative to Constants.BACKEND_HOST. Each method returns void and takes a
     * Callback, so calls run asynchronously and the result or error arrives in the callback. The
     * toggle calls hand back the raw Response without converting the body.
     */
    public interface GameService {
        @GET("/games/{gameId}/")
        void game(@Path("gameId") long gameId, Callback<Game> cb);

        @POST("/games/{gameId}/tickerer/")
        void toggleTickerer(@Path("gameId") long gameId, Callback<Response> cb);

        @POST("/games/{gameId}/favorite/")
        void toggleFavorite(@Path("gameId") long gameId, Callback<Response> cb);
    }

    /**
     * Uses the separate Constants.BACKEND_HOST_V2 endpoint. Its Game body is written with the Date
     * serializer registered in gameServiceV2.
     */
    public interface GameServiceV2 {
        @POST("/games/")
        void createGame(@Body Game game, Callback<Game> cb);
    }

    /**
     * With no logged-in user, requests are made with the fixed backend credentials from Constants.
     * Otherwise the user's own username and password are used.
     */
    public static GameService gameService(User currentUser) {
        if (currentUser == null) {
            return Game.gameService(Constants.BACKEND_USERNAME, Constants.BACKEND_PASSWORD);
        } else {
            return Game.gameService(currentUser.getUsername(), currentUser.getPassword());
        }
    }

    /**
     * Same credential choice as gameService(User), but for the V2 service.
     */
    public static GameServiceV2 gameServiceV2(User currentUser) {
        if (currentUser == null) {
            return Game.gameServiceV2(Constants.BACKEND_USERNAME, Constants.BACKEND_PASSWORD);
        } else {
            return Game.gameServiceV2(currentUser.getUsername(), currentUser.getPassword());
        }
    }

    /**
     * Builds a new Gson, interceptor and RestAdapter on every call and caches none of them, so
     * callers that want reuse must keep the returned service. LogLevel.BASIC logs the request line
     * and the response status.
     */
    public static GameService gameService(String username, String password) {
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .create();

        // The interceptor from getBasicAuthInterceptor is attached to the adapter, so it is
        // applied to every request this service makes.
        RequestInterceptor requestInterceptor = getBasicAuthInterceptor(username, password);

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(Constants.BACKEND_HOST)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor);

        RestAdapter restAdapter = builder.build();

        return restAdapter.create(GameService.class);
    }

    /**
     * Differs from gameService(String, String) only in the added Date serializer, the V2 endpoint
     * and the returned interface.
     */
    public static GameServiceV2 gameServiceV2(String username, String password) {
        // DateDeserializer only reads dates. Outgoing dates, such as the date in the createGame
        // body, are written by the serializer below, in UTC as the pattern's 'Z' states.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                    @Override
                    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
                        // Each call formats through dateFormat with the same pattern DATE_FORMATS
                        // lists last.
                        return new JsonPrimitive(dateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(date));
                    }
                })
                .create();

        RequestInterceptor requestInterceptor = getBasicAuthInterceptor(username, password);

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(Constants.BACKEND_HOST_V2)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor);

        RestAdapter restAdapter = builder.build();

        return restAdapter.create(GameServiceV2.class);
    }

    /**
     * Returns an empty string when no tickerer is assigned. Otherwise it returns the label
     * followed by the tickerer's full name.
     */
    public String tickererString() {
        return tickerer != null ? "Reporter: " + this.getTickerer().getFullName() : "";
    }

    /**
     * Host goals first, for example 2 and 1 give "2:1".
     */
    public String resultString() {
        return goalsHost + ":" + goalsGuest;
    }

    /**
     * Half-time score in parentheses, for example 1 and 0 give "(1:0)".
     */
    public String intermediateResultString() {
        return "(" + goalsHostBreak + ":" + goalsGuestBreak + ")";
    }

    /**
     * Formats the scheduled date twice, once as day.month.year and once as 24-hour time, using the
     * device's default time zone. date must not be null.
     */
    public String gameDatePipeString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String formattedDate = dateFormat.format(this.date);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String formattedTime = timeFormat.format(this.date);

        return formattedDate + " | " + formattedTime;
    }

    /**
     * Keeps the events whose type code equals GOAL, in the order of the events list. An empty list
     * gives an empty result, and a null events list throws.
     */
    public List<Event> goals() {
        List<Event> goals = new ArrayList<>();

        for (Event event : this.events) {
            if (event.getEventType() == Event.EventType.GOAL.getValue()) {
                goals.add(event);
            }
        }

        return goals;
    }

    /**
     * Same filter as goals() for STARTSTOP events. currentMinute reads element 0 of this result,
     * so the order of events matters there.
     */
    public List<Event> startStopEvents() {
        List<Event> startStopEvents = new ArrayList<>();

        for (Event event : this.events) {
            if (event.getEventType() == Event.EventType.STARTSTOP.getValue()) {
                startStopEvents.add(event);
            }
        }

        return startStopEvents;
    }

    /**
     * Computes the clock minute as a number. It starts from the minutes elapsed since
     * getRelevantDate and then adjusts by mode. Example: with phases and not paused,
     * phaseStartDate 12 minutes ago and 45 minutes in earlier phases give 12 + 45 + 1 = 58.
     * Without phases, in the second half with breakDate 10 minutes ago, it gives 10 + 46 = 56.
     */
    public int currentMinute() {
        int currentMinute = 1; // return value
        Date relevantDate = getRelevantDate();
        Date currentDate = new Date();
        List<Event> startStopEvents = startStopEvents();

        currentMinute = getTimeDifferenceInMinutes(relevantDate, currentDate);

        // if this is a game with dedicated phases
        if (gameMode != null) {

            // if a current game phase exists
            if (gamePhase != null) {

                // if game is paused
                if (paused) {

                    // use the time of the last start/stop event if there is one, otherwise the end of the current phase
                    if (startStopEvents.size() != 0) {
                        // Takes element 0 of the start/stop list, in the order the events list
                        // holds, and reports the minute after that event's time.
                        Event lastStartStopEvent = startStopEvents.get(0);
                        currentMinute = lastStartStopEvent.getTime() + 1;
                    } else {
                        // With no start/stop events, the clock shows the minute after the phase
                        // end. For example, a 45-minute first phase with no earlier phases gives
                        // 46.
                        currentMinute = gamePhase.getDuration() + gamePhase.getTimeSumOfPreviousPhases() + 1;
                    }
                } else {
                    // if game is continuing we need to find the minutes of the current phase plus the time sum of previous phases
                    currentMinute = currentMinute + gamePhase.getTimeSumOfPreviousPhases() + 1;
                }

                // if no current phase exists
            } else {
                if (startStopEvents.size() != 0) {
                    Event lastStartStopEvent = startStopEvents.get(0);
                    currentMinute = lastStartStopEvent.getTime() + 1;
                }
            }

            // A relevant date in the future gives a negative difference. This clamp keeps the
            // phase clock at 1 or above.
            if (currentMinute < 1) {
                currentMinute = 1;
            }

        } else {
            // normal game without phases: in the second half or after the end, the timer starts at minute 46
            if (inSecondHalf && !ended) {
                // Both the running second half and the ended case add 46 to the minutes since the
                // relevant date, which is breakDate in the second half.
                currentMinute = currentMinute + 46;
            } else if (ended) {
                currentMinute = currentMinute + 46;
            }
            else {
                // Only the first half and the break are clamped. The second-half branches can go
                // below 46 if breakDate lies ahead of the device clock.
                if (currentMinute < 1) {
                    currentMinute = 1;
                }
            }
        }

        return currentMinute;
    }

    /**
     * Returns elapsed play time as "MM:SS", with minutes not wrapped at 60. Example: 3725 seconds
     * with nothing added gives seconds 5, minutes 2 and hours 1, so 2 + 60 gives "62:05".
     */
    public String getMatchTime() {
        int timeDiff = getTimeDifferenceInSeconds(getRelevantDate(), new Date());

        if (gameMode != null) {
            if (gamePhase != null) {
                // Earlier phases are stored in minutes, so they are converted to seconds before
                // being added.
                timeDiff = timeDiff + (gamePhase.getTimeSumOfPreviousPhases() * 60);
            }
        } else {
            if (inSecondHalf) {
                // Adds 45 minutes of seconds here, while currentMinute adds 46 in the same state.
                // The two clocks therefore differ by one minute in the second half.
                timeDiff = timeDiff + 45 * 60;
            }
        }

        int seconds = timeDiff % 60;
        int minutes = (timeDiff / 60) % 60;
        int hours = timeDiff / 3600;

        return String.format("%02d", minutes + hours * 60) + ":" + String.format("%02d", seconds);
    }

    /**
     * Returns the German status text for the game list. In phase mode a running game shows the
     * minutes of the current phase plus earlier phases, for example 12 + 45 gives "57 Minuten
     * gespielt". In that branch gamePhase must be non-null.
     */
    public String currentMinuteString() {
        String retVal = "";
        Date relevantDate = getRelevantDate();
        Date currentDate = new Date();

        int currentMinute = getTimeDifferenceInMinutes(relevantDate, currentDate);
        // getTimeDifferenceInMinutes already maps zero to 1, so this only matters if that helper
        // changes.
        if (currentMinute == 0) {
            currentMinute = 1;
        }

        // we are in a game with dedicated game phases
        if (gameMode != null) {
            // game has not started yet
            if (!started) {
                retVal = "";
                // game has started and is paused
            } else if (started && !ended && paused) {
                retVal = "Pause";
            } else if (started && !ended) {
                currentMinute = currentMinute + gamePhase.getTimeSumOfPreviousPhases();
                retVal = currentMinute + " Minuten gespielt";
                // game has ended
            } else if (ended) {
                retVal = "Beendet";
            }
            // normal game
        } else {
            // game has not started yet
            if (!started) {
                retVal = "";
                // game has started but is not in break
            } else if (started && !inBreak) {
                retVal = currentMinute + " Minuten gespielt";
                // game has started and is in break
            } else if (inBreak && !inSecondHalf) {
                retVal = "Pause";
                // second half of game has begun but is not over
            } else if (inSecondHalf && !ended) {
                currentMinute = currentMinute + 45;
                retVal = currentMinute + " Minuten gespielt";
            } else if (ended) {
                retVal = "Beendet";
            }
        }

        return retVal;
    }

    /**
     * Builds a new list on each call, so callers may change it freely. The double-brace form
     * creates an anonymous ArrayList subclass that holds a reference to this Game.
     */
    public ArrayList<Event.EventType> getNeutralEventTypes() {
        return new ArrayList<Event.EventType>() {{
            add(Event.EventType.COMMENT);
            add(Event.EventType.AUDIO);
            add(Event.EventType.INTERRUPTION);
        }};
    }

    /**
     * Picks which event types the UI may offer. It starts from the full list and narrows it before
     * kick-off, during a pause and after the end. All four candidate lists are rebuilt on every
     * call.
     */
    public ArrayList<Event.EventType> getAvailableEventTypes() {
        final ArrayList<Event.EventType> preGameEvents = new ArrayList<Event.EventType>() {{
            add(Event.EventType.STARTSTOP);
            add(Event.EventType.COMMENT);
            add(Event.EventType.LINEUP);
        }};

        final ArrayList<Event.EventType> pauseEvents = new ArrayList<Event.EventType>() {{
            add(Event.EventType.STARTSTOP);
            add(Event.EventType.COMMENT);
        }};

        final ArrayList<Event.EventType> afterGameEvents = new ArrayList<Event.EventType>() {{
            add(Event.EventType.COMMENT);
        }};

        final ArrayList<Event.EventType> allEnabledEvents = new ArrayList<Event.EventType>() {{
            add(Event.EventType.STARTSTOP);
            add(Event.EventType.GOAL);
            add(Event.EventType.CHANGE);
            add(Event.EventType.YELLOW);
            add(Event.EventType.RED);
            add(Event.EventType.PENALTY);
            add(Event.EventType.COMMENT);
            add(Event.EventType.OFFSIDE);
            add(Event.EventType.YELLOWRED);
            add(Event.EventType.CORNER);
            add(Event.EventType.CHANCE);
            add(Event.EventType.ALUMINIUM);
            add(Event.EventType.LINEUP);
        }};
        ArrayList<Event.EventType> retVal = allEnabledEvents;

        // In phase mode, a started game that is neither paused nor ended matches no branch and
        // keeps every event type.
        if (gameMode != null) {
            if (!started) {
                // Erlaubte Events: StartStop, Comment, Lineup
                retVal = preGameEvents;
            } else if (started && !ended && paused) {
                // Game has started and is paused
                // Erlaubte Events: StartStop, Comment
                retVal = pauseEvents;
            } else if (ended) {
                // Game has ended
                // Erlaubte Events: Comment
                retVal = afterGameEvents;
            }
        } else {
            // The branch order matters here. A started game with inBreak false always gets the
            // full list, whatever inSecondHalf says.
            if (!started) {
                // Erlaubte Events: StartStop, Comment, Lineup
                retVal = preGameEvents;
            } else if (started && !inBreak) {
                // Game has started but is not in break
                // Alle Events sind erlaubt
            } else if (inBreak && !inSecondHalf) {
                // Halbzeit hat begonnen und der Benutzer kann nur StartStop und Comment ausführen
                // Erlaubte Events: StartStop, Comment
                retVal = pauseEvents;
            } else if (inSecondHalf && !ended) {
                // Second half has started but not ended
                // Alle Events sind erlaubt
            } else if (ended) {
                // Second half of game has ended
                // Erlaubte Events: Comment
                retVal = afterGameEvents;
            }
        }

        return retVal;
    }

    /**
     * Returns a compact minute label with an apostrophe. Without phases, the first half caps at
     * "45+'" beyond minute 45 and the second half reads for example "55'" ten minutes after
     * breakDate. With phases, the label adds earlier phase time and caps at the phase end.
     */
    public String currentMinuteStringShort() {
        String retVal = "";
        Date relevantDate = getRelevantDate();
        Date currentDate = new Date();

        int currentMinute = getTimeDifferenceInMinutes(relevantDate, currentDate);

        if (gameMode == null) {

            // normal game
            // game has not started yet
            if (!started) {
                retVal = "";
                // game has started but is not in break
            } else if (started && !inBreak) {

                // After 45 minutes the exact count is dropped and replaced by the stoppage-time
                // label.
                if (currentMinute > 45) {
                    retVal = "45+'";
                } else {
                    if (currentMinute == 0) {
                        currentMinute = 1;
                    }
                    retVal = currentMinute + "'";
                }
                // game has started and is in break
            } else if (inBreak && !inSecondHalf) {
                retVal = "45'";
                // second half of game has begun but is not over
            } else if (inSecondHalf && !ended) {

                // Second-half minutes are counted from breakDate, so elapsed minutes above 45 here
                // mean more than 90 in total.
                if (currentMinute > 45) {
                    retVal = "90+'";
                } else {
                    currentMinute = currentMinute + 45;
                    retVal = currentMinute + "'";
                }
            } else if (ended) {
                retVal = "";
            }
        } else {
            // a dedicated game and its phases are selected
            // game has not started yet
            if (!started) {
                retVal = "";
                // game has ended
            } else if (ended) {
                retVal = "";
            } else if (paused) {
                // The phase-end minute is the current phase's duration plus all earlier phases.
                // For example, duration 15 after 90 earlier minutes gives "105'+".
                int phaseEndMinute = gamePhase.getDuration() + gamePhase.getTimeSumOfPreviousPhases();
                retVal = phaseEndMinute + "'+";
            } else {
                int phaseEndMinute = gamePhase.getDuration() + gamePhase.getTimeSumOfPreviousPhases();

                // This compares the elapsed minutes of this phase alone against its duration,
                // before earlier phases are added.
                if (currentMinute > gamePhase.getDuration()) {
                    retVal = phaseEndMinute + "'+";
                } else {
                    if (currentMinute == 0) {
                        currentMinute = 1;
                    }
                    currentMinute = currentMinute + gamePhase.getTimeSumOfPreviousPhases();
                    retVal = currentMinute + "'";
                }

            }
        }

        return retVal;
    }

    /**
     * Chooses the timestamp the clock counts from, in this order: now if there is no start date,
     * then phaseStartDate in phase mode, then startDate in the first half, then breakDate in the
     * second half, and otherwise now. Returning now yields an elapsed time of 1 through the
     * difference helpers.
     */
    public Date getRelevantDate() {
        Date relevantDate = new Date();

        if (getStartDate() == null) {
            relevantDate = new Date();
        } else if (gameMode != null && this.phaseStartDate != null) {
            relevantDate = this.phaseStartDate;
        } else if (!inSecondHalf) {
            if (getStartDate() != null) {
                relevantDate = getStartDate();
            }
        } else if (getBreakDate() != null) {
            relevantDate = getBreakDate();
        }

        return relevantDate;
    }

    /**
     * Derives pause state from all the flags, unlike getPaused, which returns the stored field. In
     * phase mode the result is false only while the game is started, not ended and not paused.
     */
    public boolean isPaused() {
        boolean retVal = true;

        if (gameMode != null) {
            // && binds tighter than ||, so this reads as "not started, or started, not ended and
            // paused".
            if (!started || this.started && !this.ended && this.paused) {
                retVal = true;
            } else if (started && !ended) {
                // game is not paused
                retVal = false;
            } else if (ended) {
                // game is paused
                retVal = true;
            }
        } else {
            // The branches are checked in order. Started with inBreak false counts as running, and
            // started, inBreak and not inSecondHalf counts as paused.
            if (!started) {
                // game is paused
                retVal = true;
            } else if (started && !inBreak) {
                // game is not paused
                retVal = false;
            } else if (inBreak && !inSecondHalf) {
                // game is paused
                retVal = true;
            } else if (inSecondHalf && !ended) {
                // game is not paused
                retVal = false;
            } else if (ended) {
                // game is paused
                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Gives the first minute of the current period. In phase mode it is the earlier phases'
     * minutes plus 1, for example 45 + 1 = 46. Without phases it is 1 only when paused is true and
     * started is false, and otherwise 46. paused is unboxed first, so it must be non-null in that
     * branch.
     */
    public int getStartTimeMinute() {
        int startTime = 46;

        if (gameMode != null) {
            startTime = gamePhase.getTimeSumOfPreviousPhases() + 1;
        } else if (paused && !started) {
            startTime = 1;
        }

        return startTime;
    }

    /**
     * Each null check guards the next call. The result is true only when the mode has a penalty
     * shootout and the current phase's order equals the phase count minus 1. For example, with 4
     * phases, order 3 gives true.
     */
    public boolean nextPhaseIsPenalty() {
        boolean retVal = false;

        if (this.gamePhase != null) {
            if (gameMode != null) {
                if (gameMode.isPenaltyShootout()) {
                    if (gamePhase.getOrder() == gameMode.getNumberOfPhases() - 1) {
                        retVal = true;
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * Despite its name, this returns true when paused is false and the phase order is below the
     * mode's phase count. gamePhase and gameMode must both be non-null.
     */
    public boolean isPausedAndGamePhaseIsNotLastOne() {
        return !paused && gamePhase.getOrder() < gameMode.getNumberOfPhases();
    }

    /**
     * Compares only the running score, not the half-time score.
     */
    public boolean isADraw() {
        return goalsHost == goalsGuest;
    }

    /**
     * Labels the tickerer's main control. In phase mode a pause offers "Penalties" or "Start", and
     * a running phase offers "Pause" or "Ende". An extra phase after the fixed ones that continues
     * only on a draw offers "Pause" only while the score is level. Example: 2 fixed phases, order
     * 3, continue only if drawn gives "Pause" at 1:1 and "Ende" at 2:1.
     */
    public String getStatusButtonTitleText() {
        String retVal = "";
        if (gameMode != null) {
            if (paused && !ended) {
                if (nextPhaseIsPenalty()) {
                    retVal = "Penalties";
                } else {
                    retVal = "Start";
                }
            } else {
                if (isPausedAndGamePhaseIsNotLastOne()) {
                    if (gamePhase.getOrder() < gameMode.getNumberOfFixedPhases()) {
                        retVal = "Pause";
                    } else if ((gamePhase.getOrder() >= gameMode.getNumberOfFixedPhases()) && gamePhase.isContinueOnlyIfDrawn() && isADraw()) {
                        retVal = "Pause";
                    } else if ((gamePhase.getOrder() >= gameMode.getNumberOfFixedPhases()) && !gamePhase.isContinueOnlyIfDrawn()) {
                        retVal = "Pause";
                    } else {
                        retVal = "Ende";
                    }
                } else if (!paused && gamePhase.getOrder() == gameMode.getNumberOfPhases()) {
                    retVal = "Ende";
                }
            }
        } else {
            // Without phases, the ended state matches no branch here, so the button text is empty
            // after the final whistle.
            if (!started) {
                retVal = "Start";
            } else if (started && !inBreak) {
                retVal = "Pause";
            } else if (inBreak && !inSecondHalf) {
                retVal = "Start";
            } else if (inSecondHalf && !ended) {
                retVal = "Ende";
            }
        }

        return retVal;
    }

    /**
     * Before kick-off this shows the scheduled time as 24-hour "HH:mm" in the device's default
     * time zone, and after kick-off it shows the score. A not-started game needs a non-null date.
     */
    public String resultOrTimeString() {
        String retVal = "";

        if (started) {
            retVal = goalsHost + ":" + goalsGuest;
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            retVal = formatter.format(getDate());
        }

        return retVal;
    }

    /**
     * Returns the played minutes as a bare number, capped at the end of the current period. Unlike
     * the other clock methods, it reads startDate, breakDate or phaseStartDate directly instead of
     * getRelevantDate, so the date needed by the active branch must be non-null.
     */
    public String getMinutesPlayedString() throws ParseException {
        Date currentDate = new Date();
        int currentMinute = 0;

        String minutesPlayed = "";


        if (gameMode == null) {
            // normal game without phases

            // the game has not started yet
            if (!started) {
                minutesPlayed = "";

                // 1. half is currently being played
            } else if (started && !inBreak && !inSecondHalf && !ended) {
                currentMinute = getTimeDifferenceInMinutes(this.startDate, currentDate);

                if (currentMinute == 0) {
                    currentMinute = 1;
                } else if (currentMinute > 45) {
                    currentMinute = 45;
                }

                minutesPlayed = Integer.toString(currentMinute);
                // break is active
            } else if (started && inBreak && !inSecondHalf && !ended) {
                minutesPlayed = "45";
                // 2. half is currently being played
            } else if (started && inBreak && inSecondHalf && !ended) {
                // Second-half minutes run from breakDate plus 45. For example, breakDate 50
                // minutes ago gives 95, which is capped to "90".
                currentMinute = getTimeDifferenceInMinutes(this.breakDate, currentDate);

                currentMinute = currentMinute + 45;

                if (currentMinute > 90) {
                    minutesPlayed = "90";
                } else {
                    minutesPlayed = Integer.toString(currentMinute);
                }
                // game has ended
            } else if (ended) {
                minutesPlayed = "90";
            }

        } else {
            // game with dedicated phases

            if (!started) {
                minutesPlayed = "";
            } else if (ended) {
                // Once ended, the total time of the mode is shown instead of a measured value.
                minutesPlayed = Integer.toString(gameMode.getTotalTime());
            } else if (paused && !ended) {
                minutesPlayed = Integer.toString(gamePhase.getDuration() + gamePhase.getTimeSumOfPreviousPhases());
            } else {
                currentMinute = getTimeDifferenceInMinutes(this.phaseStartDate, currentDate);

                // Past the phase duration the value stays at the phase end. For example, duration
                // 15 after 90 earlier minutes shows "105" however long the phase overruns.
                if (currentMinute > gamePhase.getDuration()) {
                    minutesPlayed = Integer.toString(gamePhase.getDuration() + gamePhase.getTimeSumOfPreviousPhases());
                } else {
                    if (currentMinute == 0) {
                        currentMinute = 1;
                    }

                    currentMinute = gamePhase.getTimeSumOfPreviousPhases() + currentMinute;
                    minutesPlayed = Integer.toString(currentMinute);
                }
            }

        }

        return minutesPlayed;
    }

    /**
     * host and guest must both be non-null, or this throws.
     */
    public String getTeamsString() {
        return host.getName() + " - " + guest.getName();
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    /**
     * Each state carries a fixed int code, from 1 to 6, that getValue returns.
     */
    public enum GameState {
        NOT_STARTED(1),
        STARTED(2),
        IN_BREAK(3),
        IN_SECOND_HALF(4),
        ENDED(5),
        IRRELEVANT(6);

        private final int value;

        GameState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // HELPER METHODS
    // a difference of zero is reported as 1
    private int getTimeDifferenceInMinutes(Date time1, Date time2) {
        // Each timestamp is cut to whole minutes before subtracting, so the result counts minute
        // boundaries crossed. For example, 59000 ms and 61000 ms give 0 and 1, so 1. A result of 0
        // is reported as 1, and a negative result is returned unchanged.
        return (int) (time2.getTime() / 60000L - time1.getTime() / 60000L) == 0 ? 1 : (int) (time2.getTime() / 60000L - time1.getTime() / 60000L);
    }

    private int getTimeDifferenceInSeconds(Date time1, Date time2) {
        // Uses the same truncate-then-subtract method at second resolution, and a zero difference
        // is also reported as 1.
        return (int) (time2.getTime() / 1000L - time1.getTime() / 1000L) == 0 ? 1 : (int) (time2.getTime() / 1000L - time1.getTime() / 1000L);
    }

// generated methods

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Team getHost() {
        return host;
    }

    public void setHost(Team host) {
        this.host = host;
    }

    public Team getGuest() {
        return guest;
    }

    public void setGuest(Team guest) {
        this.guest = guest;
    }

    public User getTickerer() {
        return tickerer;
    }

    public void setTickerer(User tickerer) {
        this.tickerer = tickerer;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public GamePhase getGamePhase() {
        return gamePhase;
    }

    public void setGamePhase(GamePhase gamePhase) {
        this.gamePhase = gamePhase;
    }

    /**
     * Returns the stored list itself, so changes through it affect goals() and startStopEvents().
     */
    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public List<GameComment> getComments() {
        return comments;
    }

    public void setComments(List<GameComment> comments) {
        this.comments = comments;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getBreakDate() {
        return breakDate;
    }

    public void setBreakDate(Date breakDate) {
        this.breakDate = breakDate;
    }

    public Date getPhaseStartDate() {
        return phaseStartDate;
    }

    public void setPhaseStartDate(Date phaseStartDate) {
        this.phaseStartDate = phaseStartDate;
    }

    public Date getPreviousPhaseStartDate() {
        return previousPhaseStartDate;
    }

    public void setPreviousPhaseStartDate(Date previousPhaseStartDate) {
        this.previousPhaseStartDate = previousPhaseStartDate;
    }

    /**
     * May return null, since neither the create constructor nor the no-argument constructor sets
     * this flag.
     */
    public Boolean getStarted() {
        return started;
    }

    public void setStarted(Boolean started) {
        this.started = started;
    }

    public Boolean getInBreak() {
        return inBreak;
    }

    public void setInBreak(Boolean inBreak) {
        this.inBreak = inBreak;
    }

    public Boolean getInSecondHalf() {
        return inSecondHalf;
    }

    public void setInSecondHalf(Boolean inSecondHalf) {
        this.inSecondHalf = inSecondHalf;
    }

    public Boolean getEnded() {
        return ended;
    }

    public void setEnded(Boolean ended) {
        this.ended = ended;
    }

    /**
     * Returns the raw stored flag. isPaused instead derives pause state from all the flags
     * together.
     */
    public Boolean getPaused() {
        return paused;
    }

    public void setPaused(Boolean paused) {
        this.paused = paused;
    }

    public int getGoalsHost() {
        return goalsHost;
    }

    public void setGoalsHost(int goalsHost) {
        this.goalsHost = goalsHost;
    }

    public int getGoalsGuest() {
        return goalsGuest;
    }

    public void setGoalsGuest(int goalsGuest) {
        this.goalsGuest = goalsGuest;
    }

    public int getGoalsHostBreak() {
        return goalsHostBreak;
    }

    public void setGoalsHostBreak(int goalsHostBreak) {
        this.goalsHostBreak = goalsHostBreak;
    }

    public int getGoalsGuestBreak() {
        return goalsGuestBreak;
    }

    public void setGoalsGuestBreak(int goalsGuestBreak) {
        this.goalsGuestBreak = goalsGuestBreak;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Boolean getTest() {
        return test;
    }

    public void setTest(Boolean test) {
        this.test = test;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    /**
     * Holds whatever value was passed to the full constructor, a setter or Gson. Nothing in this
     * class derives or reads it.
     */
    public Boolean getUserIsTickerer() {
        return userIsTickerer;
    }

    public void setUserIsTickerer(Boolean userIsTickerer) {
        this.userIsTickerer = userIsTickerer;
    }

    public Boolean getIsUserFavorite() {
        return isUserFavorite;
    }

    public void setIsUserFavorite(Boolean isUserFavorite) {
        this.isUserFavorite = isUserFavorite;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Neither constructor sets sportType. It arrives through Gson or this setter, while the create
     * constructor fills sportTypeId instead.
     */
    public SportType getSportType() {
        return sportType;
    }

    public void setSportType(SportType sportType) {
        this.sportType = sportType;
    }
}

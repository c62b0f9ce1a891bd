/*
 * Holds a comment on a game and the Retrofit interface that posts it. gameCommentService builds
 * the client with basic auth for the given user.
 */
package com.zentara.tickerapp.models;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * A user's comment on a game. createdAt is shown as the backend sends it.
 */
@Getter
@Setter
public class GameComment extends BaseModel implements Serializable {
    private String text;
    private User user;
    /**
     * The id of the game the comment belongs to; post also takes it separately as the URL path.
     */
    private long gameId;
    private String createdAt;

    public interface GameCommentService {
        /**
         * Sends the whole GameComment as the request body to the given game's comments endpoint.
         */
        @POST("/games/{gameId}/comments/")
        void post(@Body GameComment comment, @Path("gameId") long gameId, Callback<Response> cb);
    }

    /**
     * createdAt stays null here; only comments read from the backend carry it.
     */
    public GameComment(String text, User user, long gameId) {
        this.text = text;
        this.user = user;
        this.gameId = gameId;
    }

    public static GameCommentService gameCommentService(User user) {
        // The given user's credentials go into the basic-auth interceptor.
        return restAdapter(Constants.BACKEND_HOST, standardMapping(), getBasicAuthInterceptor(user)).create(GameCommentService.class);
    }
}

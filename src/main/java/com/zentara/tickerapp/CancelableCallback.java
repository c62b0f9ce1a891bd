package com.zentara.tickerapp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A Retrofit callback that a screen can cancel when it goes away: after cancel neither onSuccess
 * nor onFailure runs.
 */
public abstract class CancelableCallback<T> implements Callback<T> {

    private boolean canceled;

    /**
     * The request itself still runs to its end; only its answer is dropped.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        canceled = true;
    }

    @Override
    public void success(T t, Response response) {
        if (!canceled) {
            onSuccess(t, response);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (!canceled) {
            onFailure(error);
        }
    }

    public abstract void onSuccess(T t, Response response);

    public abstract void onFailure(RetrofitError error);
}

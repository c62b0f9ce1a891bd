package com.zentara.tickerapp.models;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import retrofit.Callback;
import retrofit.http.GET;

/**
 * A news article. The list hands it to the detail screen as the "news" extra.
 */
@Getter
@Setter
public class News extends BaseModel implements Serializable {
    private String title;
    private String image;
    private String author;
    private Date date;
    private String text;

    public interface NewsService {
        @GET("/news/")
        void news(Callback<List<News>> cb);
    }

    /**
     * For example "Max Muster | 07.03.2015".
     */
    public String getAuthorDate() {
        return author + " | " + new SimpleDateFormat("dd.MM.yyyy").format(date);
    }

    public static NewsService newsService() {
        return restAdapter(Constants.BACKEND_HOST, standardMapping(), getBasicAuthInterceptor()).create(NewsService.class);
    }
}

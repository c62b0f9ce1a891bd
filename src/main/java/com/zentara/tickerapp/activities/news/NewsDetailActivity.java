/*
 * Fills the news detail layout, hosted inside BaseActivity's drawer, from the News object in the
 * starting intent, using the shared typefaces for title, byline and body.
 */
package com.zentara.tickerapp.activities.news;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.models.News;

/**
 * Shows the article from the "news" extra: title, image, author and date, text.
 */
public class NewsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, because those views exist only once this
        // layout sits in the content frame.
        super.loadActivityIntoContainer(R.layout.activity_news_detail);

        // Precondition: the starting intent carries a News under "news". Its getters are called
        // directly, and the title also becomes the action bar title.
        News news = (News) getIntent().getSerializableExtra("news");
        setTitle(news.getTitle());

        TextView titleTextView = (TextView) findViewById(R.id.newsDetailTitleTextView);
        titleTextView.setTypeface(DINPRO_BOLD);
        titleTextView.setText(news.getTitle());

        // Picasso fetches the image URL asynchronously and sets the picture on the view once it
        // has loaded.
        Picasso.with(getBaseContext()).load(news.getImage()).into((ImageView) findViewById(R.id.newsDetailImageView));

        TextView authorDateTextView = (TextView) findViewById(R.id.newsDetailAuthorDateTextView);
        authorDateTextView.setTypeface(DINPRO_LIGHT);
        // getAuthorDate joins the author and the date formatted as dd.MM.yyyy.
        authorDateTextView.setText(news.getAuthorDate());

        TextView textTextView = (TextView) findViewById(R.id.newsDetailTextTextView);
        textTextView.setTypeface(DINPRO_REGULAR);
        textTextView.setText(news.getText());
    }
}

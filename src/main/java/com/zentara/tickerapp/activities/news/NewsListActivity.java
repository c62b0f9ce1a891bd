/*
 * Lists news items fetched from the news service and opens a detail screen for the tapped one.
 * onCreate sends a screen-view hit, then asks the service for the news with a CancelableCallback
 * kept in a field; on success that callback builds a new adapter and attaches the click listener,
 * and onDestroy calls cancel on the same callback.
 */
package com.zentara.tickerapp.activities.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.CancelableCallback;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.RegiosportApplication;
import com.zentara.tickerapp.adapter.NewsListAdapter;
import com.zentara.tickerapp.models.News;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewsListActivity extends BaseActivity {

    private ListView listView;
    private List<News> newsList;
    private NewsListAdapter newsListAdapter;
    /**
     * Kept as a field so onDestroy can cancel the very callback the request was given.
     */
    private CancelableCallback callback;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadActivityIntoContainer(R.layout.activity_news_list);

        RegiosportApplication application = (RegiosportApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("News List Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        listView = (ListView)findViewById(android.R.id.list);

        callback = new CancelableCallback<List<News>>() {
            @Override
            public void onSuccess(List<News> news, Response response) {
                newsList = news;
                newsListAdapter = new NewsListAdapter(NewsListActivity.this, newsList);
                listView.setAdapter(newsListAdapter);
                // The click listener is attached only after data arrives, so taps before then do
                // nothing.
                setListViewOnClickListener();
                newsListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(RetrofitError error) {
                showRetrofitToast(error);
            }
        };

        News.newsService().news(callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) is called after super.onDestroy on the callback created in onCreate.
        callback.cancel(true);
    }

    private void setListViewOnClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

                // The item comes from the adapter at the tapped position and is handed to
                // NewsDetailActivity under the news extra key.
                News news = (News)newsListAdapter.getItem(position);
                Intent i = new Intent(NewsListActivity.this, NewsDetailActivity.class);
                i.putExtra("news", news);
                startActivity(i);
            }
        });
    }
}

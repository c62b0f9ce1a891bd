/*
 * Binds a list of News items to list rows for the news list activity, each row showing an image
 * loaded through Picasso, an author/date line and a title. Rows are recycled: a row is inflated
 * only when the list view passes no old view, and its child views are cached in a ViewHolder kept
 * as the row's tag. The adapter keeps the list reference it was given, so that list's size and
 * order define the rows.
 */
package com.zentara.tickerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentara.tickerapp.R;
import com.zentara.tickerapp.activities.news.NewsListActivity;
import com.zentara.tickerapp.models.News;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {

    private NewsListActivity newsListActivity;
    private List<News> newsList;

    public NewsListAdapter(NewsListActivity newsListActivity, List<News> newsList) {
        super();
        this.newsListActivity = newsListActivity;
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int i) {
        return newsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View rowView = view;
        final News newsItem = (News)getItem(position);


        final ViewHolder holder;
        // A null view means there is no recycled row, so the layout is inflated and its children
        // looked up once; otherwise the cached holder is reused.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)newsListActivity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowView = vi.inflate(R.layout.news_list_row_layout, viewGroup, false);

            holder = new ViewHolder();
            holder.newsImage = (ImageView) rowView.findViewById(R.id.newsListRowLayoutImage);
            holder.newsAuthorDate = (TextView) rowView.findViewById(R.id.newsListRowLayoutAuthorDate);
            holder.newsTitle = (TextView) rowView.findViewById(R.id.newsListRowLayoutTitle);
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Loading into the holder's ImageView retargets Picasso for that view, so a recycled row
        // gets the current item's image rather than the old one.
        Picasso.with(newsListActivity.getBaseContext()).load(newsItem.getImage()).into(holder.newsImage);
        holder.newsAuthorDate.setText(newsItem.getAuthorDate());
        holder.newsTitle.setText(newsItem.getTitle());

        return rowView;
    }

    static class ViewHolder {
        ImageView newsImage;
        TextView newsAuthorDate;
        TextView newsTitle;
    }
}

/*
 * Builds navigation menu rows from two parallel arrays, one of labels and one of drawable names.
 * Each position pairs its label with the icon found by name. Labels use the activity's
 * DINPRO_REGULAR typeface.
 */
package com.zentara.tickerapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;

public class MenuAdapter extends ArrayAdapter {
   	private final Context context;
   	private final int layoutResourceId;
   	private BaseActivity activity;
   	private String[] drawerItems;
    private String[] icons;

    public MenuAdapter(Context context, BaseActivity activity, int layoutResourceId, String[] array, String[] icons) {
        super(context, layoutResourceId, array);
        this.context = context;
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
        this.drawerItems = array;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity, because it is cast to get the layout inflater.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View v = inflater.inflate(layoutResourceId, parent, false);
        
        ImageView imageView = (ImageView)v.findViewById(R.id.iconImageView);
        TextView textView = (TextView) v.findViewById(R.id.menuText);

        String mDrawableName = icons[position];
        // Each icon string must name an existing drawable in this package, since the identifier
        // found here is loaded directly.
        int imageResource = context.getResources().getIdentifier(mDrawableName , "drawable", context.getPackageName());
        Drawable image = context.getResources().getDrawable(imageResource);
        
        imageView.setImageDrawable(image);
        // Labels and icons are read at the same position, so the icons array must be at least as
        // long as the labels.
        textView.setText(drawerItems[position]);
        textView.setTypeface(activity.DINPRO_REGULAR);
        
        return v;
    }
}

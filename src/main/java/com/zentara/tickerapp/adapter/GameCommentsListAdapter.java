/*
 * Binds a list of game comments to rows showing the author's first name, the creation value and
 * the comment text. Rows are recycled through a ViewHolder kept in the row's tag, and every bind
 * sets all three texts.
 */
package com.zentara.tickerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentara.tickerapp.R;
import com.zentara.tickerapp.activities.game.GameActivity;
import com.zentara.tickerapp.models.GameComment;

import java.util.List;

public class GameCommentsListAdapter extends BaseAdapter {
	private List<GameComment> gameCommentList;
	private GameActivity activity;
	
	public GameCommentsListAdapter(GameActivity activity, List<GameComment> gameCommentList) {
		this.activity = activity;
		this.gameCommentList = gameCommentList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view stays empty until a list is supplied.
		return (gameCommentList == null) ? 0 : gameCommentList.size();
	}

	@Override
	public Object getItem(int i) {
		return gameCommentList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final GameComment gameComment = (GameComment)getItem(i);

		ViewHolder holder;
		// Inflation and view lookup run only for fresh rows; recycled rows reuse the holder from
		// their tag.
		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater)activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.game_comments_rowlayout, viewGroup, false);

			holder = new ViewHolder();
			holder.commentAuthorTextView = (TextView)view.findViewById(R.id.commentAuthorTextView);
			holder.commentDateTextView = (TextView)view.findViewById(R.id.commentDateTextView);
			holder.commentTextTextView = (TextView)view.findViewById(R.id.commentTextTextView);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

        // Each comment must carry a user, because its first name is read without a null check; the
        // created-at value is shown exactly as stored.
        holder.commentAuthorTextView.setText(gameComment.getUser().getFirstName());
        holder.commentDateTextView.setText(gameComment.getCreatedAt());
        holder.commentTextTextView.setText(gameComment.getText());

		return view;
	}
	
    // Hold all views in current row for better performance
    static class ViewHolder {
    	TextView commentAuthorTextView;
    	TextView commentDateTextView;
    	TextView commentTextTextView;
    }
}

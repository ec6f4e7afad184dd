/*
 * Turns maps keyed name, description, picture and URL into rows of R.layout.moreitem, refilling
 * recycled rows on every call. Pictures come through one ImageThreadloader shared by all rows,
 * with the gallery icon as placeholder.
 */
package com.sytavex.picrure;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavex.lib.ImageThreadloader;
import com.sytavex.sidney.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * One row an app: its picture, name and description. A tap on the row opens the app's URL.
 */
public class moreAppsListAdapter extends BaseAdapter {
	Activity activity;
	ArrayList<Map<String, Object>> Apps;
	ImageThreadloader loader = new ImageThreadloader();

	public moreAppsListAdapter(Activity activity, ArrayList<Map<String, Object>> Apps) {
		this.activity = activity;
		this.Apps = Apps;
	}

	public int getCount() {
		// Apps must not be null; an empty list gives zero rows.
		return Apps.size();
	}

	public Object getItem(int position) {
		return Apps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.moreitem, parent, false);
			// The picture's id becomes the row's position, so it is kept in the tag.
			convertView.setTag(convertView.findViewById(R.id.picture));
		}
		// App is final so the listener keeps this row's map. A reused row gets a new listener on
		// each call, so a tap opens the app now shown.
		final Map<String, Object> App = Apps.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText((String) App.get("name"));
		((TextView) convertView.findViewById(R.id.description)).setText((String) App.get("description"));
		ImageView picture = (ImageView) convertView.getTag();
		// The loader applies a late download only while the id still equals this position.
		picture.setId(position);
		loader.loadImage((String) App.get("picture"), picture, android.R.drawable.ic_menu_gallery, position);
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) App.get("URL"))));
			}
		});
		return convertView;
	}
}

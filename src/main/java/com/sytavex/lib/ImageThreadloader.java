/*
 * Loads images from URLs into ImageViews off the UI thread. loadImage first checks
 * PictureSwitcherActivity.imagecache and shows a cached drawable at once; otherwise it shows the
 * placeholder and starts DrawableDownLoaderTask. The task downloads through loadImageFromUrl,
 * caches a successful result under its URL and then sets it on the view if the view still matches.
 * loadWithoutCache skips the cache lookup, but its task still stores the result.
 */
package com.sytavex.lib;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.sytavex.picrure.PictureSwitcherActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.URL;

public class ImageThreadloader  {
	
	/**
	 * Holds the most recently constructed instance; each construction, including the one inside
	 * doInBackground, replaces it.
	 */
	public static ImageThreadloader _StatImageTL;
	
	public ImageThreadloader() {
		_StatImageTL = this;
	}
	
	
	public Drawable loadImageFromUrl(String url) {
		Drawable drawable = null;
		InputStream inputStream = null;
		
		try {
			inputStream = new URL(url).openStream();
		} catch (IOException e1) {
			return drawable;
		}
		// Drawable.createFromStream gives null for data it cannot decode, so the result can be
		// null even when the stream opened.
		drawable = Drawable.createFromStream(inputStream, "src");
		try {
			inputStream.close();
		} catch (IOException e) {
		}
		return drawable;
	}
	public void loadWithoutCache(String imageurl, ImageView imageview){
		// -1 marks a task whose result is applied whatever the view's id is.
		DrawableDownLoaderTask imagetask = new DrawableDownLoaderTask(imageview, -1);
		imagetask.execute(imageurl);
	}

	public void loadImage(String imageurl, ImageView imageview, int placeholder, int Idposition) {
		// A hit whose soft reference was already cleared is downloaded again.
		SoftReference<Drawable> drawable = PictureSwitcherActivity.imagecache.get(imageurl);
		Drawable cached = drawable == null ? null : drawable.get();
		if (cached != null) {
			imageview.setImageDrawable(cached);
		} else {
			DrawableDownLoaderTask imagetask = new DrawableDownLoaderTask(imageview, Idposition);
			imagetask.execute(imageurl);
			imageview.setImageResource(placeholder);
		}
	}	
	class DrawableDownLoaderTask extends AsyncTask<String, Void, Drawable> {

		private final WeakReference<ImageView> imageviewreference;
		private final int PosID;
		private String url;

		public DrawableDownLoaderTask(ImageView imageview, int Idposition) {
			imageviewreference = new WeakReference<ImageView>(imageview);
			PosID =Idposition; 
		}

		@Override
		protected Drawable doInBackground(String... params) {
			url = params[0];
			
			ImageThreadloader loader=new ImageThreadloader();
			Drawable drawable = loader.loadImageFromUrl(url);
			// A failed load is not cached, so a later loadImage call for this URL tries again.
			if (drawable != null) {
				PictureSwitcherActivity.imagecache.put(url, new SoftReference<Drawable>(drawable));
			}

			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			ImageView imageview = imageviewreference.get();
			if (imageview != null) {
				// The view's id must still equal the position given to loadImage. If the id has
				// changed since the task started, the drawable is dropped so a stale image does
				// not replace the current one.
				if (imageview.getId() == PosID) {
					if (drawable != null) {

						imageview.setImageDrawable(drawable);
					}
					
				}
				if (PosID==-1) {
					if (drawable != null) {

						imageview.setImageDrawable(drawable);
					}
					
				}
			}
			
			
		}
	}
}

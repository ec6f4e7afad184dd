/*
 * Shows a full-screen list of other apps. onCreate inflates the layout, finds the list view and
 * starts a background task that downloads and parses the remote XML through ParseMoreApps. When
 * parsing succeeds, the task wraps the resulting maps in a moreAppsListAdapter and attaches it to
 * the list; otherwise the list stays empty.
 */
package com.sytavex.adapters;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.sytavex.picrure.moreAppsListAdapter;
import com.sytavex.sidney.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class MoreApps extends Activity {
	ListView MoreList;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window feature has to be requested before setContentView adds content to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		
		MoreList=(ListView)findViewById(R.id.morelist);
		
		
		loadMoreApps(this, MoreList);
	}    
	
	public void loadMoreApps(android.app.Activity activity, ListView MyList) {
		new MoreAppsLoaderTask(activity, MyList).execute();
	}
	
	class MoreAppsLoaderTask extends AsyncTask<String, Void, ArrayList<Map<String, Object>>> {

		/**
		 * Weak references let the activity and list be collected if they go away while the
		 * download runs; get() then returns null.
		 */
		private final WeakReference<ListView> ListViewreference;
		private final WeakReference<android.app.Activity> Activityreference;

		public MoreAppsLoaderTask(android.app.Activity activity, ListView MyList) {
			ListViewreference = new WeakReference<ListView>(MyList);
			Activityreference = new WeakReference<android.app.Activity>(activity);
			
		}

		@Override
		protected ArrayList<Map<String, Object>> doInBackground(String... params) {
			return new ParseMoreApps().parsePlist();
		}
		@Override
		protected void onPostExecute(ArrayList<Map<String, Object>> result) {
			// A null result means the XML could not be read or parsed, so no adapter is set.
			if (result != null) {
				ListView MyList = ListViewreference.get();
				
				moreAppsListAdapter adapter = new moreAppsListAdapter(Activityreference.get(), result);
				
				if (MyList != null) {
					MyList.setAdapter(adapter);
				}
			}
			super.onPostExecute(result);
		}
		
	}
}

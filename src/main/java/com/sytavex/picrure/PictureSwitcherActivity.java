/*
 * Shows the .jpg files of one assets folder one at a time in a zoomable TouchImageView, with
 * previous, next and share buttons, a banner ad and a double-tap gesture. initAllElements fills
 * ImageList from the folder and wires the buttons; DoNext and DoPrevious move the static
 * CurrentPos, reload the image through LoadFromAssets and switch the arrow images between active
 * and inactive. The share button opens a context menu whose choices set the wallpaper, share a
 * copy written to external storage or open MoreApps. Pressing back offers the app's market page
 * until that choice has been taken once, which a private file remembers.
 */
package com.sytavex.picrure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sytavex.adapters.MoreApps;
import com.sytavex.sidney.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class PictureSwitcherActivity extends Activity implements OnGestureListener {
	/**
	 * Shared with ImageThreadloader as its URL-keyed cache; soft references let the system reclaim
	 * the drawables under memory pressure.
	 */
	public static final HashMap<String, SoftReference<Drawable>> imagecache = new HashMap<String, SoftReference<Drawable>>();
	public static final String moreUrl = "http://apps.example/iPhone/textContent/more/more.xml";

	/**
	 * Static, so the position outlives one instance of the activity within the process; onResume
	 * relies on it to pick the arrow images.
	 */
	public static int CurrentPos = 0;
	public static String CurrentFolder = "folder";
	public static ImageView myImage;
	static public TouchImageView touch;
	static public GestureDetector gd;
	public LinearLayout myLayout;
	public final int TOUCH_IMAGE = 4;
	public ArrayList<String> ImageList = new ArrayList<String>();
	ImageView NextButton;
	ImageView PreButton;
	ImageView ShareButton;
	/**
	 * These ids are given to the buttons at runtime with setId, so the click switch can match them
	 * against constants.
	 */
	public final int NEXT_BUTTON = 3;
	public final int PRE_BUTTON = 2;
	public final int SHARE_BUTTON = 1;

	View.OnClickListener ClickButtons = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case NEXT_BUTTON:
				PictureSwitcherActivity.this.DoNext(getAssets());
				break;
			case PRE_BUTTON:
				PictureSwitcherActivity.this.DoPrevious(getAssets());
				break;

				
			case SHARE_BUTTON:
				PictureSwitcherActivity.this.Share(getAssets());
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		
		menu.setHeaderTitle(this.getString(R.string.app_name));
		
		// All three items share the view's id, so onContextItemSelected tells them apart by title
		// instead.
		menu.add(Menu.NONE, v.getId(), Menu.NONE, this.getString(R.string.SetToWallp));
		menu.add(Menu.NONE, v.getId(), Menu.NONE, this.getString(R.string.shareText));
		menu.add(Menu.NONE, v.getId(), Menu.NONE, this.getString(R.string.moreApps));

	}
	@Override
	public boolean onContextItemSelected(MenuItem MyMenu) {
		if (MyMenu.getTitle().toString().equals(this.getString(R.string.SetToWallp))){
			setWallpapers(getAssets(), getApplicationContext(), CurrentFolder,ImageList.get(CurrentPos));
		}else if(MyMenu.getTitle().toString().equals(this.getString(R.string.shareText))){
			ShareImageFile(ImageList.get(CurrentPos));
		}else if(MyMenu.getTitle().toString().equals(this.getString(R.string.moreApps))){
			Intent myIntent = new Intent(this, MoreApps.class);
			this.startActivity(myIntent);
		}else{
			// Returning false lets other handlers process an item this code does not recognise.
			return false;
		}
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// gd has to exist before setgd attaches the double-tap listener to it.
		gd= new GestureDetector(this);
		
		setgd();
		
		setContentView(R.layout.main);
		RelativeLayout parent = (RelativeLayout) findViewById(R.id.reklama);
		parent.setGravity(Gravity.CENTER);

		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

		// Добавляем баннер.
		parent.addView(adView);
		adView.loadAd(new AdRequest());
		
		// Must run before the image load below, since it fills ImageList and finds myLayout. With
		// no .jpg in the folder, ImageList.get throws.
		initAllElements();
		touch =new TouchImageView(this);
		touch.setId(TOUCH_IMAGE);
		
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		touch.setLayoutParams(params);
		touch.setMaxZoom(6f);
		
		
		myLayout.addView(touch);
		
		
		
		LoadFromAssets(getAssets(), CurrentFolder, ImageList.get(CurrentPos));
		// The left arrow starts inactive; onResume, which runs after onCreate, sets both arrows
		// for the actual CurrentPos.
		PreButton.setImageResource(R.drawable.btnleftdeact);
	}

	void GoGooglePlay(){

		Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
		    startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
		    Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// True once MeRate.txt exists, that is, after the market button was pressed in an earlier
		// dialog.
		boolean Rate = ReadFile(getApplicationContext());
		
		if(Rate){
			
			super.onBackPressed();
		}else{
			
		
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.ExDiHead))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.btngoMarket),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									GoGooglePlay();
									// Creating the file makes later back presses finish the
									// activity normally instead of showing this dialog again.
									WriteTofile(getApplicationContext());
								}

								private void WriteTofile(Context context) {
									String FileName = "MeRate.txt";
									String s = "Спасибо";
									FileOutputStream fos;
									try {
										fos = context.openFileOutput(FileName,
												Context.MODE_PRIVATE);
										fos.write(s.getBytes());
										fos.close();
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							});
			builder.setNegativeButton(getString(R.string.btnexit),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Ends the whole process at once instead of finishing the activity.
							System.exit(0);
							return;
						}
					});
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		}
	}
	
	/**
	 * Only the existence of the file matters; its contents are never read. A missing file raises
	 * FileNotFoundException, an IOException, so false is returned.
	 */
	private boolean ReadFile(Context applicationContext) {
		FileInputStream fis;
		String FileName = "MeRate.txt";
		try {
			fis = applicationContext.openFileInput(FileName);
			fis.close();
			return true;
		} catch (IOException e) {
			Log.v("WRITE", "печалька..");
			e.printStackTrace();
			return false;
		}

	}

	private void setgd() {
		PictureSwitcherActivity.gd.setOnDoubleTapListener(new OnDoubleTapListener() {
			
			public boolean onSingleTapConfirmed(MotionEvent arg0) {
				Log.v("", "");
				return false;
			}
			
			public boolean onDoubleTapEvent(MotionEvent arg0) {
				Log.v("", "");
				return false;
			}
			
			// Acts only once touch has been created in onCreate, passing myLayout's layout width;
			// returning false leaves the event unconsumed.
			public boolean onDoubleTap(MotionEvent arg0) {
				if (touch!=null){
					touch.setToFullScreen(myLayout.getLayoutParams().width);
				}
				
				Log.v("", "");
				
				
				return false;
			}
		});
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches not consumed by child views reach here; they go to gd, whose double-tap
		// listener is set in setgd.
		return gd.onTouchEvent(event);
	}

	
	 @Override
	    protected void onResume () {
		// Picks arrow images for first, last or middle position. With a single image, CurrentPos 0
		// matches the first case, so the right arrow is shown active.
		if (CurrentPos==0){
			PreButton.setImageResource(R.drawable.btnleftdeact);
			NextButton.setImageResource(R.drawable.btnright);
		}else if(CurrentPos==ImageList.size()-1){
			NextButton.setImageResource(R.drawable.btnrightdeact);
			PreButton.setImageResource(R.drawable.btnleft);
		}else{
			NextButton.setImageResource(R.drawable.btnright);
			PreButton.setImageResource(R.drawable.btnleft);
		}
			super.onResume();
			
	    }
	 
	@Override
	protected void onDestroy() {
		// Removes the copy that ShareImageFile writes for sharing.
		File f = new File("/sdcard/temp.jpg");
		f.delete();
		super.onDestroy();
	}

	private void ShareImageFile(String file) {
		// The asset is copied to /sdcard/temp.jpg first because an asset inside the package has no
		// file URI to hand to other apps.
		if(CopyAssets(file)){

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");

		    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/temp.jpg"));  
			

			startActivity(Intent.createChooser(share, "Share Image"));
		}else{
			Toast.makeText(getApplicationContext(), "Нет доступа к файловой системе",
					Toast.LENGTH_LONG).show();
			Log.v("ERORRS", "Нет доступа к файловой системе");
		}
		
		
	}

	/**
	 * Any exception while opening or copying, such as a missing asset or unwritable storage, is
	 * logged and gives false.
	 */
	private Boolean CopyAssets(String file) {
	    AssetManager assetManager = getAssets();

	    try {
	        InputStream in = assetManager.open(CurrentFolder + "/" + file);
	        OutputStream out = new FileOutputStream("/sdcard/temp.jpg");
	        copyFile(in, out);
	        in.close();
	        out.flush();
	        out.close();

	    }
	    catch(Exception e)
	    {
	        Log.e("tag", e.getMessage());
	        return false;
	    }
	    return true;
	}

	private void copyFile(InputStream in, OutputStream out) 
	 throws IOException
	 {
	 // Copies in 1024-byte chunks until read returns -1; a 2500-byte image is written as 1024,
	 // 1024 and 452 bytes.
	 byte[] buffer = new byte[1024];
	 int read;
	 while((read = in.read(buffer)) != -1){
	 out.write(buffer, 0, read);
	 }
	}

	public void setWallpapers(AssetManager assets, Context con, String folder, String file){
		try {			
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(con);
			
			InputStream i = assets.open(folder+"/"+file);
			
			// WallpaperManager reads the image from the stream; any failure is logged and its
			// message shown as a toast.
			wallpaperManager.setStream(i);
			i.close();
			

		} catch (Exception ae) {
			Log.v("ERORRS", "setWallpapers : error "+ae.getMessage());
			Toast.makeText(con, ae.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
	}
	
	public  void LoadFromAssets(AssetManager assets, String folder, String file) {
		Bitmap result = null;
		// The old bitmap is cleared first; if opening the asset fails, result stays null and the
		// view is left empty.
		touch.setImageBitmap(null);
		try {

			InputStream in = assets.open(folder+"/"+file);
			result  = BitmapFactory.decodeStream(in);
			in.close();
			
		} catch (IOException e) {
			Log.v("ERORRS", "LoadFromAssets : error decodeStream from file");
			e.printStackTrace();
			
		}
		
		touch.setImageBitmap(result);
		
	}

	ArrayList<String> displayFiles(AssetManager mgr, String path) {
		ArrayList<String> files = new ArrayList<String>();
		try {
			String list[] = mgr.list(path);
			if (list != null) {
				for (int i = 0; i < list.length; ++i) {

					String myString = list[i];

					// Keeps names whose last four characters are .jpg in any letter case: "a.JPG"
					// passes, "b.jpeg" does not.
					if (myString.substring(myString.length() - 4, myString.length()).equalsIgnoreCase(".jpg")) {
						// check file type
						
						files.add(list[i]);
					}

				}
			}
		} catch (IOException e) {
			Log.v("List error:", "can't list" + path);
		}
		return files;
	}
	
	private void Share(AssetManager assetManager) {
		
		// The menu is registered and opened on each click; its items come from
		// onCreateContextMenu.
		registerForContextMenu(ShareButton);
		this.openContextMenu(ShareButton);
		
		
	}
	private void DoPrevious(AssetManager assetManager) {
				NextButton.setImageResource(R.drawable.btnright);
				// Nothing moves at position 0, and moving onto 0 dims the left arrow. The right
				// arrow is made active first, since after a step back there is a next image.
				if(CurrentPos!=0){
					CurrentPos--;
					if (CurrentPos==0){
						PreButton.setImageResource(R.drawable.btnleftdeact);
					}
					LoadFromAssets(assetManager, CurrentFolder, ImageList.get(CurrentPos));

				}
			}
	private void DoNext(AssetManager assetManager) {
		PreButton.setImageResource(R.drawable.btnleft);
		// Mirrors DoPrevious: at the last index nothing happens, and reaching it dims the right
		// arrow. Example: with 5 images, a press at index 3 moves to 4 and dims it.
		if(CurrentPos!=ImageList.size()-1){
			CurrentPos++;
			if (CurrentPos==ImageList.size()-1){
				NextButton.setImageResource(R.drawable.btnrightdeact);
			}
			LoadFromAssets(assetManager, CurrentFolder, ImageList.get(CurrentPos));
			
		}
	}

	void initAllElements() {

		// Only bare file names are stored; the loaders prepend CurrentFolder and "/".
		ImageList.addAll( displayFiles(getAssets(), CurrentFolder));
		NextButton = (ImageView) findViewById(R.id.nextButton);
		// The layout id is replaced with the constant the click listener switches on, so the view
		// answers to that constant from here on.
		NextButton.setId(NEXT_BUTTON);
		PreButton = (ImageView) findViewById(R.id.preButton);
		PreButton.setId(PRE_BUTTON);

		ShareButton = (ImageView) findViewById(R.id.share);
		ShareButton.setId(SHARE_BUTTON);


		NextButton.setOnClickListener(ClickButtons);
		PreButton.setOnClickListener(ClickButtons);

		myLayout = (LinearLayout) findViewById(R.id.LL);


		ShareButton.setOnClickListener(ClickButtons);


	}

	

	/**
	 * These OnGestureListener methods do nothing and return false, leaving the events unconsumed.
	 */
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	public void onLongPress(MotionEvent arg0) {
		
	}

	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	public void onShowPress(MotionEvent arg0) {
		
	}

	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

}

/*
 * Tests the more-apps screen and ImageThreadloader against AppsServer. Each test serves a folder
 * on a free local port and routes the JVM's plain-HTTP traffic to it as a proxy, so requests to
 * the host in PICTURES read local files. AsyncTask work runs inline unless a test swaps the
 * executor. The shared image cache is emptied before each test so nothing carries over.
 */
package com.sytavex.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import appsserver.AppsServer;
import com.sun.net.httpserver.HttpServer;
import com.sytavex.lib.ImageThreadloader;
import com.sytavex.picrure.PictureSwitcherActivity;
import com.sytavex.sidney.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
	/**
	 * The path part maps to the folder iPhone/textContent/more/ under whatever root the test
	 * serves.
	 */
	static final String PICTURES = "http://apps.example/iPhone/textContent/more/";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	HttpServer server;

	void serve(File root) throws IOException {
		// Port 0 lets the system pick a free port, which is then read back from getAddress.
		server = AppsServer.start(0, root);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@Before
	public void setUp() {
		PictureSwitcherActivity.imagecache.clear();
		// Runs each AsyncTask's background work on the calling thread; its result is still posted
		// to the main looper, hence the idle calls.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// Every test must call serve before it ends, since server is otherwise null here.
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	ListView startMoreApps() {
		MoreApps activity = Robolectric.buildActivity(MoreApps.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity.MoreList;
	}

	int pictureWidth(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void listsTheServersAppsWithTheirPictures() throws IOException {
		serve(new File("stubs/apps-server"));
		ListView list = startMoreApps();
		assertEquals(3, list.getAdapter().getCount());
		String[] names = {"Sunset Pictures", "Night City", "Sea Waves"};
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
			// The served pictures are 64, 72 and 80 pixels wide in row order, so the widths show
			// each row got its own picture.
			assertEquals(64 + 8 * i, pictureWidth((ImageView) row.getTag()));
		}
		assertEquals("Streets after dark", ((TextView) list.getChildAt(1).findViewById(R.id.description)).getText().toString());

		list.getChildAt(1).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.parse("market://details?id=com.sytavex.night"), open.getData());
	}

	@Test
	public void xmlThatIsNotWellFormedLeavesTheListEmpty() throws IOException {
		File more = new File(folder.getRoot(), "iPhone/textContent/more/more.xml");
		more.getParentFile().mkdirs();
		Files.write(more.toPath(), "<apps><name>Broken".getBytes());
		serve(folder.getRoot());
		// A parse failure leaves the list with no adapter at all.
		assertNull(startMoreApps().getAdapter());
	}

	@Test
	public void loadWithoutCacheAppliesTheDownload() throws IOException {
		serve(new File("stubs/apps-server"));
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setId(7);
		new ImageThreadloader().loadWithoutCache(PICTURES + "app3.png", view);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(80, pictureWidth(view));
	}

	@Test
	public void loadImageAppliesOnlyToItsPositionAndThenServesFromCache() throws IOException {
		serve(new File("stubs/apps-server"));
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setId(5);
		new ImageThreadloader().loadImage(PICTURES + "app2.png", view, android.R.drawable.ic_menu_gallery, 5);
		// The id changes before the finished download is delivered, so it is dropped and the
		// placeholder stays.
		view.setId(6);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.R.drawable.ic_menu_gallery, shadowOf(view.getDrawable()).getCreatedFromResId());

		// With the server gone, the next call can only succeed from the cache, and it applies at
		// once without idling.
		server.stop(0);
		new ImageThreadloader().loadImage(PICTURES + "app2.png", view, android.R.drawable.ic_menu_gallery, 6);
		assertEquals(72, pictureWidth(view));
	}

	@Test
	public void loadImageDownloadsAgainAfterAFailureOrAClearedCacheEntry() throws IOException {
		serve(new File("stubs/apps-server"));
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setId(1000);
		ImageThreadloader loader = new ImageThreadloader();
		loader.loadImage(PICTURES + "none.png", view, android.R.drawable.ic_menu_gallery, 1000);
		shadowOf(Looper.getMainLooper()).idle();
		// none.png is not served, so after the first attempt has finished the second also ends
		// with the placeholder.
		loader.loadImage(PICTURES + "none.png", view, android.R.drawable.ic_menu_gallery, 1000);
		assertEquals(android.R.drawable.ic_menu_gallery, shadowOf(view.getDrawable()).getCreatedFromResId());

		loader.loadImage(PICTURES + "app2.png", view, android.R.drawable.ic_menu_gallery, 1000);
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the cached entry leaves nothing to reuse, so the next call must download again.
		PictureSwitcherActivity.imagecache.get(PICTURES + "app2.png").clear();
		List<Runnable> queued = new ArrayList<Runnable>();
		// Queues the task instead of running it, so the test decides when the download runs.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		loader.loadImage(PICTURES + "app2.png", view, android.R.drawable.ic_menu_gallery, 1000);
		System.gc();
		queued.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(72, pictureWidth(view));
	}
}

/*
 * Tests for the start-up path: splash, then cover, then main screen, plus an offline start that
 * skips the cover. setUp starts the PortalServer, clears the static
 * DocumentService.collectionsList so favorites loaded by an earlier test cannot satisfy the
 * assertions, and keeps the root path. nextStarted() lets background threads and the main looper's
 * clock run until the given activity starts another activity. The online test then builds each
 * started activity in turn and checks what the splash stored on the way.
 */
package com.calbedor.cssn;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.calbedor.service.ChannelService;
import com.calbedor.service.DocumentService;
import com.calbedor.stubs.PortalServer;
import com.calbedor.util.DatabaseHelper;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.Tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private Context ctx = RuntimeEnvironment.getApplication();
	private String root;

	@Before
	public void setUp() throws Exception {
		PortalServer.start();
		DocumentService.collectionsList.clear();
		root = FilePathHelper.getRootFilePath();
	}

	/** Lets threads and the app's clock run until the activity starts another one. */
	static Intent nextStarted(Activity a) throws Exception {
		// Up to 300 rounds, each sleeping 20 ms of real time and advancing the looper 50 ms: about
		// 6 s real and 15 s simulated before it gives up and returns null.
		for (int i = 0; i < 300; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	@Test
	public void splashLoadsPortalThenCoverThenMain() throws Exception {
		// A collections_tb row is written straight into the database, so the splash's loading of
		// favorites has one entry to read.
		ContentValues row = new ContentValues();
		row.put("document_id", 101);
		row.put("name", "收藏的文档");
		row.put("url", "http://m.portal.example/news/101.xml");
		row.put("channel_id", 1);
		new DatabaseHelper(ctx).getWritableDatabase().insert("collections_tb", null, row);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash must start the cover with the advertisement image URL and finish itself. It
		// must also set the first-start flag, create .nomedia and write default.js with the asset
		// root path.
		Intent cover = nextStarted(splash);
		assertEquals(CoverActivity.class.getName(), cover.getComponent().getClassName());
		assertEquals("http://m.portal.example/images/adv.png", cover.getStringExtra("image_url"));
		assertTrue(splash.isFinishing());
		assertTrue(ctx.getSharedPreferences("load_subscribe", 0).getBoolean("is_first_start", false));
		assertTrue(new File(FilePathHelper.getProjectFilePath(), ".nomedia").exists());
		assertEquals("var rootpath = \"file:///android_asset\";\n", FileHelper.readFile(root + "/default.js", "utf-8"));
		assertEquals("收藏的文档", DocumentService.collectionsList.get(0).getTitle());

		CoverActivity coverActivity = Robolectric.buildActivity(CoverActivity.class, cover).setup().get();
		ImageView adv = (ImageView) coverActivity.findViewById(R.id.imageView);
		// The cover must show a decoded bitmap for that image before it moves on to the main
		// screen.
		assertNotNull(((BitmapDrawable) adv.getDrawable()).getBitmap());
		Intent main = nextStarted(coverActivity);
		assertEquals(WCMMainActivity.class.getName(), main.getComponent().getClassName());
		WCMMainActivity mainActivity = Robolectric.buildActivity(WCMMainActivity.class, main).setup().get();
		assertEquals(4, ((ViewPager) mainActivity.findViewById(R.id.content_vp)).getAdapter().getCount());
	}

	@Test
	public void offlineAdvertisementWithoutImageOpensMain() throws Exception {
		// Offline, with a config whose advertisement item is "cover" but no stored image, the
		// splash must go straight to the main screen.
		Tool.setOffline(ctx, true);
		FileHelper.writeFile(root + "/config.xml", "<config><item n=\"advertisement\" v=\"cover\"/></config>", "utf-8");
		// channels.xml is copied from the repository's stubs folder, with the path relative to the
		// working directory, so that offline the four channels load from disk.
		FileHelper.writeFile(root + "/channels.xml",
				new String(Files.readAllBytes(Paths.get("stubs/portal/channels.xml")), "utf-8"), "utf-8");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(WCMMainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertEquals(4, new ChannelService(ctx).getChannelList().size());
	}
}
